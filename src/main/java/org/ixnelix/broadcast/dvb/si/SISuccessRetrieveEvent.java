/*
 * Adds the found results to a retrieval event and copies them into its own Vector, so later
 * changes to the caller's list do not show here.
 */
package org.ixnelix.broadcast.dvb.si;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * A retrieval that found its results.
 */
public class SISuccessRetrieveEvent extends SIRetrieveEvent
{
	private static final long serialVersionUID = 1L;
	private Vector<Object> results;

	public SISuccessRetrieveEvent(SIRequest request, Object appData, List<?> results)
	{
		super(request, appData);
		// A null list throws NullPointerException, because the Vector copy constructor needs a
		// collection.
		this.results = new Vector<Object>(results);
	}

	/**
	 * Each call returns a fresh enumeration over the same stored copy, in the list's order.
	 */
	public Enumeration getResult()
	{
		return results.elements();
	}
}
