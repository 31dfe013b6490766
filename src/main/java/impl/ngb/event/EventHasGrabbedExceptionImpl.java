/*
 * Passes its message to the superclass constructor and adds no state or behaviour of its own.
 */
package impl.ngb.event;

import org.ixnelix.event.EventHasGrabbedException;

/**
 * Subclass that lets classes in this package throw EventHasGrabbedException.
 */
public class EventHasGrabbedExceptionImpl extends EventHasGrabbedException {
	public EventHasGrabbedExceptionImpl(String message){
		super(message);
	}
}
