package org.davic.resources;

/**
 * The object through which a client holds a scarce resource.
 */
public interface ResourceProxy {
}
