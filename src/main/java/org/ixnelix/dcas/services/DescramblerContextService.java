/*
 * Binder service that loads control words into a native descrambler. The descrambler is started
 * lazily on the first loadCW call and remembered in the init flag. finalize shuts it down only if
 * that start succeeded.
 */
package org.ixnelix.dcas.services;

import android.os.RemoteException;
import android.util.Log;

import org.welronia.net.cas.controller.CWKey;
import org.welronia.net.cas.controller.Key;

public class DescramblerContextService extends IDescramblerContext.Stub{
	private String TAG ="DescramblerContextService";
	//native Methods
	static native int  nInitDescrambler();
	static native void nDeInitDescrambler();
	static native void nLoadCW(int akechId,int dataKeyRefLength,
			byte[] thirdLevelKey,int thirdLevelKeyValueLength,
			byte[] secondLevelKey,int secondLevelKeyValueLength,
			byte[] cword,int wordLength,int even);
	
	static {
        System.loadLibrary("ngbj_jni");
	}

	/**
	 * Set only when nInitDescrambler returns 0. While it stays false, each loadCW call retries the
	 * start.
	 */
	private boolean init = false;
	
	protected void finalize() throws Throwable{
		if(init){
			nDeInitDescrambler();
		}
		super.finalize();
	}
	
	public void overrideChipController(IChipController chipController) throws RemoteException {
		
	}

	
	public void loadCW(int akechId, CWKey dataCWKey,Key firstLevelKey, Key secondLevelKey,
			int dataKeyRefLength) throws RemoteException {
		
		Log.i("DescramblerContextService", "loadCw.....");
		try{
			if (!init){
				int ret = nInitDescrambler();
				if(ret == 0){
					init = true;
				}
			}
			
			if (!init ){
				Log.e(TAG, "init descrambler failed!");
				return;
			}		
			
			// secondLevelKey goes into the native thirdLevelKey slot and firstLevelKey into the
			// secondLevelKey slot, with the CW parity passed as the even flag. Any exception here
			// is printed and swallowed.
			nLoadCW(akechId,dataKeyRefLength,
					secondLevelKey.getKeyValue(), secondLevelKey.getKeyValue().length,
					firstLevelKey.getKeyValue(), firstLevelKey.getKeyValue().length,
					dataCWKey.getKeyValue(), dataCWKey.getKeyValue().length,
					dataCWKey.getParity());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
