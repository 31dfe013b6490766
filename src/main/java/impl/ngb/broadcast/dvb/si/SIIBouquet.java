/*
 * A bouquet record with package-private fields, filled by MySIIBouquet's setters; ids stay -1 and
 * the name null until set.
 */
package impl.ngb.broadcast.dvb.si;

import org.ixnelix.broadcast.dvb.si.SIBouquet;

public class SIIBouquet extends SIICommonInformation implements SIBouquet {
	int bouquetID = -1;
	int networkID = -1;
	String bouquetName;

	public int getBouquetID() {
		return bouquetID;
	}

	public int getNetworkID() {
		return networkID;
	}

	public String getBouquetName() {
		return bouquetName;
	}
}
