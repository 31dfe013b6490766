/*
 * Carries only the request and application data of its base event and adds no results.
 */
package org.ixnelix.broadcast.dvb.si;

/**
 * A retrieval that found nothing.
 */
public class SIFailureRetrieveEvent extends SIRetrieveEvent
{
	private static final long serialVersionUID = 1L;

	public SIFailureRetrieveEvent(SIRequest request, Object appData)
	{
		super(request, appData);
	}
}
