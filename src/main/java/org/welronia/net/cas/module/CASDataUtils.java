/*
 * Forwards CAS data and CA-info get/set calls to the module manager service obtained from
 * CASModuleServerProxy. Each call logs, then returns the service's result. On a RemoteException it
 * prints the trace and returns null or -1 instead of rethrowing.
 */
package org.welronia.net.cas.module;

import android.os.RemoteException;
import android.util.Log;

import org.ixnelix.dcas.services.CASModuleServerProxy;
import org.ixnelix.dcas.services.ICASModuleManagerService;
import org.welronia.net.cas.controller.Msgdata;

public class CASDataUtils {
    private static String TAG     = "CASDataUtils";
    private static CASDataUtils casutils = null;
    /**
     * Taken once at field initialization, so each instance keeps whatever proxy existed when it
     * was created.
     */
    private ICASModuleManagerService casModuleproxy = CASModuleServerProxy.getInstance();

    public CASDataUtils() {
        Log.d(TAG,"Get Binder service from Systemservice in contruct function.");
    }

    /**
     * Lazily creates a shared instance; the constructor is public, so separate instances can also
     * exist.
     */
    public static CASDataUtils getInstance() throws SecurityException{
        if (casutils == null) {
            casutils = new CASDataUtils();
        }
        return casutils;
    } 
    
    /**
     * Unwraps the Msgdata payload; the result is null when the remote call fails.
     */
    public byte[] getData(int casId,int cmdId,int type) throws RemoteException {
        byte[]   data = null;
        Msgdata  msg  = null;
        try {
            Log.d(TAG,"GetData enter");
            System.out.println("GetData enter");
            msg = casModuleproxy.GetData(casId,cmdId,type);
            data = msg.getMsgdataValue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return data;
    }
    public int setData(int casId,int cmdId,int type,String data) throws RemoteException {
        int ret = 0;
        // A null string yields -1 without contacting the service.
        if (data == null )
            return -1;
        // Encodes with the platform default charset; for example, "ab" becomes two bytes.
        byte[] bytearry = data.getBytes();
        Msgdata msg = new Msgdata(bytearry);
        try {
            Log.d(TAG,"SetData enter");
            System.out.println("SetData enter");
            // A remote failure gives -1, as a null payload does.
            ret = casModuleproxy.SetData(casId,cmdId,type,msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }
    /**
     * Returns the service's string unchanged, or null after a remote failure.
     */
    public String getCAInfo(int casId,int cmdId, String data) throws RemoteException {
        
        String msg  = null;
        try {
            Log.d(TAG,"GetCAInfo enter casId ="+casId+" cmdId="+cmdId+" data="+data);
            System.out.println("GetCAInfo enter casId ="+casId+" cmdId="+cmdId+" data="+data);
            msg = casModuleproxy.GetCAInfo(casId,cmdId,data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return msg;
    }
    /**
     * A remote failure returns -1, the same value a service could itself return, so callers cannot
     * tell the two apart.
     */
    public int setCAInfo(int casId,int cmdId, String data) throws RemoteException {
        
        int ret = 0;
        try {
            Log.d(TAG,"SetCAInfo enter");
            System.out.println("SetCAInfo enter");
            ret = casModuleproxy.SetCAInfo(casId,cmdId,data);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }
}
