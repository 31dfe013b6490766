/*
 * Base of the retrieval answers: the request becomes the event source through EventObject, and the
 * application data is kept beside it for the listener to read back.
 */
package org.ixnelix.broadcast.dvb.si;

import java.util.EventObject;

/**
 * The answer to an SI retrieval; its source is the SIRequest.
 */
public class SIRetrieveEvent extends EventObject
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stored as given and may be null; getAppData returns this same reference.
	 */
	private Object appData;

	public SIRetrieveEvent(SIRequest request, Object appData)
	{
		super(request);
		this.appData = appData;
	}

	/**
	 * The application data given with the request.
	 */
	public Object getAppData()
	{
		return appData;
	}
}
