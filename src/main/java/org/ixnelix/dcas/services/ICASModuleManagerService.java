/*
 * Declares the binder contract between the CAS module manager, the CAS modules and the DVB app. It
 * covers module registration, CA info and data exchange, transport-stream listeners, chip
 * controller lookup and control word loading, plus the transaction codes that a proxy and a server
 * must agree on. Each code is an offset from IBinder.FIRST_CALL_TRANSACTION, so changing one
 * breaks callers that use the old value.
 */
package org.ixnelix.dcas.services;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import org.welronia.net.cas.controller.CWKey;
import org.welronia.net.cas.controller.Key;
import org.welronia.net.cas.controller.Msgdata;

public interface ICASModuleManagerService extends IInterface{
	/**
	 * Shares its value with ICASModulelistenService.DESCRIPTOR.
	 */
	static final String DESCRIPTOR="DCAS.ModuleService";
	
	/*Metods called by CAS modules*/
	public void registerCASModule(int casid,int appid,CASModulelistenService streamlisten) throws RemoteException;
	public void unregisterCASModule(int casid) throws RemoteException;
	public void updateCASystemId(int casid,int casystemid,CASModulelistenService streamlisten) throws RemoteException;
	
	/**
	 * Codes are not contiguous. Registration uses offsets 9 and 10, data access uses 30 and 31,
	 * and the rest sit at 999 and between 1000 and 1012. Offset 1005 is taken by
	 * ICASModulelistenService.TRANSACTION_QueryCAInfo.
	 */
	static final int TRANSACTION_registerCASModule=(IBinder.FIRST_CALL_TRANSACTION+9);
	static final int TRANSACTION_unregisterCASModule=(IBinder.FIRST_CALL_TRANSACTION+10);
	static final int TRANSACTION_SetCardAtrInfo=(IBinder.FIRST_CALL_TRANSACTION+999);
	static final int TRANSACTION_updateCASystemId=(IBinder.FIRST_CALL_TRANSACTION+1000);
	static final int TRANSACTION_LoadQueryCAResultInfo=(IBinder.FIRST_CALL_TRANSACTION+1002);
	static final int TRANSACTION_GetCasidList=(IBinder.FIRST_CALL_TRANSACTION+1003);
	static final int TRANSACTION_GetData=(IBinder.FIRST_CALL_TRANSACTION+30);
	static final int TRANSACTION_SetData=(IBinder.FIRST_CALL_TRANSACTION+31);
	static final int TRANSACTION_loadCW=(IBinder.FIRST_CALL_TRANSACTION+1004);
	static final int TRANSACTION_SetCAInfo=(IBinder.FIRST_CALL_TRANSACTION+1008);
	static final int TRANSACTION_GetCAInfo=(IBinder.FIRST_CALL_TRANSACTION+1009);
	static final int TRANSACTION_QueryCAInfo_1=(IBinder.FIRST_CALL_TRANSACTION+1010);
	/**
	 * These CAT listener codes sit at 1011 and 1012, unlike ICATNoticeFilterServer, which uses
	 * offsets 0 and 1 for calls of the same names.
	 */
	static final int TRANSACTION_registerCATListener=(IBinder.FIRST_CALL_TRANSACTION+1011);
	static final int TRANSACTION_unregisterCATListener=(IBinder.FIRST_CALL_TRANSACTION+1012);

	public int SetCardAtrInfo(int iCasSystemId, String iAtrInfo) throws RemoteException;
	public int SetCAInfo(int iCasSyetemId,int iAskedInfoTpye,String iQueryInfo) throws RemoteException;
	/**
	 * GetCAInfo is overloaded by its argument types, with a String query form and a Msgdata form,
	 * while one TRANSACTION_GetCAInfo code is declared.
	 */
	public String GetCAInfo(int iCasSystemId,int iAskedInfoType,String iQueryInfo) throws RemoteException;
	public Msgdata GetCAInfo(int iCasSystemId,int iDataType,int iDataInfoType) throws RemoteException;
	public void LoadQueryCAResultInfo(Msgdata msg) throws RemoteException;
	public int[] GetCasidList() throws RemoteException;
	public Msgdata GetData(int iCasSystemId,int iDataType,int iDataInfoType)throws RemoteException;
	public int SetData(int iCasSystemId,int iCasSyetemId,int iDataInfoType,Msgdata iData)throws RemoteException;
	/*Methods called by DVB app*/
	public void registerTs(int casid,CATListenerServer streamlisten) throws RemoteException;
	public void unregisterTs(CATListenerServer streamilisten) throws RemoteException;
	
	public List<IBinder> getChipControllers() throws RemoteException;
	/**
	 * DescramblerContextImpl.loadCW calls this with its akechId as casid and its
	 * kecErrorCorrection as streamid.
	 */
	public int loadCW(int casid,int streamid,Key[] decryptkeys,CWKey ecmkeys) throws RemoteException;
	
}
