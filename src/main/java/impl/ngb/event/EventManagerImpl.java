/*
 * Wraps a binder service, looked up by name, that registers listeners for NgbEvents and delivers
 * events to them. The constructor fills a static service reference that all instances share, so an
 * instance must be built before any call works. While that reference is null, each method returns
 * null or does nothing. The register methods build one NgbEventListenerHandleImpl, which is also
 * the binder callback object. They register it once per code in the range. The grab variants first
 * ask the service whether any of those codes is already grabbed. sendEvent copies the fields that
 * depend on the event type into an NgbEventInfo before sending it.
 */
package impl.ngb.event;

import android.app.INgbEventManagerService;
import android.app.NgbEventInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import org.ixnelix.appmanager.application.AppID;
import org.ixnelix.event.DCASEvent;
import org.ixnelix.event.DRMEvent;
import org.ixnelix.event.EbsEvent;
import org.ixnelix.event.EventHasGrabbedException;
import org.ixnelix.event.KeyEvent;
import org.ixnelix.event.MouseEvent;
import org.ixnelix.event.NetworkEvent;
import org.ixnelix.event.NgbEvent;
import org.ixnelix.event.NgbEventListener;
import org.ixnelix.event.NgbEventListenerHandle;
import org.ixnelix.event.UserEvent;

public class EventManagerImpl {
	private static final String TAG = "EventManagerImpl";
	/**
	 * Static, so each new EventManagerImpl replaces the reference used by every instance.
	 */
	private static INgbEventManagerService managerService = null;

	public EventManagerImpl(){
		// If no service is registered under this name, the binder is null, and the AIDL-generated
		// asInterface then returns null.
		IBinder b = ServiceManager.getService("ngb_eventmanager");
        managerService = INgbEventManagerService.Stub.asInterface(b);
	}
	
	/**
	 * Grabs every code from mincode to maxcode inclusive. For 5..7, codes 5, 6 and 7 are all
	 * checked first and then registered with the same handle. Returns null when the listener is
	 * null or the service is missing.
	 */
	public NgbEventListenerHandle addGrabEventListener(int type, int subtype, 
			int mincode, int maxcode, NgbEventListener listener) throws EventHasGrabbedException, SecurityException{
		// An empty range is rejected before the service check, so this throws even when no service
		// is bound.
		if(mincode > maxcode){
			throw new IllegalArgumentException();
		}

		NgbEventListenerHandleImpl eventhandle = null; 
		if(listener !=null && managerService!=null){
			try{
				// All codes are checked before any is registered, so a conflict on code 7 throws
				// before codes 5 and 6 are added.
				for(int i=mincode; i<=maxcode; i++){
					NgbEventInfo eventType=NgbEventInfo.obtain(type, subtype, i);
					if(managerService.isGrabbed(eventType)){
						throw new EventHasGrabbedExceptionImpl("NgbEvent:type="+type+", subtype="+subtype+", code="+i+" already has been grabbed!");
					}
					eventType.recycle();
				}
				
				// A single handle object stands for the whole range.
				eventhandle = new NgbEventListenerHandleImpl(type, subtype, mincode, maxcode, listener);
				
				for(int i=mincode; i<=maxcode; i++){
					NgbEventInfo eventType=NgbEventInfo.obtain(type, subtype, i);
					// add listener to Event Manager Service;	
					managerService.addGrabEventListener(eventType, eventhandle);
					// release the memory of EventType;
					eventType.recycle();
				}
			}catch(RemoteException e){
				// A RemoteException is logged and no handle is returned, as the range may be
				// registered only in part.
				Log.e(TAG, "*******RemoteException*******");
				eventhandle = null;
			}
		}
		
		return eventhandle;
	}
	
	/**
	 * Single-code form of the grab registration. It has no range check, and its only conflict test
	 * is the one isGrabbed call below.
	 */
	public NgbEventListenerHandle addGrabEventListener(int type, int subtype, int code, NgbEventListener listener) throws EventHasGrabbedException, SecurityException{
		NgbEventListenerHandleImpl eventhandle = null; 
		if(listener !=null && managerService!=null){
			try{
				NgbEventInfo eventType=NgbEventInfo.obtain(type, subtype, code);
				if(managerService.isGrabbed(eventType)){
					throw new EventHasGrabbedExceptionImpl("NgbEvent:type="+type+", subtype="+subtype+", code="+code+" already has been grabbed!");
				}
				
				// The handle is created only after the grab check passes, so a conflict throws
				// before any handle exists.
				eventhandle = new NgbEventListenerHandleImpl(type, subtype, code, listener);
				// add listener to Event Manager Service;	
				managerService.addGrabEventListener(eventType, eventhandle);	
				// release the memory of EventType;
				eventType.recycle();
			}catch(RemoteException e){
				Log.e(TAG, "*******RemoteException*******");
				eventhandle = null;
			}
		}
		
		return eventhandle;
	}

