package org.davic.resources;

/**
 * A holder of a scarce resource, asked to give it up when another needs it.
 */
public interface ResourceClient {
    /**
     * Asks the client to give up the resource; true when it agrees.
     */
    boolean requestRelease(ResourceProxy proxy, Object requestData);

    /**
     * Tells the client the resource is taken from it now.
     */
    void release(ResourceProxy proxy);

    /**
     * Tells the client the resource has been taken from it.
     */
    void notifyRelease(ResourceProxy proxy);
}
