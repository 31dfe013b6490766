/*
 * Describes one table change: the database that saw it is the source, and the ids of the change
 * are set one by one through setters after construction. Each id starts at -1, so a listener reads
 * -1 as not given. The setters take any value, -1 included, with no range check.
 */
package org.ixnelix.broadcast.dvb.si;

import java.util.EventObject;

/**
 * A change of a monitored table, from the SIDatabase that monitors it. Ids the change does not
 * carry are -1.
 */
public class SIUpdateEvent extends EventObject
{
	private static final long serialVersionUID = 1L;
	/**
	 * -1 is the not-set marker shared by all six ids, so a real id of -1 cannot be told apart from
	 * an id that was never set.
	 */
	private int tableID = -1;
	private int networkID = -1;
	private int originalNetworkID = -1;
	private int bouquetID = -1;
	private int transportStreamID = -1;
	private int serviceID = -1;

	public SIUpdateEvent(SIDatabase source)
	{
		super(source);
	}

	public int getTableID()
	{
		return tableID;
	}

	public void setTableID(int tableID)
	{
		this.tableID = tableID;
	}

	public int getNetworkID()
	{
		return networkID;
	}

	public void setNetworkID(int networkID)
	{
		this.networkID = networkID;
	}

	public int getOriginalNetworkID()
	{
		return originalNetworkID;
	}

	public void setOriginalNetworkID(int originalNetworkID)
	{
		this.originalNetworkID = originalNetworkID;
	}

	public int getBouquetID()
	{
		return bouquetID;
	}

	public void setBouquetID(int bouquetID)
	{
		this.bouquetID = bouquetID;
	}

	public int getTransportStreamID()
	{
		return transportStreamID;
	}

	public void setTransportStreamID(int transportStreamID)
	{
		this.transportStreamID = transportStreamID;
	}

	public int getServiceID()
	{
		return serviceID;
	}

	public void setServiceID(int serviceID)
	{
		this.serviceID = serviceID;
	}
}
