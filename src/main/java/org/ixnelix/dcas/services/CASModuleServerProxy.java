/*
 * Client-side binder proxy for the "DCAS.ModuleService" system service, forwarding each interface
 * call as a raw transaction. getInstance polls ServiceManager until the service is registered,
 * then builds one shared instance and links a death recipient that kills this process if the
 * remote dies. Every remote method obtains a request and a reply Parcel, writes its arguments in a
 * fixed order, transacts with a fixed code, reads the reply in the same fixed order and recycles
 * both parcels in a finally block. The write and read order in each method must match what the
 * server unpacks for that code.
 */
package org.ixnelix.dcas.services;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.welronia.net.cas.controller.CWKey;
import org.welronia.net.cas.controller.Key;
import org.welronia.net.cas.controller.Msgdata;

public class CASModuleServerProxy implements ICASModuleManagerService {
	private IBinder mRemote;
	private String TAG = "CASModuleServerProxy";
	/**
	 * Lazily created instance returned by every getInstance call after the first.
	 */
	private static CASModuleServerProxy mCasModuleproxy;
	
    /**
     * Kills the whole process instead of reconnecting; mRemote is set only in the constructor, so
     * this proxy can never switch to a new binder once the remote dies.
     */
    final IBinder.DeathRecipient deathHandle = new IBinder.DeathRecipient() {
        public void binderDied() {
            Log.d(TAG, "--[CASModuleServerProxy]>>>>DeathRecipient deathHandle binder is died ");
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    };
    
	/**
	 * A RemoteException from getInterfaceDescriptor or linkToDeath is printed and swallowed, so
	 * the instance is still built; if linking failed, no death notice will arrive.
	 */
	private CASModuleServerProxy(IBinder remote) {
		mRemote = remote;

		try {
			Log.d(TAG, " CASModuleServerProxy "
					+ remote.getInterfaceDescriptor()
					+ "remote.linkToDeath");
			remote.linkToDeath(deathHandle, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	// Returns the binder of the "DCAS.ModuleService" service.
	// If the service has not yet started, it blocks until it is up.
	
	private static IBinder getService_Blocking() {
		// Polls every 100 ms with no limit and returns only a non-null binder; an interrupted
		// sleep is printed and polling continues.
		while (true) {
			IBinder service = ServiceManager.getService("DCAS.ModuleService");
			if (service != null) {
				Log.d("getService_Blocking", "got DCASModuleManagerServer:"
						+ service);
				return service;
			}
			try {
				Log.d("getService_Blocking",
						"wait DCASModuleManagerServer up......");
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static CASModuleServerProxy getInstance() {
		Log.d("getService_Blocking", "Get CASModuleServerProxy instance.");
		// The first call blocks in getService_Blocking until the service is up; later calls return
		// the cached instance at once.
		if (mCasModuleproxy == null) {
			mCasModuleproxy = new CASModuleServerProxy(getService_Blocking());
		}
		Log.d("getService_Blocking", "Got CASModuleServerProxy instance:"
				+ mCasModuleproxy);
		return mCasModuleproxy;
	}
	
	/**
	 * Returns the service name as a constant; it does not ask the remote for its descriptor.
	 */
	public String getInterfaceDescriptor() {
		return "DCAS.ModuleService";
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public void registerCASModule(int casId, int networkCAPriority, CASModulelistenService listenserver)
			throws RemoteException {
		int result = -1;
		Log.d(TAG, "Enter: registerCATListener Fun");
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		System.out.println(" Enter: registerCASModule Fun!");
		try {
			// A fixed leading 0 precedes the arguments here, in unregisterCASModule and in
			// updateCASystemId.
			_data.writeInt(0);
			_data.writeInt(casId);
			_data.writeInt(networkCAPriority);
			System.out.println("casId:" + casId);

			// If asBinder throws, the error is printed and no binder is written, so the request
			// goes out with only the three ints.
			try {
				_data.writeStrongBinder(listenserver.asBinder());
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println( " will mRemote.transact casId:" + casId + " binder:" + listenserver.asBinder());
			mRemote.transact(10, _data, _reply, 0);
			System.out.println( " done mRemote.transact ");
			// readException rethrows any exception the server wrote into the reply; the result int
			// after it is only logged and the method returns nothing.
			_reply.readException();
			result = _reply.readInt();
			System.out.println( " [registerCASModule] result=" + result);
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void unregisterCASModule(int casId) throws RemoteException {
		int result = -1;
		Log.d(TAG, "Enter: unregisterCASModule Fun");
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInt(0);
			_data.writeInt(casId);
			// Request is 0 then casId, code 11; the reply is read as exception header plus one
			// int, which is only logged.
			mRemote.transact(11, _data, _reply, 0);
			_reply.readException();
			result = _reply.readInt();
			Log.d(TAG, "[unregisterCASModule] result=" + result);
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void updateCASystemId(int oldcasId, int casId, CASModulelistenService listenserver) throws RemoteException {
		int result = -1;
		Log.d(TAG, "Enter: updateCASystemId Fun");
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		System.out.println("Enter: updateCASystemId Fun!");
		try{
			_data.writeInt(0);
			_data.writeInt(oldcasId);
			_data.writeInt(casId);
			// Sends the old id, the new id and then the listener binder under code 1001; a null
			// listenserver throws NullPointerException here, before any transaction.
			_data.writeStrongBinder(listenserver.asBinder());
			System.out.println( " will mRemote.transact ");
			mRemote.transact(1001, _data, _reply, 0);
			System.out.println( " done mRemote.transact ");
			_reply.readException();
			result = _reply.readInt();
			System.out.println( " [updateCASystemId] result=" + result);
		}finally{
			_reply.recycle();
	    	_data.recycle();
		}
	}

	/**
	 * Each byte is masked with 0xFF so negative bytes become 0..255, and one-digit results get a
	 * leading zero. Example: {0x0A, (byte)0xF3} gives "0a" then -13 & 0xFF = 243 = "f3",
	 * upper-cased to "0AF3". Null or empty input returns "".
	 */
	public static String byte2HexStr(byte[] b) {
		if(b==null){ 
			return "";
		}
		String hs = "";
		String stmp = "";

		for (int n = 0; n < b.length; n++) {
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1) {
				hs = hs + "0" + stmp;
			} else {
				hs = hs + stmp;
			}
		}
		return hs.toUpperCase();
	}

@Override
	public int loadCW(int vendorId, int schemeId, Key[] levelKeys,
			CWKey cwKey) throws RemoteException {
			int result = -1;
			Log.d(TAG, " Enter: loadCW Fun");
			Parcel _data = Parcel.obtain();
			Parcel _reply = Parcel.obtain();
			try{
				_data.writeInt(vendorId);
				_data.writeInt(schemeId);
				// A null levelKeys array is sent as count 0, which the server cannot tell apart
				// from an empty array.
				if(levelKeys == null){
					_data.writeInt(0);
				} else{
					int keyslen = levelKeys.length;
					_data.writeInt(keyslen);
					for(int i =0;i<keyslen;i++){
						byte[] value = levelKeys[i].getKeyValue();
						// writeByteArray writes its own length prefix before the bytes, so a null
						// key value is sent as a bare length 0, the same as an empty array. Each
						// key is followed by a 1/0 encrypted flag.
						if(value == null){
							_data.writeInt(0);
						} else{
							_data.writeByteArray(value);
						}
						boolean encrypted = levelKeys[i].isEncrypted();
						int m = 0;
						if(encrypted){
							m = 1;
						}else{
							m = 0;
						}
						_data.writeInt(m);
						Log.d(TAG, "[loadCW]levelKeys[i]="+i+"  en="+encrypted);
						}
					}
				
					// cwKey is required: a null cwKey throws NullPointerException here. It is sent
					// like a level key, then followed by its parity int.
					byte[] va = cwKey.getKeyValue();
					if(va == null){
						_data.writeInt(0);
					}else{
						_data.writeByteArray(va);
					}
					boolean cwencrypted = cwKey.isEncrypted();
					int n = 0;
					if(cwencrypted){
						n = 1;
					}else{
						n = 0;
					}
					_data.writeInt(n);
					_data.writeInt(cwKey.getParity());
					Log.d(TAG, " [loadCW]cwKey en="+cwencrypted+" parity"+cwKey.getParity());
					mRemote.transact(1005, _data, _reply, 0);
					// The reply is read as a bare int, without readException, and that int is what
					// loadCW returns.
					result = _reply.readInt();
					Log.d(TAG, "[loadCW]result="+result);
			}finally{
				_reply.recycle();
		    	_data.recycle();
			}
			return result;
	}
	
@Override
	public List<IBinder> getChipControllers() throws RemoteException {
				Log.d(TAG, " getChipControllers");
				// No transaction is made; the list holds the box's one chip controller.
				List<IBinder> chipcontroller = new ArrayList<IBinder>();
				// Each call builds a new ChipControllerService, so callers never share the object
				// across calls.
				chipcontroller.add(new ChipControllerService());
				
				return chipcontroller;
	}

@Override
public Msgdata GetCAInfo(int casid, int querytype, int externparams) throws RemoteException {
	Log.d(TAG, "Enter: GetCAInfo Fun");
	System.out.println( "Enter: GetCAInfo Fun");
	Parcel _data = Parcel.obtain();
	Parcel _reply = Parcel.obtain();
	Msgdata msg = null;
	try {
		// Sends three ints under code 1011. The reply is a length int followed by that many values
		// read one at a time with readByte. A length of zero or less returns null.
		_data.writeInt(casid);
		_data.writeInt(querytype);
		_data.writeInt(externparams);
		mRemote.transact(1011, _data, _reply, 0);
		int datalen = _reply.readInt();
		System.out.println( "Enter: GetCAInfo datalen= " + datalen);
		if( datalen > 0){
			System.out.println( "Enter: GetCAInfo readByte before ");
			byte[] dataarry = new byte[datalen];
			for(int i=0;i<datalen;i++){
				dataarry[i] = _reply.readByte();
				System.out.println( "Enter: GetCAInfo dataarry = " + dataarry[i]);
			}
			System.out.println( "Enter: GetCAInfo readByte after ");
			
			// The hex string is only printed; the Msgdata is built from the raw bytes.
			String str = byte2HexStr(dataarry);
			System.out.println( "Enter: GetCAInfo data= " + str);
			msg = new Msgdata(dataarry);
		}
	} finally {
		_reply.recycle();
		_data.recycle();
	}

	return msg;
}

@Override
public void LoadQueryCAResultInfo(Msgdata msg) throws RemoteException {
	Log.d(TAG, "Enter: LoadQueryCAResultInfo Fun");
	Parcel _data = Parcel.obtain();
	Parcel _reply = Parcel.obtain();
	try {
		// msg serializes itself into the request, so a null msg throws NullPointerException before
		// the transaction. The single reply int is read and discarded.
		msg.writeToParcel(_data, 0);
		mRemote.transact(1003, _data, _reply, 0);
		_reply.readInt();
	} finally {
		_reply.recycle();
		_data.recycle();
	}
}

@Override
	public int[] GetCasidList() throws RemoteException {
	Log.d(TAG, "Enter: GetCasidList Fun");
	Parcel _data = Parcel.obtain();
	Parcel _reply = Parcel.obtain();
	int[] casidlist = null;
	try {
		// The request is empty under code 1004. The reply is a count followed by that many ints. A
		// count of 0 gives an empty array rather than null, and a negative count throws
		// NegativeArraySizeException.
		mRemote.transact(1004, _data, _reply, 0);
		int len = _reply.readInt();
		casidlist = new int[len];
		for(int i=0;i<len;i++){
			int casid = _reply.readInt();
			casidlist[i] = casid;
		}
	} finally {
		_reply.recycle();
		_data.recycle();
	}

	return casidlist;
}


	@Override
	public Msgdata GetData(int casId, int cmdId, int type)
			throws RemoteException {
		Log.d(TAG, "Enter: GetData Fun");
		System.out.println( "Enter: GetData Fun");
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		Msgdata msg = null;
		try {
			_data.writeInt(casId);
			_data.writeInt(cmdId);
			_data.writeInt(type);
			// Same request and reply layout as the three-int GetCAInfo, but under code 31.
			mRemote.transact(31, _data, _reply, 0);
			int datalen = _reply.readInt();
			System.out.println( "Enter: GetData datalen= " + datalen);
			if( datalen > 0){
				System.out.println( "Enter: GetData readByte before ");
				byte[] dataarry = new byte[datalen];
				for(int i=0;i<datalen;i++){
					dataarry[i] = _reply.readByte();
					System.out.println( "Enter: GetData dataarry = " + dataarry[i]);
				}
				System.out.println( "Enter: GetData readByte after ");
				
				String str = byte2HexStr(dataarry);
				System.out.println( "Enter: GetData data= " + str);
				msg = new Msgdata(dataarry);
			}
		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return msg;
	}

	@Override
	public int SetData(int casId, int cmdId, int type, Msgdata msg)
			throws RemoteException {
		Log.d(TAG, "Enter: SetData Fun");
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInt(casId);
			_data.writeInt(cmdId);
			_data.writeInt(type);
			msg.writeToParcel(_data, 0);
			// The reply int is read but discarded, so this method returns 0 whatever the server
			// answers.
			mRemote.transact(32, _data, _reply, 0);
			_reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return 0;
	}
	

	@Override
	public String GetCAInfo(int casId, int cmdId, String data) throws RemoteException {
		Log.d(TAG, "Enter: GetData Fun casId="+casId+ " cmdId="+cmdId+ " data="+data);
		System.out.println( "Enter: GetData Fun casId="+casId+ " cmdId="+cmdId+ " data="+data);
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		String msg = null;
		try {
			_data.writeInt(casId);
			_data.writeInt(cmdId);
			if (data != null) {
				// getBytes() uses the platform default charset, so non-ASCII text may encode
				// differently between devices. A null string is sent as length 0.
				byte[] b = data.getBytes();
				if(b==null){
					_data.writeInt(0);
				} else{
					_data.writeByteArray(b);
				}
			} else {
				_data.writeInt(0);
			}
			mRemote.transact(1010, _data, _reply, 0);
			int datalen = _reply.readInt();
			System.out.println( "Enter: GetCAInfo datalen= " + datalen);
			if (datalen > 0) {
				System.out.println( "Enter: GetCAInfo readByte before ");
				byte[] dataarry = new byte[datalen];
				for (int i = 0; i < datalen; i++) {
					dataarry[i] = _reply.readByte();
					System.out.println( "Enter: GetCAInfo dataarry = " + dataarry[i]);
				}
				System.out.println( "Enter: GetCAInfo readByte after ");

				// The received bytes are passed through HexUtil's encodeHexStr and then
				// toStringHex to form the returned string; a reply length of zero or less returns
				// null.
				String recvdata = HexUtil.encodeHexStr(dataarry);
				System.out.println( "Enter: GetCAInfo recvdata= " + recvdata);
				msg = HexUtil.toStringHex(recvdata);
				System.out.println( "Enter: GetCAInfo data= " + msg);

			}
		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return msg;
	}

	@Override
	public int SetCAInfo(int casId, int cmdId, String data) throws RemoteException {
		Log.d(TAG, "Enter: SetData Fun");
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		String msg = null ;
		try {
			_data.writeInt(casId);
			_data.writeInt(cmdId);
			if (data != null) {
				byte[] b = data.getBytes();
				if (b == null) {
					_data.writeInt(0);
				} else {
					_data.writeByteArray(b);
				}
			} else {
				_data.writeInt(0);
			}
			// Same request layout as the String GetCAInfo but under code 1009. The reply is
			// decoded only for logging, and 0 is returned regardless.
			mRemote.transact(1009, _data, _reply, 0);
			int datalen = _reply.readInt();
			System.out.println( "Enter: SetCAInfo datalen= " + datalen);
			if( datalen > 0){
				System.out.println( "Enter: SetCAInfo readByte before ");
				byte[] dataarry = new byte[datalen];
				for(int i=0;i<datalen;i++){
					dataarry[i] = _reply.readByte();
					System.out.println( "Enter: SetCAInfo dataarry = " + dataarry[i]);
				}
				System.out.println( "Enter: SetCAInfo readByte after ");
				
				String recvdata = HexUtil.encodeHexStr(dataarry);
				System.out.println( "Enter: GetCAInfo recvdata= " + recvdata);
				msg = HexUtil.toStringHex(recvdata);
				System.out.println( "Enter: GetCAInfo data= " + msg);

			}
		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return 0;
	}


	@Override
	public int SetCardAtrInfo(int casId, String atrdata) throws RemoteException {
		Log.d(TAG, "Enter: SetCardAtrInfo Fun");
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		String msg = null ;
		try {
			_data.writeInt(casId);
			// A fixed 0 sits between casId and the ATR bytes.
			_data.writeInt(0);
			if (atrdata != null) {
				byte[] b = atrdata.getBytes(StandardCharsets.ISO_8859_1);
				if (b == null) {
					_data.writeInt(0);
				} else {
					// The byte count is written explicitly, and writeByteArray then writes its own
					// length before the bytes, so the count appears twice in a row. For 3 bytes
					// the request after the fixed 0 is 3, 3 and then the bytes.
					_data.writeInt(b.length);
					_data.writeByteArray(b);
				}
			} else {
				_data.writeInt(0);
			}
			// Sent under code 1000; the reply int is discarded and 0 is returned.
			mRemote.transact(1000, _data, _reply, 0);
			_reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return 0;
	}
	
	@Override
	public void registerTs(int casId,
	         CATListenerServer catListener) throws RemoteException {
		 int result = -1;
		 Log.d("TAG", "Enter: registerCATListener Fun");
		    Parcel _data = Parcel.obtain();
		    Parcel _reply = Parcel.obtain();
		    try{
		      _data.writeInt(casId);
		      // Sends casId and then the listener binder under code 1012; the result after the
		      // exception header is only logged.
		      _data.writeStrongBinder(catListener.asBinder());
		      mRemote.transact(1012, _data, _reply, 0);
		      _reply.readException();
		      result = _reply.readInt();
		      Log.d(TAG, " [registerCATListener] result="+result);
		    }finally{
		    	_reply.recycle();
		    	_data.recycle();
		    }
	 }
	
	@Override
	public void unregisterTs(CATListenerServer catListener)
			throws RemoteException {
      int result = -1;
	 Log.d("TAG", "Enter: unregisterCATListener Fun");
	    Parcel _data = Parcel.obtain();
	    Parcel _reply = Parcel.obtain();
	    try{
	         // Only the listener binder is sent, under code 1013, with no casId.
	         _data.writeStrongBinder(catListener.asBinder());
	         mRemote.transact(1013, _data, _reply, 0);
	         _reply.readException();
	         result = _reply.readInt();
	         Log.d(TAG, "[unregisterCATListener] result="+result);
	    }finally{
	    	_reply.recycle();
	    	_data.recycle();
	    }
	}
	

}
