/*
 * Single callback through which a filter delivers each event it posts.
 */
package org.davic.mpeg.sections;

/**
 * Receives the events of a section filter.
 */
public interface SectionFilterListener {
    void sectionFilterUpdate(SectionFilterEvent event);
}
