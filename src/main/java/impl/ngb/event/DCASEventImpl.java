/*
 * Subclass of DCASEvent whose constructor passes the subtype, code and payload straight to the
 * parent constructor.
 */
package impl.ngb.event;

import org.ixnelix.event.DCASEvent;

public class DCASEventImpl extends DCASEvent {
	protected DCASEventImpl(int subtype, int code, byte[] payload){
		super(subtype, code, payload);
	}		
}
