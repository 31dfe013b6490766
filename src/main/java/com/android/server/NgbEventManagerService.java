/*
 * Collects input, network, USB, storage, tuner and native notifications, turns each into an
 * NgbEventInfo, and delivers it to registered INgbEventListener clients. main() starts
 * NgbEMThread, which builds the service and publishes it. Once systemReady() has run, that thread
 * drains inputQueue every 10 ms, while NgbEMCableThread polls tuner status every 800 ms. Broadcast
 * receivers, the network observer, notify() and both threads all end in sendEvent(), which is
 * synchronized together with the listener registration methods over the shared grab and ungrab
 * maps. A matching grab listener takes an event exclusively; otherwise every matching ungrab
 * listener gets it.
 */
package com.android.server;

import android.app.INgbEventListener;
import android.app.INgbEventManagerService;
import android.app.NgbEventInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.INetworkManagementEventObserver;
import android.net.NetworkInfo;
import android.os.INetworkManagementService;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.server.net.BaseNetworkObserver;

import impl.ngb.interact.NgbKeyMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.ixnelix.event.NgbEvent;

public class NgbEventManagerService extends INgbEventManagerService.Stub {
	private static final String TAG = "NgbEventManagerService";
    private Context mContext = null;

    private boolean mSystemReady = false;

    /**
     * Static so that main() creates at most one service thread and one cable thread per process;
     * the service thread also serves as the handoff point for the constructed instance.
     */
    private static NgbEMThread thr = null;
    private static NgbEMCableThread cableThr = null;

    /**
     * Button bitmask from the previous MotionEvent; onMouseEvent XORs the current state against it
     * to find which button changed. Only the NgbEMThread processing loop touches it.
     */
    private int mLastButtonState = 0; // for onMouseEvent

    /**
     * Source of listener IDs. Every registration that reaches setListenerID consumes one, even
     * when the client call throws, so IDs only increase. removeEventListener matches listeners by
     * this ID.
     */
    private int nextListenerId = 0;

    /**
     * Exclusive listeners, one per event pattern. addGrabEventListener refuses a pattern when
     * NgbEventInfo.have reports an overlap with an existing key.
     */
    private Map<NgbEventInfo, INgbEventListener> grabListenerMap = null;
    /**
     * Shared listeners: each pattern, matched with equals() on registration, keeps a list whose
     * members all receive matching events that no grab listener took.
     */
    private Map<NgbEventInfo, List<INgbEventListener>> ungrabListenerMap = null;

    /**
     * Filled by putIntoQueue and drained one event at a time by NgbEMThread; adds, removes and
     * clears lock the list itself.
     */
    private List<InputEvent> inputQueue = null;

    private INetworkManagementEventObserver mInterfaceObserver = null;
    INetworkManagementService mNMService = null;

	/**
	 * Runs on NgbEMThread. The native library must be loaded before native_addListener is called
	 * at the end, and loadkeycode fills NgbKeyMap.keyCodeMap before any key event can be
	 * processed. A failed observer registration is only logged, leaving ethernet changes to be
	 * reported by the connectivity broadcast alone.
	 */
	private NgbEventManagerService(Context context) {
        mContext = context;
        mSystemReady = false;

        nextListenerId = 0;

        grabListenerMap = new HashMap<NgbEventInfo, INgbEventListener>();
        ungrabListenerMap = new HashMap<NgbEventInfo, List<INgbEventListener>>();

        System.loadLibrary("ngbj_jni");

        inputQueue = new ArrayList<InputEvent>();
       
        mInterfaceObserver = new NetInterfaceObserver(this);
        mNMService =
                INetworkManagementService.Stub.asInterface(ServiceManager.getService("network_management"));
        try {
             mNMService.registerObserver(mInterfaceObserver);
        } catch (RemoteException e) {
            Log.e(TAG, "Could not unregister InterfaceObserver " + e);
        }
        loadkeycode();
        Log.v(TAG,  " ----native_addListener---start---");
        native_addListener();
        Log.v(TAG,  " ----native_addListener---end---");
    }


    /**
     * Reads the key layout file as GBK text, one mapping per line, splitting on single spaces. The
     * first token is looked up in KeyEvent2ValueMap and the second in UserInput2ValueMap;
     * keyCodeMap gets an entry only when both are known. For example, a line "A B" where A maps to
     * 29 and B to 65 stores 29→65. Unknown names skip the line, and a later line with the same
     * first token overwrites. A known first token with no second token throws, and the catch ends
     * reading with a printed stack trace.
     */
    private void loadkeycode(){
           
            try {
            	String encoding="GBK";
            	File file=new File("/system/usr/keylayout/Generic.ngbkl");
                if(file.isFile() && file.exists()){ //判断文件是否存在
                    InputStreamReader read = new InputStreamReader(
                    new FileInputStream(file),encoding);//考虑到编码格式
                    BufferedReader bufferedReader = new BufferedReader(read);
                    String lineTxt = null;
                    while((lineTxt = bufferedReader.readLine()) != null){
						String[] strArr = lineTxt.split(" ");
					    
					    if(NgbKeyMap.KeyEvent2ValueMap.containsKey(strArr[0]))
							{
							  int KeyEventValue = NgbKeyMap.KeyEvent2ValueMap.get(strArr[0]);
							  if(NgbKeyMap.UserInput2ValueMap.containsKey(strArr[1]))
	                          {
	                           int UserInputValue = NgbKeyMap.UserInput2ValueMap.get(strArr[1]);
	                           NgbKeyMap.keyCodeMap.put(KeyEventValue,UserInputValue);
	                          }
						    }
                    }
                    read.close();
                }else{
                    System.out.println("can't find file !!!");
                }
            }catch (Exception e) {
			System.out.println("read file error");
			e.printStackTrace();
            }
    }

