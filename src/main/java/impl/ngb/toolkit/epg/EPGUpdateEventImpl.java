/*
 * Protected EPG update event with no state of its own: the EPGManagerImpl source and the services
 * array go unchanged to EPGUpdateEvent.
 */
package impl.ngb.toolkit.epg;

import org.ixnelix.toolkit.epg.EPGUpdateEvent;

public class EPGUpdateEventImpl extends EPGUpdateEvent
{
	private static final long serialVersionUID = 1L;

	protected EPGUpdateEventImpl(EPGManagerImpl source, ProgramServiceImpl[] services)
	{
		super(source, services);
	}
}
