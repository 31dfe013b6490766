package org.ixnelix.dcas.services.impl;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.ixnelix.dcas.services.CASModuleServerProxy;
import org.ixnelix.dcas.services.CATListenerServer;
import org.ixnelix.dcas.services.ICASModuleManagerService;
import org.welronia.net.cas.module.CATListener;
import org.welronia.net.cas.module.CATNotifier;

/**
 * Process-wide singleton that forwards CAT listener registration to the CAS module manager.
 */
public class CATNotifierImpl implements CATNotifier,ResourceClient{
	private ICASModuleManagerService casModuleproxy;
	private static CATNotifierImpl instance = null;
	private Map<CATListener,CATListenerServer> servers=new HashMap<CATListener,CATListenerServer>();
	
	private CATNotifierImpl(){
		casModuleproxy=CASModuleServerProxy.getInstance();
	}
	
	/**
	 * Synchronized so that concurrent first calls still create just one instance.
	 */
	public synchronized static CATNotifierImpl getInstance() {
		if (instance == null) {
			instance = new CATNotifierImpl();
		}
		
		return instance;
	}

	/**
	 * Register a CATList ener for a certain CAS
	 * 
	 * @param casId The identifier of the CAS
	 * @param catlistener The CAT notifier from the CAS module, interface to get CAT  
	 */
	public void registerCATListener(int casId, CATListener catListener) {
		// Each registration wraps the listener in a new CATListenerServer binder, kept for
		// unregisterCATListener.
		CATListenerServer cat=new CATListenerServer(catListener);
		servers.put(catListener, cat);
		try {
			casModuleproxy.registerTs(casId,cat);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * UnRegister a CATList ener 
	 * 
	 * @param catlistener The CAT notifier from the CAS moudle, interface to get CAT  
	 */
	public void unregisterCATListener(CATListener catListener) {
		CATListenerServer cat=servers.remove(catListener);
		if(cat==null) return;
		try{
			System.out.println("[CATNotifierImpl] unregisterCATListener()");
			// A RemoteException only reaches the stack trace, and the method returns normally.
			casModuleproxy.unregisterTs(cat);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean requestRelease(ResourceProxy p, Object o) {
		return false;
	}

	@Override
	public void release(ResourceProxy p) {
		// do nothing
	}

	@Override
	public void notifyRelease(ResourceProxy p) {
		// nothing will perform here
	}

}
