/*
 * Serves chip-controller requests over binder by forwarding them to native code. getPublicId and
 * authenticate call into the library loaded in the static block, while the chip type and property
 * queries answer null.
 */
package org.ixnelix.dcas.services;

import android.util.Log;

import java.util.Arrays;

import org.welronia.net.cas.controller.Key;

public class ChipControllerService extends IChipController.Stub {
	
	private String TAG = "ChipControllerService";
	
	//native methods
	static native byte[] nGetPublicId();
	static native byte[] nAuthenticate(int vendorId, byte[] challengeData, int length1,
			byte[] keyvalue, int length2, int schemeId, int processingMode); 

	static {
		System.loadLibrary("ngbj_jni");
	}
	
	@Override
	public byte[] getPublicId() {
		byte[] chipID =nGetPublicId();
		Log.d(TAG, "getPublicId chipID: "+ Arrays.toString(chipID));
		return chipID;
	}

	@Override
	public byte[] getChipType() {
		return null;
	}

	@Override
	public String getChipControllerProperty(String propertyName) {
		return null;
	}

	/**
	 * Passes the challenge and the key value of levelKeys[1], each with its length, to native
	 * code. Any exception, such as a null challenge or fewer than two keys, is printed and becomes
	 * a null result.
	 */
	@Override
	public byte[] authenticate(int vendorId, byte[] challenge, Key[] levelKeys, int algorithm,
			int mode){
		Log.d(TAG,"authenticate.....alex");
		
		try{
			//RSA不使用levelKeys[0]
			return nAuthenticate(vendorId,challenge,challenge.length,levelKeys[1].getKeyValue(),levelKeys[1].getKeyValue().length,algorithm,mode);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
