/*
 * Describes one broadcast service and answers event queries for it. Its ids are fixed at
 * construction and combined into a network-bound locator. The isSync flag chooses where events
 * come from. While it is true, every query asks the owning EPGManagerImpl. Once a caller sets it
 * false, queries read eventVector, which callers fill through addProgramEvent and empty through
 * clearAllProgramEvent. The present and following events always come from the manager, whatever
 * isSync holds.
 */
package impl.ngb.toolkit.epg;

import java.util.Vector;

import org.davic.net.InvalidLocatorException;
import org.davic.net.dvb.DvbLocator;
import org.davic.net.dvb.DvbNetworkBoundLocator;
import org.ixnelix.toolkit.epg.EPGManager;
import org.ixnelix.toolkit.epg.ProgramEvent;
import org.ixnelix.toolkit.epg.ProgramEventFilter;
import org.ixnelix.toolkit.epg.ProgramService;

/**
 * One service of one EPGManagerImpl. A synced service reads its events through its manager; one
 * that a period or count query filled holds the events that query selected.
 */
public class ProgramServiceImpl implements ProgramService
{
	private EPGManagerImpl manager;
	private String serviceName;
	private int logicNumber;
	private int serviceID;
	private int tsID;
	private int originalNetworkID;
	private int networkID;
	private int serviceType;
	private boolean CAFreeMode;
	private DvbNetworkBoundLocator locator;
	/**
	 * Starts true, so a new service reads its events from the manager until setIsSync(false) is
	 * called.
	 */
	private boolean isSync = true;
	/**
	 * Package-private, so classes of this package can reach it directly. Vector synchronizes each
	 * of its methods on its own.
	 */
	Vector<ProgramEvent> eventVector = new Vector<ProgramEvent>();

	public ProgramServiceImpl(EPGManagerImpl manager, String serviceName, int logicNumber, int serviceID,
			int tsID, int originalNetworkID, int networkID, int serviceType, boolean CAFreeMode)
	{
		this.manager = manager;
		this.serviceName = serviceName;
		this.logicNumber = logicNumber;
		this.serviceID = serviceID;
		this.tsID = tsID;
		this.originalNetworkID = originalNetworkID;
		this.networkID = networkID;
		this.serviceType = serviceType;
		this.CAFreeMode = CAFreeMode;
		try {
			// Event id -1 makes the locator name the service only. If an id lies outside
			// 0..0xFFFF, the constructor throws, the trace is printed, locator stays null and
			// getDvbLocator returns null.
			locator = new DvbNetworkBoundLocator(new DvbLocator(originalNetworkID, tsID, serviceID, -1), networkID);
		} catch (InvalidLocatorException e) {
			e.printStackTrace();
		}
	}

	public void setIsSync(boolean isSync)
	{
		this.isSync = isSync;
	}

	public void addProgramEvent(ProgramEvent event)
	{
		eventVector.add(event);
	}

	public void clearAllProgramEvent()
	{
		eventVector.clear();
	}

	public EPGManager getEPGManager()
	{
		return manager;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public DvbNetworkBoundLocator getDvbLocator()
	{
		return locator;
	}

	public int getNetworkID()
	{
		return networkID;
	}

	public int getOriginalNetworkID()
	{
		return originalNetworkID;
	}

	public int getTSID()
	{
		return tsID;
	}

	public int getServiceID()
	{
		return serviceID;
	}

	public int getServiceLogicNumber()
	{
		return logicNumber;
	}

	public boolean getCAFreeMode()
	{
		return CAFreeMode;
	}

	public int getServiceType()
	{
		return serviceType;
	}

	public ProgramEvent[] getProgramEvents(ProgramEventFilter aFilter)
	{
		// aFilter must be non-null. Example: isSync is false, three events were added, and the
		// filter accepts the first and the third; the result holds those two, in insertion order.
		ProgramEvent[] events = isSync ? manager.getAllEvents(this)
				: eventVector.toArray(new ProgramEvent[0]);
		Vector<ProgramEvent> result = new Vector<ProgramEvent>();
		for (int i = 0; i < events.length; i++)
		{
			if (aFilter.accept(events[i]))
				result.add(events[i]);
		}
		return result.toArray(new ProgramEvent[result.size()]);
	}

	public ProgramEvent getPresentProgramEvent()
	{
		return manager.getPresentEvent(this);
	}

	public ProgramEvent getFollowingProgramEvent()
	{
		return manager.getFollowingEvent(this);
	}
}
