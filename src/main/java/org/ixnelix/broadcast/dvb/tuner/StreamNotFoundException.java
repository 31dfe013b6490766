package org.ixnelix.broadcast.dvb.tuner;

/**
 * This exception is thrown when no matching stream can be found.
 */
public class StreamNotFoundException extends TunerException
{
    /**
     * This no-argument form leaves getMessage returning null.
     */
    public StreamNotFoundException()
    {
    }

    /**
     * Create StreamNotFoundException with reason
     * @param reason cause why this Exception is thrown
     */
    public StreamNotFoundException(String reason)
    {
        super(reason);
    }
}
