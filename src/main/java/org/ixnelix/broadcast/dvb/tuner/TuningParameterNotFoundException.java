package org.ixnelix.broadcast.dvb.tuner;

/**
 * This exception is thrown when trying to fetch TuningParameters for a
 * Tuner which is not currently tuned to a particular
 * frequency.
 */
public class TuningParameterNotFoundException extends TunerException
{
    /**
     * Thrown by Tuner.getCurrentTunningParam. This no-argument form leaves getMessage returning
     * null.
     */
    public TuningParameterNotFoundException()
    {
    }

    /**
     * Create TuningParameterNotFoundException with String
     * @param reason cause why this Exception is thrown
     */
    public TuningParameterNotFoundException(String reason)
    {
        super(reason);
    }
}
