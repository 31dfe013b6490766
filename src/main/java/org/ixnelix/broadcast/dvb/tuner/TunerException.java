package org.ixnelix.broadcast.dvb.tuner;

/**
 * Base class of the tuner exceptions.<br>
 */
public class TunerException extends Exception
{	
	/**
	 * Checked base class. Catching it also catches every tuner exception in this package.
	 */
	public TunerException()
	{
	}

	/**
     * Create TunerException with String
     * @param reason cause why this Exception is thrown
     */
	public TunerException(String reason)
	{
		super(reason);
	}
}
