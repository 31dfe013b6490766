/*
 * Passes source and subtype straight to the NetworkEvent constructor and holds no state of its
 * own.
 */
package impl.ngb.event;

import org.ixnelix.event.NetworkEvent;

/**
 * Subclass that lets classes in this package construct NetworkEvent objects.
 */
public class NetworkEventImpl extends NetworkEvent {
	public NetworkEventImpl(int source, int subtype){
		super(source, subtype);
	}
}
