/*
 * Descrambler context used by CAS modules to load a control word. loadCW fills in null keys,
 * restarts the native descrambler, then sends the keys to the module manager through
 * CASModuleServerProxy. byte2HexStr is a helper that formats bytes as uppercase hex.
 */
package org.ixnelix.dcas.services.impl;

import android.util.Log;

import org.ixnelix.dcas.services.CASModuleServerProxy;
import org.ixnelix.dcas.services.ICASModuleManagerService;
import org.welronia.net.cas.controller.CADriverException;
import org.welronia.net.cas.controller.CWKey;
import org.welronia.net.cas.controller.ChipController;
import org.welronia.net.cas.controller.DescramblerContext;
import org.welronia.net.cas.controller.Key;

public class DescramblerContextImpl implements DescramblerContext {
	
	private String TAG ="[DCAS]DescramblerContextImpl";
	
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
	 * True only after a successful nInitDescrambler. loadCW uses it to stop the previous session
	 * before starting a new one.
	 */
	private boolean init = false;
	
	public void overrideChipController(ChipController chipController)
			throws CADriverException {
		
	}

	/**
	 * Each byte is masked to 0..255 and padded to two digits, so {0x0A, (byte)0xFF} gives "0AFF".
	 * A null array returns an empty string.
	 */
	public static String byte2HexStr(byte[] b) {
		if(b==null)return"";
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
		}
		return hs.toUpperCase();
	}
	
	public void loadCW(int akechId, CWKey dataCWKey,Key[] aKeyRefsArray, int kecErrorCorrection) throws CADriverException {
		Log.d("DescramblerContextImpl","loadCw1");
		try{
			Log.d("DescramblerContextImpl","loadCw1 with cxt1:" );
			
			ICASModuleManagerService iCASModuleManagerService  = CASModuleServerProxy.getInstance();
			byte[] keyData={0,0,0,0,0,0,0,0};
			byte[] keyData1={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
			// Null entries are replaced in the caller's own array with a Key over the 16-byte
			// keyData1, so the remote call receives no null element. A null array is passed on as
			// null.
			if(aKeyRefsArray!=null){
			for (int i=0; i<aKeyRefsArray.length; i++) {
                if(null == aKeyRefsArray[i]) {
                	aKeyRefsArray[i] = new Key(keyData1, true);
                }
                
                Log.d(TAG, "key["+i+"]:  keydata=" + aKeyRefsArray[i].getKeyValue());
            }
			}
			
            if(null == dataCWKey) {
            	dataCWKey = new CWKey(keyData,true,0);
            }

            
			Log.d("TAG", " cw:" + dataCWKey.getKeyValue());
            
			// Each call stops any running descrambler and starts it again. If the start does not
			// return 0, the method returns without contacting the module manager and without an
			// exception.
			if(init){
				nDeInitDescrambler();
				init = false;
			}
			int initret = nInitDescrambler();
			if(initret == 0){
				init = true;
			}
			if (!init ){
				Log.e("DescramblerContextService", "init descrambler failed!");
				return;
			}                 
                    	
			iCASModuleManagerService.loadCW(akechId,kecErrorCorrection,aKeyRefsArray,dataCWKey);
			Log.d("DescramblerContextImpl","loadCw1 with cxt1111:" );
		}catch(Exception e){
			e.printStackTrace();
			throw new CADriverException("loadCW failed", e);
		}
	}
	
}