	/**
	 * Returns true when any grab key passes event.have(key). Null gives false without touching the
	 * map. On every other path the event is recycled, so the caller's object is consumed.
	 */
	@Override
	public synchronized boolean isGrabbed(NgbEventInfo event) throws RemoteException {
		if (event == null) {
            return false;
        }

		Iterator<Entry<NgbEventInfo, INgbEventListener>> itor = grabListenerMap.entrySet().iterator();

		while (itor.hasNext()) {
			Entry<NgbEventInfo, INgbEventListener> entry = itor.next();
			NgbEventInfo itorKey = entry.getKey();
			if (event.have(itorKey)) {
				event.recycle();
				return true;
			}
		}

		event.recycle();
		return false;
	}

	/**
	 * Returns false and recycles the event if it overlaps any existing grab key. On success the
	 * event object itself becomes the map key and is not recycled, so the caller must not reuse it
	 * in either case. A setListenerID failure is logged, and the listener is still registered.
	 */
	@Override
	public synchronized boolean addGrabEventListener(NgbEventInfo event, INgbEventListener listener) throws RemoteException {
		if (event == null || listener == null) {
			return false;
		}

		Iterator<Entry<NgbEventInfo, INgbEventListener>> itor = grabListenerMap.entrySet().iterator();

		while (itor.hasNext()) {
			Entry<NgbEventInfo, INgbEventListener> entry = itor.next();
			NgbEventInfo itorKey = entry.getKey();

			if (event.have(itorKey)) {
				event.recycle();
				return false;
			}
		}

		try {
			listener.setListenerID(nextListenerId++);
		} catch (Exception e) {
			Log.e(TAG, "Catch an exception in client!");
		}
		grabListenerMap.put(event, listener);
		return true;
	}

	/**
	 * Appends the listener to the list of an equal existing key and recycles the duplicate event.
	 * Otherwise the event becomes a new key with a one-element list. Returns true for any non-null
	 * arguments.
	 */
	@Override
	public synchronized boolean addUnGrabEventListener(NgbEventInfo event, INgbEventListener listener) throws RemoteException {
		if (event == null || listener == null) {
			return false;
		}

		Iterator<Entry<NgbEventInfo, List<INgbEventListener>>> itor = ungrabListenerMap.entrySet().iterator();

		while (itor.hasNext()) {
			Entry<NgbEventInfo, List<INgbEventListener>> entry = itor.next();
			NgbEventInfo itorKey = entry.getKey();

			if (event.equals(itorKey)) {
				try {
					listener.setListenerID(nextListenerId++);
				} catch (Exception e) {
					Log.e(TAG, "Catch an exception in client!");
				}
				entry.getValue().add(listener);
				event.recycle();
				return true;
			}
		}

		List<INgbEventListener> value = new ArrayList<INgbEventListener>();
		try {
			listener.setListenerID(nextListenerId++);
		} catch (Exception e) {
			Log.e(TAG, "Catch an exception in client!");
		}
		value.add(listener);
		ungrabListenerMap.put(event, value);
		return true;
	}

	/**
	 * Matches by the ID the listener reports, not by object identity. If getListenerID fails,
	 * listenerId stays -1, and only stored listeners reporting -1 would match.
	 */
	@Override
	public synchronized void removeEventListener(INgbEventListener listener) throws RemoteException {
		if (listener == null) {
			return;
		}

		int listenerId = -1;
		try {
			listenerId = listener.getListenerID();
		} catch (Exception e) {
			Log.e(TAG, "Catch an exception in client!");
		}

		// ---------------- remove from grabListenerMap ----------------
		Iterator<Entry<NgbEventInfo, INgbEventListener>> itor = grabListenerMap.entrySet().iterator();

		while (itor.hasNext()) {
			Entry<NgbEventInfo, INgbEventListener> entry = itor.next();
			INgbEventListener itorValue = entry.getValue();

			// Every grab entry with this ID is removed through the iterator, so the map can change
			// during the walk.
			if (itorValue.getListenerID() == listenerId) {
				itor.remove();
			}
		}
		// ---------------- remove from grabListenerMap ----------------


		// ---------------- remove from ungrabListenerMap ----------------
		Iterator<Entry<NgbEventInfo, List<INgbEventListener>>> itor2 = ungrabListenerMap.entrySet().iterator();

		while (itor2.hasNext()) {
			Entry<NgbEventInfo, List<INgbEventListener>> entry = itor2.next();
			List<INgbEventListener> itorValue = entry.getValue();

			if (itorValue.size() > 0) {
				// In each shared list only the last entry with the ID is removed (the break). A
				// listener added twice under one pattern therefore keeps one registration, and
				// emptied lists stay in the map.
				for (int i=itorValue.size()-1; i>=0; i--) {
					if (itorValue.get(i).getListenerID() == listenerId) {
						   itorValue.remove(i);
						   break;
					}
				}
			}
		}
		// ---------------- remove from ungrabListenerMap ----------------
	}

