/*
 * Sets type USB_EVENT and code ANY_CODE; the caller supplies only the subtype.
 */
package impl.ngb.event;

import org.ixnelix.event.NgbEvent;

/**
 * Event of type USB_EVENT; the subtype tells a device attached (1) from one detached (2).
 */
public class UsbEventImpl extends NgbEvent {
	public UsbEventImpl(int subtype){
		super(USB_EVENT, subtype, ANY_CODE);
	}
}
