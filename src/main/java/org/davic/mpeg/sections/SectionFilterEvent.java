/*
 * Base event of section filtering. The source is the filter that posted the event, and appData is
 * the object given to startFiltering, handed back unchanged.
 */
package org.davic.mpeg.sections;

import java.util.EventObject;

/**
 * An event of a section filter, which is its source.
 */
public class SectionFilterEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Object appData;

    public SectionFilterEvent(Object filter, Object appData) {
        super(filter);
        this.appData = appData;
    }

    /**
     * Returns the application data given to startFiltering.
     */
    public Object getAppData() {
        return appData;
    }
}
