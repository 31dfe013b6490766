/*
 * Sets type CABLE_EVENT and code ANY_CODE; the caller chooses only the subtype.
 */
package impl.ngb.event;

import org.ixnelix.event.NgbEvent;

/**
 * Event of type CABLE_EVENT; the subtype tells a tuner locked (1) from one unlocked (2).
 */
public class CableEventImpl extends NgbEvent {
	public CableEventImpl(int subtype){
		super(CABLE_EVENT, subtype, ANY_CODE);
	}
}
