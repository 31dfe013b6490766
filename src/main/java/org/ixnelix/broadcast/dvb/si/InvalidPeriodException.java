/*
 * Checked exception for a bad period, with an optional reason as its message; the no-argument form
 * leaves the message null.
 */
package org.ixnelix.broadcast.dvb.si;

/**
 * Thrown for a period that is missing or ends before it begins.
 */
public class InvalidPeriodException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidPeriodException()
	{
	}

	public InvalidPeriodException(String reason)
	{
		super(reason);
	}
}
