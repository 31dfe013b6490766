/*
 * Carries the filter as source and the run's appData; it is posted once per new section number and
 * never for a repeat.
 */
package impl.davic.mpeg.sections;

import org.davic.mpeg.sections.SectionFilterEvent;

/**
 * Posted by a table filter when a section of the table arrived.
 */
public class SectionAvailableEventImpl extends SectionFilterEvent {
    private static final long serialVersionUID = 1L;

    public SectionAvailableEventImpl(Object filter, Object appData) {
        super(filter, appData);
    }
}
