/*
 * Abstract contract for gathering one table. A caller adds listeners and may set a time-out before
 * startFiltering, then reads the gathered sections through getSections.
 */
package org.davic.mpeg.sections;

import org.davic.mpeg.ResourceException;

/**
 * Gathers every section of one table, section 0 to last_section_number. Listeners get a
 * section-available event per section, an end-of-filtering event when the table is whole and a
 * time-out event when no section came within the time-out; filtering stops after either.
 */
public abstract class TableSectionFilter {
    public abstract void addSectionFilterListener(SectionFilterListener listener);

    /**
     * Milliseconds without a section after which filtering stops; 0 waits without limit.
     */
    public abstract void setTimeOut(long milliseconds);

    /**
     * Starts gathering the table tableId on the PID pid of the group's transport stream.
     *
     * @throws ResourceException when the group is not attached or the demultiplexer refuses
     */
    public abstract void startFiltering(Object appData, int pid, int tableId) throws ResourceException;

    /**
     * SectionFilterGroup.detach calls this on every filter of the group.
     */
    public abstract void stopFiltering();

    /**
     * Returns the sections gathered so far, by section number.
     */
    public abstract Section[] getSections();
}
