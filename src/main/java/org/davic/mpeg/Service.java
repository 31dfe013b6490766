package org.davic.mpeg;

/**
 * A service of a transport stream.
 */
public interface Service {
}
