/*
 * Each instance wraps one native device handle. Its open, close, reset and sendData calls pass
 * that handle to the native methods of the DetachableSecurityDeviceManager singleton. The manager
 * routes incoming data and status events back here by handle, and this class passes them to every
 * registered listener. The listener list is shared by the calling threads and guarded by its own
 * monitor. Both notify methods copy the list to an array and call each listener while holding that
 * lock, so register and remove calls from other threads wait until delivery ends.
 */
package org.welronia.net.cas.detachable;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.welronia.net.cas.controller.CADriverException;

public class DetachableSecurityDeviceImpl implements DetachableSecurityDevice {

	private static final String TAG = "[tvos][ca]";
	//jni 의 handle값 설정..
	int handle;
	/**
	 * Holds the last value given to setStatus or notifyReceiveDeviceStatus.
	 */
	int status;
	/**
	 * Guarded by synchronizing on the list itself; the manager's run loop also reads its size.
	 */
	List<DetachableSecurityDeviceListener> listeners = new ArrayList<DetachableSecurityDeviceListener>();
	
	public DetachableSecurityDeviceImpl(int handle) {
		this.handle = handle;
	}
	
	//상태 확인용..
	void setStatus(int status){
		this.status = status;
	}
	
	@Override
	public void open() throws CADriverException {
		
		Log.d(TAG, "[Detachable] open in handle="+handle);
		DetachableSecurityDeviceManager.getInstance().open0(handle);
		Log.d(TAG, "[Detachable] open out handle="+handle);
		
	}

	@Override
	public void close() throws CADriverException {
		
		Log.d(TAG, "[Detachable] close in handle="+handle);
		DetachableSecurityDeviceManager.getInstance().close0(handle);
		Log.d(TAG, "[Detachable] close out handle="+handle);
	}

	@Override
	public byte[] reset() throws CADriverException {

		Log.d(TAG, "[Detachable] reset in  handle="+handle);
		// A 1204-byte buffer is handed to the native reset; the caller gets whatever array reset0
		// returns, which the log line reads the length of.
		byte[] buffer = new byte[1204];
		byte[] re = DetachableSecurityDeviceManager.getInstance().reset0(handle, buffer);
		Log.d(TAG, "[Detachable] reset out handle="+handle+", len="+re.length);

		return re;
	}

	@Override
	public void sendData(byte[] abData) throws CADriverException {
		
		Log.d(TAG, "[Detachable] sendData in handle="+handle);
		byte[] re = DetachableSecurityDeviceManager.getInstance().sendData0(handle, abData);
		// A non-empty native response reaches the listeners on this caller's thread before
		// sendData returns; an empty one produces no callback.
		if(re.length != 0){
			//APDU response
			//listen 등록된 곳으로 callback 전송하기. 
			notifyReceiveData(re);
		}
		Log.d(TAG, "[Detachable] sendData out handle="+handle);
	}

	@Override
	public void registerListener(DetachableSecurityDeviceListener aListener) {
		
		Log.d(TAG, "[Detachable] registerListener in aListener="+aListener+", size="+listeners.size());
		if(aListener != null){
			
			synchronized (listeners) {
				// A null listener is ignored, and contains relies on equals, so registering the
				// same listener twice keeps one entry.
				if(!listeners.contains(aListener)){
					listeners.add(aListener);
				}				
			}
			
		}
		
		Log.d(TAG, "[Detachable] registerListener out , size="+listeners.size());
	}

	@Override
	public void removeListener() {
		Log.d(TAG, "[Detachable] removeListener in size="+listeners.size());
		synchronized (listeners) {
			listeners.clear();
		}
		
		Log.d(TAG, "[Detachable] removeListener out size="+listeners.size());
	}

	void notifyReceiveData(byte[] data){
		
		Log.d(TAG, "[Detachable] notifyReceiveData in size="+listeners.size());
		//data를 registerListener listener들에게 전송.
		synchronized (listeners) {
			// Iterating over a snapshot array with a per-listener catch means one listener that
			// throws does not stop delivery to the rest.
			DetachableSecurityDeviceListener[] dListeners = listeners.toArray(new DetachableSecurityDeviceListener[0]);
			for (int i = 0; i < dListeners.length; i++) {
				try{
					dListeners[i].receiveData(data);
				}catch(Exception e){
					e.printStackTrace();
				}
			}		
			
		}
		Log.d(TAG, "[Detachable] notifyReceiveData out size="+listeners.size());
	}
	void notifyReceiveDeviceStatus(int status){
		Log.d(TAG, "[Detachable] notifyReceiveDeviceStatus in this.status="+this.status+", status="+status+", size="+listeners.size());
		
		// The field is updated before fan-out, so it already holds the new value while listeners
		// run.
		this.status = status;
		synchronized (listeners) {
			DetachableSecurityDeviceListener[] dListeners = listeners.toArray(new DetachableSecurityDeviceListener[0]);
			for (int i = 0; i < dListeners.length; i++) {
				try{
					dListeners[i].receiveDeviceStatus(status);					
				}catch(Exception e){
					e.printStackTrace();
				}
			}		
		}	
		Log.d(TAG, "[Detachable] notifyReceiveDeviceStatus out size="+listeners.size());
		
	}

}
