/*
 * Binder callback object that the service holds for each registration. It carries the registration
 * key, which is the type, the subtype and either a single code or a code range. It also receives
 * events from the service, rebuilds each NgbEventInfo as an NgbEvent and hands it to the wrapped
 * listener. The service gives it an id through setListenerID and asks for the owning application
 * through getAppOID and getAppAID.
 */
package impl.ngb.event;

import android.app.INgbEventListener;
import android.app.NgbEventInfo;
import android.os.RemoteException;

import org.ixnelix.appmanager.application.AppID;
import org.ixnelix.event.DCASEvent;
import org.ixnelix.event.DRMEvent;
import org.ixnelix.event.EbsEvent;
import org.ixnelix.event.NgbEvent;
import org.ixnelix.event.NgbEventListener;
import org.ixnelix.event.NgbEventListenerHandle;
import org.ixnelix.event.UserEvent;

public class NgbEventListenerHandleImpl extends INgbEventListener.Stub implements NgbEventListenerHandle {
	/**
	 * Stays 0 until the service calls setListenerID.
	 */
	private int			nId;
	private int			nType;
	private int			nSubtype;
	/**
	 * Set to the code by the single-code constructor and to INVALID_CODE by the range constructor.
	 */
	private int 		nCode;
	private int 		nMincode;
	private int 		nMaxcode;

	private NgbEventListener listener = null;
	
	@Override
	public boolean isValid() throws RemoteException {
		return true;
	}

	@Override
	public void setListenerID(int id) throws RemoteException {
		nId = id;
	}

	@Override
	public int getListenerID() throws RemoteException {
		return nId;
	}

	@Override
	public int getAppOID() throws RemoteException {
		// Stays -1 when the listener has no AppID or getAppID throws. A null listener throws
		// NullPointerException here, and the catch also turns that into -1.
		int nOID = -1;
		
		try{
			AppID appID = listener.getAppID();
			if(appID != null){
				nOID = appID.getOID();
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
		return nOID;
	}

	@Override
	public int getAppAID() throws RemoteException {
		// Same rule as getAppOID, but reads the AID.
		int nAID = -1;
		
		try{
			AppID appID = listener.getAppID();
			if(appID != null){
				nAID = appID.getAID();
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
		return nAID;
	}

	
	@Override
	public void notifyEvent(NgbEventInfo eventType) throws RemoteException {
		// Rebuilds the event from eventType.type. An unknown type returns early, so the listener
		// is not called and eventType is not recycled.
		if(eventType == null)
			return;
		
		NgbEvent event = null;
		if(eventType.type == NgbEvent.KEY_EVENT){
			event = KeyEventImpl.obtain(eventType.source, eventType.subtype, eventType.code);
		}else if(eventType.type == NgbEvent.MOUSE_EVENT){
			event = MouseEventImpl.obtain(eventType.subtype, eventType.x, eventType.y, eventType.code);
		}else if(eventType.type == NgbEvent.NETWORK_EVENT){
			event = new NetworkEventImpl(eventType.source, eventType.subtype);
		}else if(eventType.type == NgbEvent.USB_EVENT){
			event = new UsbEventImpl(eventType.subtype);
		}else if(eventType.type == NgbEvent.CABLE_EVENT){
			event = new CableEventImpl(eventType.subtype);
		}else if(eventType.type == NgbEvent.DCAS_EVENT){
			event = new DCASEvent(eventType.subtype, eventType.code, eventType.payload);
		}else if(eventType.type == NgbEvent.DRM_EVENT){
			event = new DRMEvent(eventType.subtype, eventType.code, eventType.payload);
		}else if(eventType.type == NgbEvent.EBS_EVENT){
			event = new EbsEvent(eventType.subtype, eventType.code, eventType.payload);
		}else if(eventType.type == NgbEvent.USER_EVENT){
			event = new UserEvent(eventType.subtype, eventType.code, eventType.payload);
		}else{
			return;
		}
		if(listener !=null){
			// Exceptions from the listener are caught here, so they never propagate back to the
			// binder caller.
			try{
				System.out.println("NgbEvent Binder Client: code = "+event.getCode());
				listener.notifyEvent(event);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Key and mouse events come from obtain pools and are recycled as soon as notifyEvent
		// returns, so a listener must not keep them.
		if(eventType.type == NgbEvent.KEY_EVENT){
			((KeyEventImpl)event).recycle();
		}else if(eventType.type == NgbEvent.MOUSE_EVENT){
			((MouseEventImpl)event).recycle();
		}

		eventType.recycle();
	}

	public NgbEventListenerHandleImpl(int type, int subtype, int code, NgbEventListener listener){
		nId = 0;
		nType = type;
		nSubtype = subtype;
		nCode = code;
		// For ANY_CODE, nCode keeps ANY_CODE and both range bounds become INVALID_CODE. For code
		// 9, the range is 9..9.
		if(code ==NgbEvent.ANY_CODE){
			nMincode = NgbEvent.INVALID_CODE;			
			nMaxcode = NgbEvent.INVALID_CODE;
		}else{
			nMincode = code;			
			nMaxcode = code;
		}
		this.listener = listener;		
	}
	
	/**
	 * The range form uses INVALID_CODE for nCode, so it never equals a single-code handle with the
	 * same bounds.
	 */
	public NgbEventListenerHandleImpl(int type, int subtype, int mincode, int maxcode, NgbEventListener listener){
		nId = 0;
		nType = type;
		nSubtype = subtype;
		nCode = NgbEvent.INVALID_CODE;
		nMincode = mincode;			
		nMaxcode = maxcode;
		this.listener = listener;		
	}
	@Override
	public boolean equals(Object other){
		// Two handles are equal when they wrap the very same listener object and match on type,
		// subtype, code and both bounds.
		if(other == null || !(other instanceof NgbEventListenerHandle))
			return false;
		
		NgbEventListenerHandle otherhandle = (NgbEventListenerHandle)other;
		return (otherhandle.getListener() == listener && 
				otherhandle.getType() == nType && 
				otherhandle.getSubType() == nSubtype && 
				otherhandle.getCode() == nCode &&
				otherhandle.getMinCode() == nMincode &&
				otherhandle.getMaxCode() == nMaxcode);
	}
	
	@Override
	public NgbEventListener getListener(){
		return listener;
	}
	
	@Override
	public int getType() {
		return nType;
	}

	@Override
	public int getSubType() {
		return nSubtype;
	}

	@Override
	public int getCode() {
		return nCode;
	}

	@Override
	public int getMinCode() {
		return nMincode;
	}

	@Override
	public int getMaxCode() {
		return nMaxcode;
	}
}
