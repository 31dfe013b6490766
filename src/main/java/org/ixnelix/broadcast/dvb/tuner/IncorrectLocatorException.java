package org.ixnelix.broadcast.dvb.tuner;

/**
 * This exception is thrown when a tuner is unable to 
 * interpret the supplied locator.
 */
public class IncorrectLocatorException extends TunerException
{
    /**
     * StreamTable throws this form for null or non-DVB locators, so getMessage returns null.
     */
    public IncorrectLocatorException()
    {
    }

    /**
     * Create IncorrectLocatorException with String
     * @param reason cause why this Exception is thrown
     */
    public IncorrectLocatorException(String reason)
    {
        super(reason);
    }
}
