/*
 * A process-wide singleton, created when the class loads, bridges Java to the native
 * detachable-device library. The first successful device query asks native code for the device
 * handles and builds one DetachableSecurityDeviceImpl per handle. Later queries return the same
 * cached array. Data and status events for a handle are routed to the matching device, which
 * passes them to its listeners. The device wrappers call back into this singleton's native methods
 * with their handles.
 */
package org.welronia.net.cas.detachable;

import android.util.Log;

public class DetachableSecurityDeviceManager implements Runnable {

	private static DetachableSecurityDeviceManager mDeviceManager;

	private DetachableSecurityDeviceImpl[] mDetachableSdevices = null;

	private static final String TAG = "[tvos][ca]";
	
	private Thread mReceivDataThread = null;
	
	public int[] deviceIds = null;
	
	private DetachableSecurityDeviceManager() {}

	/**
	 * Never null once the class has loaded, because the static initializer assigns it.
	 */
	public static DetachableSecurityDeviceManager getInstance() {
		return mDeviceManager;
	}

	public synchronized DetachableSecurityDevice[] getDetachableSecurityDevice() {
		Log.d(TAG, "[Manager] getDetachableSecurityDevice in");
		// The device array is built only once; if the native query returns null, the field stays
		// null and the next call asks again.
		if (mDetachableSdevices == null) {
			deviceIds = getDetachableSecurityDevice0();
			if (deviceIds != null) {
				int len = deviceIds.length;
				Log.d(TAG, "[Manager] getDetachableSecurityDevice len ="+len);
				mDetachableSdevices = new DetachableSecurityDeviceImpl[len];
				for (int i = 0; i < len; i++) {
					mDetachableSdevices[i] = new DetachableSecurityDeviceImpl(deviceIds[i]);
				}
			}
		}
		
		return mDetachableSdevices;
	}

	/**
	 * 해당 device의 data가 들어왔다고 callback업쳐주는 함수.
	 * @param handle
	 * @param data
	 */
	void notify_ReceiveData(int handle, byte[] data) {

		Log.d(TAG, "[Manager] notify_ReceiveData in handle="+handle);
		synchronized (this) {
			
			// Events that arrive before the device array exists are dropped; otherwise the first
			// device whose handle matches receives them.
			if (mDetachableSdevices != null) {
				for (int i = 0; i < mDetachableSdevices.length; i++) {
					if (mDetachableSdevices[i].handle == handle) {
						mDetachableSdevices[i].notifyReceiveData(data);
						break;
					}
				}
			}
		}
		Log.d(TAG, "[Manager] notify_ReceiveData out handle="+handle);
		
	}

	void notify_ReceiveDeviceStatus(int handle,int status) {
		
		Log.d(TAG, "[Manager] notify_ReceiveDeviceStatus in handle="+handle+", status="+status);
		synchronized (this) {
			if (mDetachableSdevices != null) {
				for (int i = 0; i < mDetachableSdevices.length; i++) {
					if (mDetachableSdevices[i].handle == handle) {
						mDetachableSdevices[i].notifyReceiveDeviceStatus(status);
						break;
					}
				}
			}
		}
		Log.d(TAG, "[Manager] notify_ReceiveDeviceStatus out handle="+handle+", status="+status);
	}

	native int[] getDetachableSecurityDevice0();
	native int    open0(int handle);
	native void   close0(int handle);
	native byte[] reset0(int handle, byte[] buffer);
	
	native byte[] sendData0(int handle, byte[] data);
	
	native byte[] receiveData0(int handle, byte[] buffer, int len);
	
	
	static {
		// The library is loaded before the instance is created so the native methods resolve on
		// first use.
		System.loadLibrary("tvos_ca_jni");
		mDeviceManager = new DetachableSecurityDeviceManager();
	}
	
	
	byte[] buffer = new byte[1024];
	
	
	@Override
	public void run() {
	
		Log.d(TAG, "[Manager] run in");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY); 
	        android.os.Process.setCanSelfBackground(false);
	        
	        // Loops without end, logging each device's listener count. It reads
	        // mDetachableSdevices.length, so the thread needs getDetachableSecurityDevice to have
	        // produced a non-null array first.
	        while (true) {
	        	Log.d(TAG, "[Manager] run mDetachableSdevices.length = "+mDetachableSdevices.length);
	        	for (int i = 0; i < mDetachableSdevices.length; i++) {
		        	int size = mDetachableSdevices[i].listeners.size();
		        	int handle = mDetachableSdevices[i].handle;
		        	Log.d(TAG, "[Manager] run 1-1 handle="+handle+", size="+size);
				}
			}
		
	}
}
