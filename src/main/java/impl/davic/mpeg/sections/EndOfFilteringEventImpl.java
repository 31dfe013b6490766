/*
 * Carries the filter as source and the appData given to startFiltering; it always follows the
 * final section's SectionAvailableEventImpl.
 */
package impl.davic.mpeg.sections;

import org.davic.mpeg.sections.SectionFilterEvent;

/**
 * Posted by a table filter when the table is whole.
 */
public class EndOfFilteringEventImpl extends SectionFilterEvent {
    private static final long serialVersionUID = 1L;

    public EndOfFilteringEventImpl(Object filter, Object appData) {
        super(filter, appData);
    }
}
