/*
 * Checked exception of the mpeg packages; SectionFilterGroup.attach and
 * TableSectionFilter.startFiltering throw it.
 */
package org.davic.mpeg;

/**
 * Thrown when a resource needed for an operation is not available.
 */
public class ResourceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ResourceException() {
        super();
    }

    public ResourceException(String message) {
        super(message);
    }
}