	/**
	 * When oid and aid are both -1, the event goes to every matching listener regardless of its
	 * app; any other pair reaches only listeners whose getAppOID and getAppAID equal it exactly.
	 * The event is recycled at the end whether or not it was delivered, so callers must not touch
	 * it afterwards.
	 */
	@Override
	public synchronized void sendEvent(int oid, int aid, NgbEventInfo event) throws RemoteException {
		if (event == null) {
			return;
		}

		boolean dispatched = false;

		// ---------------- all events will be send to the grab listener. ----------------
		Iterator<Entry<NgbEventInfo, INgbEventListener>> itor = grabListenerMap.entrySet().iterator();

		while (itor.hasNext() && !dispatched) {
			Entry<NgbEventInfo, INgbEventListener> entry = itor.next();
			NgbEventInfo itorKey = entry.getKey();

			// A key field equal to its ANY_ constant is a wildcard, and every other field must
			// equal the event's. Example: a key with type KEY_EVENT, ANY_SUBTYPE and ANY_CODE
			// matches both 401 and 402 key events with any code.
			if ((itorKey.type != NgbEvent.ANY_TYPE && itorKey.type != event.type) ||
					(itorKey.subtype != NgbEvent.ANY_SUBTYPE && itorKey.subtype != event.subtype) ||
					(itorKey.code != NgbEvent.ANY_CODE && itorKey.code != event.code)) {
				continue;
			}

			INgbEventListener listener = entry.getValue();
			int listenerOid = -1;
			int listenerAid = -1;

			// A listener whose isValid, getAppOID or getAppAID throws is treated as dead and
			// removed through the iterator; the search then goes on to the next key.
			try {
				listener.isValid();  // this is only for testing whether the listener is still valid or not
				listenerOid = listener.getAppOID();
				listenerAid = listener.getAppAID();
			} catch (Exception e) {
				itor.remove();
				continue;
			}
			// A matching grab key that belongs to another app does not stop the search. Only a
			// delivery ends the loop, and a notifyEvent that throws still counts as delivered.
			if (((oid == -1) && (aid == -1)) ||
					((oid == listenerOid) && (aid == listenerAid))) {
				// fire the event
				try {
					Log.d(TAG, "NgbEvent Binder Server: code = " + event.code);
					listener.notifyEvent(event);
				} catch (Exception e) {
					Log.e(TAG, "Catch an exception in client!");
				}
				dispatched = true;  // one event should be send to at most one grab listener
			}
		}
		// ---------------- all events will be send to the grab listener. ----------------


		// ---------------- a event will be sent to all matched ungrab listeners. ----------------
		if (!dispatched) {
			Iterator<Entry<NgbEventInfo, List<INgbEventListener>>> itor2 = ungrabListenerMap.entrySet().iterator();

			while (itor2.hasNext()) {
				Entry<NgbEventInfo, List<INgbEventListener>> entry = itor2.next();
				NgbEventInfo itorKey = entry.getKey();

				if ((itorKey.type != NgbEvent.ANY_TYPE && itorKey.type != event.type) ||
						(itorKey.subtype != NgbEvent.ANY_SUBTYPE && itorKey.subtype != event.subtype) ||
						(itorKey.code != NgbEvent.ANY_CODE && itorKey.code != event.code)) {
					continue;
				}

				List<INgbEventListener> itorValue = entry.getValue();
				// Walks each list from the end, so removing a dead listener by index does not
				// shift entries still to be visited.
				for (int i=itorValue.size()-1; i>=0; i--) {
					INgbEventListener listener = itorValue.get(i);
					int listenerOid = -1;
	                int listenerAid = -1;

					try {
						listener.isValid(); // this is only for testing whether the listener is still valid or not
						listenerOid = listener.getAppOID();
						listenerAid = listener.getAppAID();
					} catch (Exception e) {
						itorValue.remove(i);
						continue;
					}
					if (((oid == -1) && (aid == -1)) ||
							((oid == listenerOid) && (aid == listenerAid))) {
						// fire the event
						try {
							listener.notifyEvent(event);
						} catch (Exception e) {
							Log.e(TAG, "Catch an exception in client!");
						}
					}
				}
			}
		}
		// ---------------- a event will be sent to all matched ungrab listeners. ----------------
		event.recycle();
	}

