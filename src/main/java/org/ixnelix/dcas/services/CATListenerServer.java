/*
 * Decodes CAT updates sent over Binder and hands them to a CATListener. onTransact reads CA system
 * id, PID, network id and a length-prefixed private-data block, then wraps them in a
 * CADescriptorservice and an INetworkInterfaceInfo. catUpdate uses the network id as an index into
 * NetworkInterfaceManager's interface array and passes a CADescriptorImpl built from the
 * descriptor's fields, together with the interface found, to the listener.
 */
package org.ixnelix.dcas.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import org.davic.net.tuning.NetworkInterface;
import org.davic.net.tuning.NetworkInterfaceManager;
import org.ixnelix.dcas.services.impl.CADescriptorImpl;
import org.welronia.net.cas.module.CATListener;

/**
 * Binder stub under the descriptor "org.ixnelix.dcas.services.CATListenerService". Only code 1
 * (catUpdate) is decoded here.
 */
public class CATListenerServer extends Binder implements ICATListenerInterface {

	private String TAG = "CATListenerServer";
	/**
	 * Gets every valid update; set once by the constructor.
	 */
	private CATListener listener;
	
	
	public CATListenerServer(CATListener listener){
		this.attachInterface(this, "org.ixnelix.dcas.services.CATListenerService"); 
		this.listener = listener;
	}
	
	@Override
	public IBinder asBinder()
	{
		return this;
	}
	
    /**
     * Masks each byte with 0xFF and pads single digits, so {0x0A, (byte)0xFF} becomes "0AFF".
     */
    public static String byte2HexStr(byte[] b) 
    { 
      if(b==null) return "";
      String hs="";
      String stmp=""; 
      for (int n=0;n<b.length;n++) 
      { 
          stmp=(Integer.toHexString(b[n] & 0XFF)); 
          if (stmp.length()==1) 
              hs=hs+"0"+stmp; //为单位的前面添0
          else 
              hs=hs+stmp; 
      } 
      return hs.toUpperCase(); 
    }
	
	/**
	 * Resolves only an object in the same process; a remote binder gives null, not a proxy.
	 */
	public static ICATListenerInterface asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface("org.ixnelix.dcas.services.CATListenerService");
		if (((iin != null) && (iin instanceof ICATListenerInterface))) {
			return ((ICATListenerInterface) iin);
		}
		return null;
	}
	
	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply,
			int flags) throws RemoteException
	{
		switch(code){
		case 1: 
		{
		    Log.d(TAG,"TRANSACTION_catUpdate =1"); 
            int casid=data.readInt();
            int pid=data.readInt();
            int netid=data.readInt();
            int datalen=data.readInt();
            Log.d(TAG,"casid:"+casid+" pid:"+pid+" datalen:"+datalen);
            byte [] dataArry = null;
            // Data is read only when the length is positive and no larger than the unread size;
            // otherwise dataArry stays null and the descriptor gets null private data.
            if(datalen>0 && datalen<=data.dataAvail())
            {
				try{
					dataArry = new byte[datalen];
					for(int i=0;i<datalen;i++)
					{
						dataArry[i] = data.readByte();
						Log.d(TAG,"-------dataArry["+i+"]="+ dataArry[i]);
					}
				} catch (Exception e) {
					Log.d(TAG," Exception e");
					e.printStackTrace();
				}
            }           
            
            // True is returned without writing to reply.
            CADescriptorservice desc = new CADescriptorservice(casid, pid, dataArry);
            INetworkInterfaceInfo ni = new INetworkInterfaceInfo();
            ni.setId(netid);
            catUpdate(desc, ni);
            return true;
			}		
		}	
		
		// Codes not handled above end in Binder.onTransact. Nothing is written to reply.
		return super.onTransact(code, data, reply, flags);
	}  
	
	@Override
	public void catUpdate(ICADescriptor desc, INetworkInterfaceInfo ni) throws RemoteException
	{
		Log.d(TAG,"catUpdate enter");
		NetworkInterface[] interfaces = NetworkInterfaceManager.getInstance().getNetworkInterfaces();
		int id = ni.getId();
		// The id is an array index: with two interfaces, only 0 and 1 pass, and any other value is
		// logged and dropped without calling the listener.
		if (interfaces == null || id < 0 || id >= interfaces.length) {
			Log.d(TAG,"catUpdate invalid network interface id:" + id);
			return;
		}
		// A new CADescriptorImpl is built from the getters, so the listener receives a separate
		// object, not the descriptor passed in.
		listener.catUpdate( new CADescriptorImpl(desc.getCASystemId(), desc.getPid(), desc.getPrivateData()),
				interfaces[id]);		
		Log.d(TAG,"catUpdate out");
	}

}
