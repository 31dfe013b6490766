/*
 * Adds no state: the posting filter and its appData go to SectionFilterEvent, so a listener can
 * only tell this event apart by its class.
 */
package org.davic.mpeg.sections;

/**
 * Posted when a filter sees a section whose version differs from the sections it gathered.
 */
public class VersionChangeDetectedEvent extends SectionFilterEvent {
    private static final long serialVersionUID = 1L;

    public VersionChangeDetectedEvent(Object filter, Object appData) {
        super(filter, appData);
    }
}
