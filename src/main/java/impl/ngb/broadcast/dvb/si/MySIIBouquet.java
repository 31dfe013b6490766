/*
 * Package-private fields and public setters let builders in this package fill the inherited
 * bouquet and network ids.
 */
package impl.ngb.broadcast.dvb.si;

import java.util.List;

/**
 * A bouquet as ILSIBat builds it from BAT sections.
 */
public class MySIIBouquet extends SIIBouquet {
	List<SIIDescriptor> descriptors;
	/** The transport streams of the bouquet. */
	List<BatTS> tss;
	/** How many sections made this bouquet. */
	int sectionNum;

	public void setBouquetID(int bouquetID) {
		this.bouquetID = bouquetID;
	}

	public void setNetworkId(int networkID) {
		this.networkID = networkID;
	}
}
