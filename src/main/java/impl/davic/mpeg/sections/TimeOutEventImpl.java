/*
 * Posted once the time-out task has stopped filtering, with the filter as source and the appData
 * of that run.
 */
package impl.davic.mpeg.sections;

import org.davic.mpeg.sections.SectionFilterEvent;

/**
 * Posted by a table filter when no section came within the time-out.
 */
public class TimeOutEventImpl extends SectionFilterEvent {
    private static final long serialVersionUID = 1L;

    public TimeOutEventImpl(Object filter, Object appData) {
        super(filter, appData);
    }
}
