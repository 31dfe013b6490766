/*
 * Package-private holder; the ids start at -1 and the service id list starts empty.
 */
package impl.ngb.broadcast.dvb.si;

import java.util.ArrayList;
import java.util.List;

/**
 * A transport stream of a bouquet and the ids of its services.
 */
public class BatTS {
	int networkID = -1;
	int originalNetworkID = -1;
	int transportStreamID = -1;
	List<Integer> serviceIDs = new ArrayList<Integer>();
}
