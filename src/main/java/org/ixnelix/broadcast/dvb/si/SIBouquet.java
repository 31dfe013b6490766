/*
 * Read-only view of a bouquet: its id, its network id and its name.
 */
package org.ixnelix.broadcast.dvb.si;

/**
 * A bouquet described by a BAT.
 */
public interface SIBouquet
{
	public int getBouquetID();

	public int getNetworkID();

	public String getBouquetName();
}