	/**
	 * Registers without any isGrabbed check. The same handle is added for each code from mincode
	 * to maxcode inclusive.
	 */
	public NgbEventListenerHandle addUnGrabEventListener(int type, int subtype, int mincode, int maxcode, NgbEventListener listener){
		if(mincode > maxcode){
			throw new IllegalArgumentException();
		}
		
		NgbEventListenerHandleImpl eventhandle = null; 
		if(listener !=null && managerService!=null){
			try{
				// The handle is built before the loop, so every code in the range points at the
				// same callback object.
				eventhandle = new NgbEventListenerHandleImpl(type, subtype, mincode, maxcode, listener);
				
				for(int i=mincode; i<=maxcode; i++){
					NgbEventInfo eventType = NgbEventInfo.obtain(type, subtype, i);
					
					// add listener to Event Manager Service;
					managerService.addUnGrabEventListener(eventType, eventhandle);
					
					// release the memory of EventType;
					eventType.recycle();
				}
			}catch(RemoteException e){
				Log.e(TAG, "*******RemoteException*******");
				eventhandle = null;
			}
		}
		
		return eventhandle;
	}
	
	/**
	 * Single-code form of the non-grabbing registration. Like the range form, it does not check
	 * whether the code is grabbed.
	 */
	public NgbEventListenerHandle addUnGrabEventListener(int type, int subtype, int code, NgbEventListener listener){
		NgbEventListenerHandleImpl eventhandle = null; 
		if(listener !=null && managerService!=null){
			try{
				eventhandle = new NgbEventListenerHandleImpl(type, subtype, code, listener);
				
				NgbEventInfo eventType = NgbEventInfo.obtain(type, subtype, code);
				
				// add listener to Event Manager Service;
				managerService.addUnGrabEventListener(eventType, eventhandle);
				
				// release the memory of EventType;
				eventType.recycle();
			}catch(RemoteException e){
				Log.e(TAG, "*******RemoteException*******");
				eventhandle = null;
			}
		}
		
		return eventhandle;
	}
	
	/**
	 * Passes the handle to the service, which removes it by that object. A RemoteException is only
	 * logged, so the caller cannot tell whether removal happened.
	 */
	public void removeEventListener(NgbEventListenerHandle eventhandle){
		if(eventhandle !=null && managerService!=null){
			try{
				// Only handles made by this class can be removed. Any other NgbEventListenerHandle
				// throws ClassCastException here.
				// remove listener from Event Manager Service;
				managerService.removeEventListener((NgbEventListenerHandleImpl)eventhandle);
			}catch(RemoteException e){
				Log.e(TAG, "*******RemoteException*******");
			}
		}
	}
	
	/**
	 * Turns evt into an NgbEventInfo and sends it. Key and network events carry a source, mouse
	 * events carry x and y, and DCAS, DRM, EBS and user events carry a payload. Any other type
	 * sends only type, subtype and code.
	 */
	public void sendEvent(AppID appID, NgbEvent evt){
		if(evt!=null && managerService!=null){
			try{
				NgbEventInfo eventType = NgbEventInfo.obtain(evt.getType(), evt.getSubtype(), evt.getCode());
				// Each cast relies on getType matching the concrete class. A mismatch throws
				// ClassCastException, which the RemoteException handler does not catch.
				if(evt.getType() == NgbEvent.KEY_EVENT){
					eventType.source = ((KeyEvent)evt).getInputSource();
				}else if(evt.getType() == NgbEvent.MOUSE_EVENT){
					eventType.x = ((MouseEvent)evt).getX();
					eventType.y = ((MouseEvent)evt).getY();
				}else if(evt.getType() == NgbEvent.NETWORK_EVENT){
					eventType.source = ((NetworkEvent)evt).getSource();
				}else if(evt.getType() == NgbEvent.DCAS_EVENT){
					byte[] payload = ((DCASEvent)evt).getPayload();
					if(payload!=null){
						// The payload is cloned, so later changes to the event's array do not
						// alter what is sent.
						eventType.payload = payload.clone();
					}
				}else if(evt.getType() == NgbEvent.DRM_EVENT){
					byte[] payload = ((DRMEvent)evt).getPayload();
					if(payload!=null){
						eventType.payload = payload.clone();
					}
				}else if(evt.getType() == NgbEvent.EBS_EVENT){
					byte[] payload = ((EbsEvent)evt).getPayload();
					if(payload!=null){
						eventType.payload = payload.clone();
					}
				}else if(evt.getType() == NgbEvent.USER_EVENT){
					byte[] payload = ((UserEvent)evt).getPayload();
					if(payload!=null){
						eventType.payload = payload.clone();
					}
				}
				// With no AppID the event is sent with OID and AID both -1.
				if(appID != null){
					managerService.sendEvent(appID.getOID(), appID.getAID(),  eventType);
				}else{
					managerService.sendEvent(-1, -1,  eventType);
				}
				// release the memory of EventType;
				eventType.recycle();
			}catch(RemoteException e){
				Log.e(TAG, "*******RemoteException*******");
			}
		}
	}
}
