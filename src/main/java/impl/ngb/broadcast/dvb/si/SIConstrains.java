/*
 * Factory methods build one constraint per table type and fill only the ids that type uses,
 * leaving the rest at -1; validate then checks exactly those ids. equals and hashCode read the
 * same six fields, so a constraint works as a map or list key.
 */
package impl.ngb.broadcast.dvb.si;

import java.util.Date;

/**
 * What an update listener watches: one table type and the ids that select it. The box's table
 * monitor reads the fields and, when native_startTableMonitor starts it, writes its session id
 * into monitorID. Equality is the type and the ids; monitorID and the period don't count, so a
 * constraint built again with the same ids finds the registered one.
 */
public class SIConstrains {
	/**
	 * Table type codes; no code 6 is defined, and validate accepts any type not listed in its
	 * switch.
	 */
	public static final int TABLE_BAT = 1;
	public static final int TABLE_NIT = 2;
	public static final int TABLE_PAT = 3;
	public static final int TABLE_PMT = 4;
	public static final int TABLE_SDT = 5;
	public static final int TABLE_PFEVENT = 7;
	public static final int TABLE_SCHEDULE = 8;

	private int type;
	private int networkID = -1;
	private int originalNetworkID = -1;
	private int transportStreamID = -1;
	private int serviceID = -1;
	private int bouquetID = -1;
	private Date startTime;
	private Date endTime;
	/**
	 * Stays -1 until the table monitor writes its session id.
	 */
	private int monitorID = -1;

	/**
	 * Private, so every instance comes from a factory method with the id set fixed for its type.
	 */
	private SIConstrains(int type, int networkID, int originalNetworkID, int transportStreamID, int serviceID, int bouquetID) {
		this.type = type;
		this.networkID = networkID;
		this.originalNetworkID = originalNetworkID;
		this.transportStreamID = transportStreamID;
		this.serviceID = serviceID;
		this.bouquetID = bouquetID;
	}

	/**
	 * Only the network and bouquet ids are set; e.g. newSIConstrainsBAT(1, 2) equals any other BAT
	 * constraint built with 1 and 2.
	 */
	public static SIConstrains newSIConstrainsBAT(int networkID, int bouquetID) {
		return new SIConstrains(TABLE_BAT, networkID, -1, -1, -1, bouquetID);
	}

	public static SIConstrains newSIConstrainsNIT(int networkID) {
		return new SIConstrains(TABLE_NIT, networkID, -1, -1, -1, -1);
	}

	/**
	 * No ids at all, so every PAT constraint equals every other.
	 */
	public static SIConstrains newSIConstrainsPAT() {
		return new SIConstrains(TABLE_PAT, -1, -1, -1, -1, -1);
	}

	public static SIConstrains newSIConstrainsPMT(int networkID, int originalNetworkID, int transportStreamID, int serviceID) {
		return new SIConstrains(TABLE_PMT, networkID, originalNetworkID, transportStreamID, serviceID, -1);
	}

	public static SIConstrains newSIConstrainsSDT(int networkID, int originalNetworkID, int transportStreamID) {
		return new SIConstrains(TABLE_SDT, networkID, originalNetworkID, transportStreamID, -1, -1);
	}

	/**
	 * Fills the same ids as the PMT factory; only the type differs, so a PMT and a p/f event
	 * constraint are never equal.
	 */
	public static SIConstrains newSIConstrainsPFEvent(int networkID, int originalNetworkID, int transportStreamID, int serviceID) {
		return new SIConstrains(TABLE_PFEVENT, networkID, originalNetworkID, transportStreamID, serviceID, -1);
	}

	/**
	 * The times are kept by reference and take no part in validate, equals or hashCode.
	 */
	public static SIConstrains newSIConstrainsSchedule(int networkID, int originalNetworkID, int transportStreamID, int serviceID, Date startTime, Date endTime) {
		SIConstrains constrains = new SIConstrains(TABLE_SCHEDULE, networkID, originalNetworkID, transportStreamID, serviceID, -1);
		constrains.startTime = startTime;
		constrains.endTime = endTime;
		return constrains;
	}

	/**
	 * True when every id the table type uses lies in 0..0xFFFF.
	 */
	public boolean validate() {
		// Ids a type does not use are not checked, so their -1 cannot fail it; e.g. an NIT
		// constraint with network 0x1234 validates, while one with network -1 does not.
		switch (type) {
			case TABLE_BAT:
				return valid(networkID) && valid(bouquetID);
			case TABLE_NIT:
				return valid(networkID);
			case TABLE_SDT:
				return valid(networkID) && valid(originalNetworkID) && valid(transportStreamID);
			case TABLE_PMT:
			case TABLE_PFEVENT:
			case TABLE_SCHEDULE:
				return valid(networkID) && valid(originalNetworkID) && valid(transportStreamID) && valid(serviceID);
			default:
				// PAT and any unknown type pass, since they have no ids to check.
				return true;
		}
	}

	private static boolean valid(int id) {
		// Sixteen-bit range: 65535 passes, while 65536 and -1 fail.
		return id >= 0 && id <= 0xFFFF;
	}

	public int getType() {
		return type;
	}

	public int getMonitorID() {
		return monitorID;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SIConstrains))
			return false;
		SIConstrains c = (SIConstrains) o;
		return c.type == type && c.networkID == networkID && c.originalNetworkID == originalNetworkID
				&& c.transportStreamID == transportStreamID && c.serviceID == serviceID && c.bouquetID == bouquetID;
	}

	@Override
	public int hashCode() {
		// Uses the same six fields as equals, so equal constraints hash alike; int overflow just
		// wraps around.
		return ((((type * 31 + networkID) * 31 + originalNetworkID) * 31 + transportStreamID) * 31 + serviceID) * 31 + bouquetID;
	}
}