	/**
	 * Stores a copy, so the queued object belongs to the service and is the one processEvent later
	 * recycles. No filtering happens here; classification waits for NgbEMThread.
	 */
	@Override
	public void putIntoQueue(InputEvent event) {
		synchronized (inputQueue) {
			inputQueue.add(event.copy());
		}
	}

    /**
     * Previous snapshot for each transport, compared with each connectivity broadcast so that only
     * changes are sent. They start null, so the first broadcast returning info always reports the
     * current state.
     */
    private NetworkInfo lastWifiInfo=null;
    private NetworkInfo lastEthernetInfo=null;

    /**
     * Both transports use the same transition table. On the first report, available and connected
     * sends subtype 1 and anything else sends 2. After that, unavailable→available sends 1 only if
     * connected, available→available sends 1 or 2 when isConnected flips, and
     * available→unavailable sends 2. Example: last wifi available but not connected, now available
     * and connected, gives onNetworkEvent(1, 1). Unavailable→unavailable sends nothing.
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(TAG, "*******Received a connectivity changed broadcast!*******");
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager == null) {
                    return;
                }
                // source: 1 = wifi, 2 = ethernet; subtype: 1 = connected, 2 = disconnected
                NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null) {
                    if (lastWifiInfo == null) {
                        if (info.isAvailable() && info.isConnected()) {
                            onNetworkEvent(1, 1);
                            Log.d(TAG, "*******Wifi connected*******");
                        } else if (!info.isAvailable() || !info.isConnected()) {
                            onNetworkEvent(1, 2);
                            Log.d(TAG, "*******Wifi disconnected*******");
                        }
                    } else if (!lastWifiInfo.isAvailable() && info.isAvailable()) {
                        if (info.isConnected()) {
                            onNetworkEvent(1, 1);
                            Log.d(TAG, "*******Wifi connected*******");
                        }
                    } else if (lastWifiInfo.isAvailable() && info.isAvailable()) {
                        if (!lastWifiInfo.isConnected() && info.isConnected()) {
                             onNetworkEvent(1, 1);
                             Log.d(TAG, "*******Wifi connected*******");
                        } else if (lastWifiInfo.isConnected() && !info.isConnected()) {
                             onNetworkEvent(1, 2);
                             Log.d(TAG, "*******Wifi disconnected*******");
                        }
                    } else if (lastWifiInfo.isAvailable() && !info.isAvailable()) {
                        onNetworkEvent(1, 2);
                        Log.d(TAG, "*******Wifi disconnected*******");
                    }
                    // The snapshot updates only when the manager returned info, so a null result
                    // keeps later comparisons against the older state.
                    lastWifiInfo = info;
                }

                // Ethernet changes can also arrive from NetInterfaceObserver for eth0, so
                // listeners may see the same subtype from both paths.
                info = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                if (info != null) {
                    if (lastEthernetInfo == null) {
                        if (info.isAvailable() && info.isConnected()) {
                            onNetworkEvent(2, 1);
                            Log.d(TAG, "*******Ethernet connected*******");
                        } else if (!info.isAvailable() || !info.isConnected()) {
                            onNetworkEvent(2, 2);
                            Log.d(TAG, "*******Ethernet disconnected*******");
                        }
                    } else if (!lastEthernetInfo.isAvailable() && info.isAvailable()) {
                        if (info.isConnected()) {
                            onNetworkEvent(2, 1);
                            Log.d(TAG, "*******Ethernet connected*******");
                        }
                    } else if (lastEthernetInfo.isAvailable() && info.isAvailable()) {
                        if (!lastEthernetInfo.isConnected() && info.isConnected()) {
                             onNetworkEvent(2, 1);
                             Log.d(TAG, "*******Ethernet connected*******");
                        } else if (lastEthernetInfo.isConnected() && !info.isConnected()) {
                             onNetworkEvent(2, 2);
                             Log.d(TAG, "*******Ethernet disconnected*******");
                        }
                    } else if (lastEthernetInfo.isAvailable() && !info.isAvailable()) {
                        onNetworkEvent(2, 2);
                        Log.d(TAG, "*******Ethernet disconnected*******");
                    }
                    lastEthernetInfo = info;
                }
            }
        }
    };

    /**
     * USB attach and detach map to USB_EVENT subtypes 1 and 2; other actions are ignored.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "*******Received a usb broadcast!*******");
            if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                onUSBEvent(1);
                Log.d(TAG, "*******Usb device inserted*******");
            } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                onUSBEvent(2);
                Log.d(TAG, "*******Usb device deleted*******");
            }
        }
    };

    /**
     * Mount and unmount also emit USB_EVENT 1 and 2 after the storage event, so listeners see
     * removable storage as a USB insertion or removal. Checking emits only the storage event, and
     * removed or bad-removal intents are only logged.
     */
    private final BroadcastReceiver mMountReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "*******Received a MountService broadcast!*******");
            // substring(7) strips the leading "file://" of the data uri
            if (intent.getAction().equals(Intent.ACTION_MEDIA_CHECKING)) {
                Log.d(TAG, "*******New storage checking*******");
                // The filter requires the file scheme, so these intents always carry a data URI to
                // convert.
                String path = intent.getData().toString();
                path = path.substring(7);
                onStorageEvent(22, path.getBytes());
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                Log.d(TAG, "*******New storage mounted*******");
                String path = intent.getData().toString();
                path = path.substring(7);
                onStorageEvent(23, path.getBytes());
                onUSBEvent(1);
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                Log.d(TAG, "*******Some storage unmounted*******");
                String path = intent.getData().toString();
                path = path.substring(7);
                onStorageEvent(25, path.getBytes());
                onUSBEvent(2);
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                Log.d(TAG, "*******Some storage removed*******");
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                Log.d(TAG, "*******Some storage bad removed*******");
            }
        }
    };

    /**
     * Builds a NETWORK_EVENT with the given subtype and a wildcard code, tags the transport in
     * source, and sends it to all apps (-1, -1).
     */
    private void onNetworkEvent(int source, int subtype) {
        try {
        	NgbEventInfo event = NgbEventInfo.obtain(NgbEvent.NETWORK_EVENT, subtype, NgbEvent.ANY_CODE);
            event.source = source;
            
            sendEvent(-1, -1, event);
        } catch (RemoteException e) {
            Log.e(TAG, "*******RemoteException*******");
        }
    }

    /**
     * Sends a USB_EVENT with a wildcard code to all apps; subtype 1 is used for attach or mount, 2
     * for detach or unmount.
     */
    private void onUSBEvent(int subtype) {
        try {
        	NgbEventInfo event = NgbEventInfo.obtain(NgbEvent.USB_EVENT, subtype, NgbEvent.ANY_CODE);

            sendEvent(-1, -1, event);
        } catch (RemoteException e) {
            Log.e(TAG, "*******RemoteException*******");
        }
    }

    /**
     * The mount path bytes, in the platform default charset, travel as payload in a USER_EVENT
     * with subtype 0xFF, so listeners tell the storage actions apart by code.
     */
    private void onStorageEvent(int code, byte[] path) {
        try {
            NgbEventInfo event = NgbEventInfo.obtain(NgbEvent.USER_EVENT, 0xFF, code);
            event.payload = path;

            sendEvent(-1, -1, event);
        } catch (RemoteException e) {
            Log.e(TAG, "*******RemoteException*******");
        }
    }

	/**
	 * Runs on NgbEMThread. Other InputEvent kinds are ignored but still recycled, since the queued
	 * copy is owned here.
	 */
	private void processEvent(InputEvent event) {
		if (event == null) {
			return;
		}

		if (event instanceof KeyEvent) {
			onKeyEvent((KeyEvent)event);
		} else if (event instanceof MotionEvent) {
			onMouseEvent((MotionEvent)event);
		}

		event.recycle();
	}

	/**
	 * Classifies the device by its source bits as source 2 (keyboard), 1 (touchpad bits present)
	 * or 4 (dpad, gamepad, joystick or trackball). It translates the Android key code through
	 * NgbKeyMap and returns without sending anything for keys that have no mapping. Actions other
	 * than down and up go out with ANY_SUBTYPE.
	 */
	private void onKeyEvent(KeyEvent androidEvent) {
		if (androidEvent == null) {
            return;
        }

		int source = 0;
		int subtype = 0;
		int code = 0;
		int typed = 0;
		int keySource=0;
		int keyCode=0;
		int action = androidEvent.getAction();
        switch (action) {
		case KeyEvent.ACTION_DOWN:
			subtype = 401; // key pressed
			break;
		case KeyEvent.ACTION_UP:
			subtype = 402; // key released
			break;
		default:
			subtype = NgbEvent.ANY_SUBTYPE;
			break;
		}

        keySource=androidEvent.getSource();
        keyCode=androidEvent.getKeyCode();
        Log.d(TAG, "TVOS keySource:"+keySource+",keyCode:"+keyCode);
        
        // source is none of dpad, gamepad, joystick or trackball
        if((~keySource & InputDevice.SOURCE_DPAD) != 0 && (~keySource & InputDevice.SOURCE_GAMEPAD) != 0
        		&& (~keySource & InputDevice.SOURCE_JOYSTICK) != 0 && (~keySource & InputDevice.SOURCE_TRACKBALL) != 0){
        	// The keyboard branch requires every bit of SOURCE_KEYBOARD, and the key must be in
        	// keyCodeMap.
        	if((~keySource & InputDevice.SOURCE_KEYBOARD) == 0){ // keyboard
        		source = 2;
        		if (!NgbKeyMap.keyCodeMap.containsKey(keyCode)) {
        			Log.d(TAG,"*******TVOS doesnot support this key!*******");
        			return;
        		}
        		code = NgbKeyMap.keyCodeMap.get(keyCode);
        		// The typed value is looked up only on press. The shift table wins when shift is
        		// held and it has an entry; otherwise typed stays 0 and no typed event follows.
        		if (subtype == 401) {
        			if (androidEvent.isShiftPressed() && NgbKeyMap.KBShiftkeyTypedMap.containsKey(keyCode)) {
        				typed = NgbKeyMap.KBShiftkeyTypedMap.get(keyCode);
        			} else if (NgbKeyMap.keyTypedMap.containsKey(keyCode)) {
        				typed = NgbKeyMap.keyTypedMap.get(keyCode);
        			}
        		}
        	}else{
        		// A non-keyboard source must carry all SOURCE_TOUCHPAD bits to be accepted.
        		if ((~keySource & InputDevice.SOURCE_TOUCHPAD) != 0) { // not a touchpad
        			Log.d(TAG, "TVOS does not support SOURCE_STYLUS and SOURCE_TOUCHSCREEN");
        			return;
        		}
        		source = 1;
        		// RCKExtraCodeMap takes priority over keyCodeMap, for this source only.
        		if (NgbKeyMap.RCKExtraCodeMap.containsKey(keyCode)) {
        			code = NgbKeyMap.RCKExtraCodeMap.get(keyCode);
        		}else if (!NgbKeyMap.keyCodeMap.containsKey(keyCode)) {
        			Log.d(TAG,"*******TVOS doesnot support this key!*******");
        			return;
        		}else{
        			code = NgbKeyMap.keyCodeMap.get(keyCode);
        		}
        	}
        }
        else {
             // Dpad, gamepad, joystick and trackball are tested first, so a device reporting
             // keyboard plus dpad bits gets source 4, not 2.
             source = 4;
            Log.d(TAG, "keyCode = "+keyCode);
        
        	if (!NgbKeyMap.keyCodeMap.containsKey(keyCode)) {
        	   Log.d(TAG,"*******TVOS doesnot support this key!*******");
        	   return;
        	}else{
        		 code = NgbKeyMap.keyCodeMap.get(keyCode);
        	}
		}
        
		try {
			Log.e(TAG, "*******KeyEvent:subtype=" + subtype + ", code=" + code + ", source=" + source + "*******");
			NgbEventInfo event = NgbEventInfo.obtain(NgbEvent.KEY_EVENT, subtype, code);
			event.source = source;
			sendEvent(-1, -1, event);

			// The press is sent first, then a separate subtype 400 event whose code is the typed
			// value. Example: a mapped key pressed with typed 97 produces 401 with the mapped
			// code, then 400 with code 97; its release produces only 402.
			if (subtype == 401 && typed != 0) {
				subtype = 400; // key typed
				Log.d(TAG, "*******KeyEvent:subtype=" + subtype + ", typed=" + typed + ", source=" + source + "*******");
				NgbEventInfo event2 = NgbEventInfo.obtain(NgbEvent.KEY_EVENT, subtype, typed);
				event2.source = source;
				sendEvent(-1, -1, event2);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "*******RemoteException*******");
		}
	}

	/**
	 * The MOUSE_EVENT code carries the button. Unlisted actions are still sent, with subtype 0,
	 * and coordinates are truncated to int.
	 */
	private void onMouseEvent(MotionEvent androidEvent) {
		if (androidEvent == null) {
			return;
		}

		int subtype = 0;
		int x = 0;
		int y = 0;
		int button = 0;

		int action = androidEvent.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			subtype = 501; // mouse pressed
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			subtype = 502; // mouse released
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_HOVER_MOVE:
			subtype = 503; // mouse moved
			break;
		default:
			subtype = 0;
			break;
		}

		x = (int)androidEvent.getX();
		y = (int)androidEvent.getY();

		int buttonState = androidEvent.getButtonState();
		Log.d(TAG, "buttonState=" + buttonState + ", lastButtonState=" + mLastButtonState);
		// XOR keeps only the bits that changed since the previous event, so button names the
		// single button pressed or released. Example: last 0, now BUTTON_PRIMARY gives 1 on press;
		// last BUTTON_PRIMARY, now 0 gives 1 again on release. A move with the button held gives
		// 0, and two buttons changing at once also give 0.
		switch (buttonState ^ mLastButtonState) {
		case MotionEvent.BUTTON_PRIMARY:
			button = 1;
			break;
		case MotionEvent.BUTTON_SECONDARY:
			button = 3;
			break;
		case MotionEvent.BUTTON_TERTIARY:
			button = 2;
			break;
		default:
			button = 0;
			break;
		}
		// Updated for every motion event, including those with subtype 0, so the next comparison
		// always uses the latest state.
		mLastButtonState = buttonState;

		try {
			if ((subtype == 501) || (subtype == 502)) {
				Log.d(TAG, "*******MouseEvent:subtype=" + subtype + ", button=" + button + ", x=" + x + ", y=" + y + "*******");
			}

			NgbEventInfo event = NgbEventInfo.obtain(NgbEvent.MOUSE_EVENT, subtype, button);

			event.x = x;
			event.y = y;
			sendEvent(-1, -1, event);
		} catch (RemoteException e) {
			Log.e(TAG, "*******RemoteException*******");
		}
	}

    /**
     * Called once from systemReady. The mount filter needs the file data scheme, because media
     * intents carry a data URI and would not match a filter without it. Clearing the queue drops
     * any input received before the system was ready, since NgbEMThread has not consumed it yet.
     */
    private void initialize() {
    	IntentFilter netFilter = new IntentFilter();
    	netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    	mContext.registerReceiver(mNetworkReceiver, netFilter);

    	IntentFilter usbFilter = new IntentFilter();
    	usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    	usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
    	mContext.registerReceiver(mUsbReceiver, usbFilter);


    	IntentFilter mountFilter = new IntentFilter();
    	mountFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
    	mountFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
    	mountFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    	mountFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
    	mountFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
    	mountFilter.addDataScheme("file");
    	mContext.registerReceiver(mMountReceiver, mountFilter);

    	synchronized (inputQueue) {
    		inputQueue.clear();
    	}

    	Log.d(TAG, "*******NGB Event Manager Service initialized!*******");
    }

	/**
	 * Unregisters the three receivers that initialize registered on the same context.
	 */
	@Override
	protected void finalize() throws Throwable {
		mContext.unregisterReceiver(mNetworkReceiver);
		mContext.unregisterReceiver(mUsbReceiver);
		mContext.unregisterReceiver(mMountReceiver);

		super.finalize();
	}

	/**
	 * initialize runs before mSystemReady is set. Both threads work only while the flag is true,
	 * so they start after the receivers are registered and the queue is cleared. Repeat calls do
	 * nothing.
	 */
	public void systemReady() {
        if (!mSystemReady) {
        	this.initialize();
            mSystemReady = true;
        }
	}

    /**
     * Starts the service thread and the cable monitor thread, waiting until the service is created.
     */
    public static NgbEventManagerService main(Context context) {
        Log.d(TAG, "enter into main");
        // The static checks make repeated calls return the same instance. The wait loop repeats
        // until NgbEMThread publishes the service under the thr monitor and ignores interrupts, so
        // main blocks until construction has finished.
        if (thr == null) {
            thr = new NgbEMThread(context);
            thr.start();
        }
        NgbEventManagerService mService;
        synchronized (thr) {
            while (thr.mService == null) {
                try {
                    thr.wait();
                } catch (InterruptedException e) {
                }
            }
            // The cable thread needs the constructed service, so it starts only after the wait.
            if (cableThr == null) {
                cableThr = new NgbEMCableThread(context, thr.mService);
                cableThr.start();
            }
            mService = thr.mService;
        }
        return mService;
    }
	/**
	 * eventId is compared with the EventManagerEventId ordinals (0 DCAS, 1 DRM, 2 EBS), and the
	 * whole msg array becomes the payload, with wildcard subtype and code. Any other ID leaves
	 * event null, which sendEvent ignores.
	 */
	public void notify( int eventId,byte[] msg, int msgLength ){
		NgbEventInfo event =null;
		if( eventId == EventManagerEventId.EM_EVENT_ID_DCAS.ordinal() )
		{
			 event = NgbEventInfo.obtain(NgbEvent.DCAS_EVENT,NgbEvent.ANY_SUBTYPE,NgbEvent.ANY_CODE);
			  event.payload = msg;
		
		}
		else if( eventId == EventManagerEventId.EM_EVENT_ID_DRM.ordinal() )
			{
		     event = NgbEventInfo.obtain(NgbEvent.DRM_EVENT,NgbEvent.ANY_SUBTYPE,NgbEvent.ANY_CODE);
			  event.payload = msg;
			  
		 	}
		else if( eventId == EventManagerEventId.EM_EVENT_ID_EBS.ordinal() )
			{
			 event = NgbEventInfo.obtain(NgbEvent.EBS_EVENT,NgbEvent.ANY_SUBTYPE,NgbEvent.ANY_CODE);
			 event.payload = msg;
			 Log.d(TAG,"notify:"+(new String(event.payload)));
		
			}
		try
		{
           sendEvent(-1, -1, event);
		}
		 catch (RemoteException e) {
			e.printStackTrace();
		  }
	}
	/**
	 * Builds the service so that the constructor runs on this thread, then serves as the input
	 * dispatch loop.
	 */
	static class NgbEMThread extends Thread {
        NgbEventManagerService mService;
        private Context theContext;

        public NgbEMThread(Context context) {
            super(TAG);
            theContext = context;
        }

        public void run() {
            NgbEventManagerService s = new NgbEventManagerService(theContext);

            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
            Process.setCanSelfBackground(false);

            // Publishing under this thread's own monitor pairs with the wait in main().
            synchronized (this) {
                mService = s;
                notifyAll();
            }

            // Handles at most one queued event per pass and paces passes to 10 ms. Example: a pass
            // starting at 1000 and ending at 1003 sleeps 7 ms, while one taking 12 ms starts the
            // next pass at once. Nothing is dequeued until systemReady has run.
            while (true) {
				long start = new java.util.Date().getTime();

				if (mService.mSystemReady) {
					if (mService.inputQueue.size() > 0) {
						InputEvent event = null;
						synchronized (mService.inputQueue) {
							event = mService.inputQueue.remove(0);
						}
						mService.processEvent(event);
					}
				}

				long end = new java.util.Date().getTime();
				if (end-start < 10) {
					try {
						sleep(start+10-end);
					} catch (InterruptedException e) {
					}
				}
			}
        }
    }

    /**
     * Polls each tuner's native status. It sends CABLE_EVENT subtype 1 when a tuner changes to
     * TUNER_LOCK and subtype 2 when it changes to TUNER_UNLOCK.
     */
    static class NgbEMCableThread extends Thread {
        NgbEventManagerService mService;
        private Context theContext;

        private final int TUNER_LOCK = 0;
        private final int TUNER_UNLOCK = 1;

        private int []tunerId;
        private int []tunerStatus;

        public NgbEMCableThread(Context context, NgbEventManagerService service) {
            super(TAG+"_CableMonitor");
            theContext = context;
            mService = service;
        }

        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
            Process.setCanSelfBackground(false);

            // A null tuner list ends the thread, so no cable events are ever sent.
            tunerId = mService.getAllTunerId();
            if (tunerId == null) {
                return;
            }

            // Every tuner starts as locked, so the first poll reports only tuners found unlocked.
            tunerStatus = new int[tunerId.length];
            for (int i=0; i<tunerId.length; i++) {
                tunerStatus[i] = TUNER_LOCK;  //default value
            }

            while (true) {
                long start = new java.util.Date().getTime();

                if (mService.mSystemReady) {
                    try {
                        for (int i=0; i<tunerId.length; i++) {
                            int status = mService.getTunerStatus(tunerId[i]);
                            if ((status== TUNER_LOCK) && (tunerStatus[i]!=status)) {
                                NgbEventInfo event = NgbEventInfo.obtain(NgbEvent.CABLE_EVENT,
                                        1, NgbEvent.ANY_CODE);
                                mService.sendEvent(-1, -1, event);
                            } else if ((status==TUNER_UNLOCK) && (tunerStatus[i]!=status)) {
                                NgbEventInfo event = NgbEventInfo.obtain(NgbEvent.CABLE_EVENT,
                                        2, NgbEvent.ANY_CODE);
                                mService.sendEvent(-1, -1, event);
                            }
                            // Other status values are stored without an event, so a later lock or
                            // unlock still counts as a change. Example: 0, then 5, then 0 sends a
                            // lock event on the third poll.
                            tunerStatus[i] = status;
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "*******RemoteException*******");
                    }
                }

                // Same pacing as the input loop, with an 800 ms period.
                long end = new java.util.Date().getTime();
                if (end - start < 800) {
                    try {
                        sleep((start + 800) - end);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }
    
 	/**
 	 * notify compares eventId against ordinal(), so the declared order fixes the numeric IDs;
 	 * reordering changes which event type an ID produces.
 	 */
 	enum EventManagerEventId {
		EM_EVENT_ID_DCAS,
		EM_EVENT_ID_DRM,
		EM_EVENT_ID_EBS,
	};

    /**
     * Native methods from ngbj_jni, which the constructor loads before any of them is called.
     */
    private native int getTunerStatus(int tunerId);
    private native int[] getAllTunerId();
    
    private native void native_addListener();
    private native void native_notify( int eventId,byte[] msg,int msgLength);
    
    /**
     * Only eth0 status changes produce events: ethernet subtype 1 for up and 2 for down. The other
     * callbacks only log.
     */
    private class NetInterfaceObserver extends BaseNetworkObserver {
        private NgbEventManagerService mIntf = null;

        NetInterfaceObserver(NgbEventManagerService intf) {
            mIntf = intf;
        }

        // Interface configuration status has changed.
        public void interfaceStatusChanged(String iface, boolean up) {
            Log.v(TAG, " [interfaceStatusChanged] iface:" + iface);
            Log.v(TAG, " [interfaceStatusChanged] up:" + up);
            if(("eth0".equals(iface))&&up){
               onNetworkEvent(2, 1);
            }else if(("eth0".equals(iface))&&!up){
            	onNetworkEvent(2, 2);
            }
        }

        // An interface's link state changed
        public void interfaceLinkStateChanged(String iface, boolean up) {
            Log.v(TAG, " [interfaceLinkStateChanged] []");
        }

        // An interface has been removed
        public void interfaceRemoved(String iface) {
            Log.v(TAG, " [interfaceRemoved] []");
        }

        // Quota limit reached
        public void limitReached(String limitName, String iface) {
            Log.v(TAG, " [limitReached] []");
        };
    }
}
