/*
 * Connects to the "CASEventManagerService" binder and keeps a local list of registered CAS event
 * listeners in step with the registrations held by that service. The constructor blocks until the
 * service is published. addListener and removeListener then update the list and the service
 * together, matching listeners by object identity. Both methods synchronize on the list itself.
 * getCASEventListeners does not read the local list; it asks the service for the listener binders
 * it holds.
 */
package org.welronia.net.cas.event;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.ixnelix.dcas.services.CASEventListenerInfoService;
import org.ixnelix.dcas.services.ICASEventManagerService;
import org.ixnelix.dcas.services.impl.CASEventListenerInfo;

public class CASEventManager {
	private static String TAG = CASEventManager.class.getName();
	private static CASEventManager instance;

	private ArrayList<CASEventListenerInfo> infos = new ArrayList<CASEventListenerInfo>();

	private ICASEventManagerService casEventManager = null;

	protected CASEventManager() {

		Log.d(TAG, "Get Binder service from Systemservice in contruct function.");

		// Get Binder service from Systemservice, polling until it is available
		IBinder b = null;
		// Polls every 100 ms with no limit, so the first getInstance call does not return until
		// the service appears.
		while (true) {
			b = ServiceManager.getService("CASEventManagerService");
			if (b != null)
				break;
			try {
				Log.d(TAG, "wait CASEventManagerService up......");
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		casEventManager = ICASEventManagerService.Stub.asInterface(b);
		Log.d(TAG, " CASEventManagerService up.....ok.");
	}

	/**
	 * Creates the single instance on first use; later calls return the same object.
	 */
	public static CASEventManager getInstance() {
		if (instance == null) {
			instance = new CASEventManager();
		}
		return instance;
	}

	public void addListener(Object serviceContext, CASEventListener aCASEventListener) {

		synchronized (infos) {

			Log.d(TAG, "[addListener] Enter");
			System.out.println(TAG + " [addListener] Enter ");

			// Compares with ==, so two distinct but equal listener objects both register. A repeat
			// of the same object throws before any remote call.
			for (int i = 0; i < infos.size(); i++) {
				CASEventListenerInfo info = infos.get(i);
				if (info.getEventListener() == aCASEventListener) {

					throw new IllegalArgumentException("This CASEventListener has already registered!");
				}
			}
			try {
				// The service supplies the index, and it is stored in the info that is later
				// handed back on removal.
				int idx = casEventManager.generateIndex();
				CASEventListenerInfo newInfo = new CASEventListenerInfo(aCASEventListener, serviceContext, idx);

				CASEventListenerInfoService infoService = new CASEventListenerInfoService();
				infoService.setCASEventListener(newInfo);

				// The entry is added before the remote call, and a RemoteException from that call
				// is only printed.
				infos.add(newInfo);

				Log.d(TAG, "[addListener] after infos.size = " + infos.size());

				casEventManager.addListener(infoService);
				Log.d(TAG, "addListener as CASEventListenerInfoService");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void removeListener(Object serviceContext, CASEventListener aCASEventListener) {
		synchronized (infos) {

			Log.d(TAG, "[removeListener] Enter info.size=" + infos.size());

			for (int i = 0; i < infos.size(); i++) {
				Log.d(TAG, "removeListener......i" + i);
				CASEventListenerInfo info = infos.get(i);
				if (info.getEventListener() == aCASEventListener) {
					Log.d(TAG, "removeListener......1");
					// Wraps the stored info, with its original index, so the service receives the
					// same entry it got in addListener.
					CASEventListenerInfoService infoService = new CASEventListenerInfoService();
					infoService.setCASEventListener(info);
					Log.d(TAG, "removeListener......2");
					try {
						casEventManager.removeListener(infoService);
						Log.d(TAG, "removeListener......SUCCESS");
					} catch (RemoteException e) {
						e.printStackTrace();
					}

					// The local entry is dropped even when the remote removal threw. The method
					// returns on the first match, since addListener never stores a listener twice.
					infos.remove(i);
					Log.d(TAG, "removeListener......3");
					return;
				}
			}

			// Reached only when no stored entry holds this exact listener object.
			throw new IllegalArgumentException("This CASEventListener has not registered yet !!!!!!!");

		}
	}

	/**
	 * Return all CASEventListenerInfoServices.
	 *
	 * @return List<IBinder> All the CASEventListenerInfoService binders, or null on a remote error
	 */
	public List<IBinder> getCASEventListeners() {
		Log.d(TAG, "[getCASEventListeners] Enter");
		List<IBinder> listeners = null;
		try {
			listeners = casEventManager.getCASEventListenerInfos();
			Log.d(TAG, "[getCASEventListeners] listeners.sieze =" + listeners.size());
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return listeners;
	}
}
