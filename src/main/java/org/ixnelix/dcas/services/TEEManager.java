/*
 * Wraps a native TEE session. Constructing an instance opens the context and finalize closes it.
 * Commands go through the static sendDataToTEE, which passes the package bytes, command and data
 * to native code and returns its reply.
 */
package org.ixnelix.dcas.services;

import android.util.Log;

import java.util.Arrays;

import org.welronia.net.cas.controller.CADriverException;

public class TEEManager {
	
	private String TAG = "TEEManager";
	
	private static native int TEEC_IniContext();
	
	private static native void TEEC_CloseContext();
	
	private static native byte[] send_DataToTEE(byte[] messageSrc,int cmd,  byte[] data);
	
	static 
	{
		System.loadLibrary("ngbj_jni");
	}

	public TEEManager()
	{
		Log.d(TAG,"TEEManager  in  ");
		TEEC_IniContext();
	}
	
	protected void finalize() throws Throwable
	{
		TEEC_CloseContext();	
		super.finalize();
	}
	
	//@param cmd 具体命令码
	//@param dataSrc  发送命令数据
	public byte[] sendCommandToTEE(byte[] teePkgName, int cmd,byte[] dataSrc) throws CADriverException
	{
		Log.d(TAG,"sendCommandToTEE  in  teeAppUUID:"+ Arrays.toString(teePkgName)+" commandId:"+cmd);	
		return sendDataToTEE(teePkgName,cmd,dataSrc);
	}	
	

	//返回接收TEE的数据
    public static byte[] sendDataToTEE(byte[] teePkgName, int cmd,  byte[] data) throws CADriverException {
    	byte[] ret = send_DataToTEE(teePkgName,cmd,data);
    	return ret;
    }
}
