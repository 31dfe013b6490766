/*
 * Binder service that forwards conditional-access requests to a CASModuleInfo supplied through
 * setCASModule. The start and stop descrambling calls turn the remote session and the first
 * component binder into local objects. These are a session on the first network interface and one
 * component with a copied CA descriptor and a fresh descrambler context. They are then passed to
 * the module's CAS module. Each delegating call is wrapped in try/catch, so a failure is logged
 * and swallowed. A missing module fails the same way, since those calls do not check for null. In
 * every such case a default value is returned.
 */
package org.ixnelix.dcas.services;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import org.davic.net.tuning.NetworkInterface;
import org.davic.net.tuning.NetworkInterfaceManager;
import org.ixnelix.dcas.services.impl.CADescriptorImpl;
import org.ixnelix.dcas.services.impl.CASModuleInfo;
import org.ixnelix.dcas.services.impl.CASSessionImpl;
import org.ixnelix.dcas.services.impl.CAServiceComponentInfoImpl;
import org.ixnelix.dcas.services.impl.DescramblerContextImpl;

public class  CASModuleInfoService extends ICASModuleInfo.Stub
{
    private String TAG = "CASModuleInfoService";
    /**
     * Null until setCASModule runs; only getCasId and getPriority test for null, the rest rely on
     * their catch blocks.
     */
    private CASModuleInfo module;
    
    /**
     * Builds local session and component objects from the remote ones and
     * starts descrambling once a transport stream is available.
     */
    @Override
    public void startDescrambling(ICASSessionImpl session,
            List<IBinder> casci) throws RemoteException
    {
        try
        {
            Log.d(TAG,"^^^getType=="+session.getType());
            // Binds the local session to the first network interface; an empty interface array
            // throws here and lands in the catch below.
            CASSessionImpl cass=new CASSessionImpl(session.getType(),NetworkInterfaceManager.getInstance().getNetworkInterfaces()[0],null,null);
            Log.d(TAG,"^^^after session.getType");
            
            // Only the first binder in casci is used; an empty list throws
            // IndexOutOfBoundsException, which the catch swallows.
            ICAServiceComponentInfoImpl service = ICAServiceComponentInfoImpl.Stub.asInterface(casci.get(0));
            Log.d(TAG,"getCADescriptor...");
            ICADescriptor desc = service.getCADescriptor();
            Log.d(TAG,"^^^^^after getCADescriptor");
            service.getDescramblerContext();
            Log.d(TAG,"^^^context");
            // Copies system id, PID and private data out of the remote descriptor into a local
            // object.
            CADescriptorImpl cadescriptor=new CADescriptorImpl(desc.getCASystemId(),desc.getPid(),desc.getPrivateData());
            DescramblerContextImpl cxt=new DescramblerContextImpl();;
            // Only the first service identifier is taken from the remote component.
            CAServiceComponentInfoImpl casservice=new CAServiceComponentInfoImpl(null,cxt,cadescriptor,service.getComponentStreamTypes(),service.getComponentStreamPIDs(),service.getServiceIdentifiers()[0],service.getStreamPath(),service.getTunerId());
            CAServiceComponentInfoImpl[] casservices={casservice};
            NetworkInterface nwif=NetworkInterfaceManager.getInstance().getNetworkInterfaces()[0];
            // Polls every 100 ms until the interface reports a current transport stream, with no
            // upper bound, so the binder thread stays blocked until one appears.
            while(nwif.getCurrentTransportStream()==null)
            {
            	try
            	{
            		Thread.sleep(100);
            		Log.d(TAG,"wait while ts is null");
            	}
            	catch(Exception e2)
            	{
            		
            	}
            }
            Log.d(TAG,"^module.getCASModule().startDescrambling(cass,casservices ) before");
            module.getCASModule().startDescrambling(cass,casservices );
            Log.d(TAG,"^module.getCASModule().startDescrambling(cass,casservices ) after");
        }
        catch(Exception e)
        {
            // Any exception ends here and is only logged, so the remote caller sees a normal
            // return whether or not descrambling started.
            Log.d(TAG, "in CASModuleInfoService....");
            e.printStackTrace();
        }
    }

    @Override
    public void updateDescrambling(ICASSessionImpl casSession,
            List<IBinder> casci) throws RemoteException
    {
        
    }

    /**
     * Builds the same session and component objects as startDescrambling, but does not wait for a
     * transport stream before stopping.
     */
    @Override
    public void stopDescrambling(ICASSessionImpl casSession,
            List<IBinder> casci) throws RemoteException
    {
        try
        {
        	Log.d(TAG,"getType=="+casSession.getType());
        	NetworkInterface ni=NetworkInterfaceManager.getInstance().getNetworkInterfaces()[0];
        	Log.d(TAG,"-------ni---");
            CASSessionImpl cass=new CASSessionImpl(casSession.getType(),ni,null,null);
           
            ICAServiceComponentInfoImpl service = ICAServiceComponentInfoImpl.Stub.asInterface(casci.get(0));
            ICADescriptor desc = service.getCADescriptor();
            service.getDescramblerContext();
            CADescriptorImpl cadescriptor=new CADescriptorImpl(desc.getCASystemId(),desc.getPid(),desc.getPrivateData());
            DescramblerContextImpl cxt=new DescramblerContextImpl();;
            CAServiceComponentInfoImpl casservice=new CAServiceComponentInfoImpl(null,cxt,cadescriptor,service.getComponentStreamTypes(),service.getComponentStreamPIDs(),service.getServiceIdentifiers()[0],service.getStreamPath(),service.getTunerId());
            CAServiceComponentInfoImpl[] casservices={casservice};
            Log.d(TAG,"^module.getCASModule().stopDescrambling(cass) before");
            module.getCASModule().stopDescrambling(cass,casservices );
            Log.d(TAG,"^module.getCASModule().stopDescrambling(cass) after");
        }
        catch(Exception e)
        {
            Log.d(TAG, "in CASModuleInfoService....");
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces the module used by every other method; it takes no lock.
     */
    public void setCASModule(CASModuleInfo module)
    {
        this.module = module;
    }
    
    /**
     * Returns 0 when no module has been set.
     */
    @Override
    public int getCasId() throws RemoteException
    {
        if(module != null)
        {
            return module.getCasId();
        }
        return 0;
    }
    
    /**
     * Returns 0 when no module has been set.
     */
    @Override
    public int getPriority() throws RemoteException
    {
        if(module != null)
        {
            return module.getPriority();
        }
        return 0;
    }

	/**
	 * Returns 0 when the module is unset or the call throws, which the caller cannot tell apart
	 * from a real id of 0.
	 */
	@Override
	public int getOperatorId() throws RemoteException {
		int ret=0;
		try
		{
			Log.d(TAG,"GetOperatorId enter");
			ret= module.getCASModule().getOperatorId();
		}
        catch(Exception e){
        	e.printStackTrace();
        }
		return ret;
	}

	/**
	 * Returns null if the module is unset or the lookup throws.
	 */
	@Override
	public byte[] getServiceEntitles(int tvsID) throws RemoteException {
		byte[] data=null;
		try
		{
			 Log.d(TAG,"GetServiceEntitles enter tvsID="+tvsID);
			data= module.getCASModule().getServiceEntitles(tvsID);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns null if the module is unset or the lookup throws.
	 */
	@Override
	public int[] getACList(int tvsID) throws RemoteException {
		int[] data=null;
		try
		{
			 Log.d(TAG,"GetACList enter");
			data= module.getCASModule().getACList(tvsID);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns null if the module is unset or the call throws.
	 */
	@Override
	public byte[] getChipID() throws RemoteException {
		byte[] data=null;
		try
		{
			 Log.d(TAG,"GetChipID enter");
			data= module.getCASModule().getChipID();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Returns null if the module is unset or the call throws.
	 */
	@Override
	public byte[] getSTBID() throws RemoteException {
		byte[] data=null;
		try
		{
			 Log.d(TAG,"GetSTBIDenter enter");
			data= module.getCASModule().getSTBID();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns an empty string, not null, when the call fails.
	 */
	@Override
	public String getCAVersion() throws RemoteException {
		String data="";
		try
		{
			 Log.d(TAG,"GetCAVer enter");
			data= module.getCASModule().getCAVersion();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}


	/**
	 * A failure yields 0, the same value a successful call may return.
	 */
	@Override
	public int setCAInfo(int cmdId, byte[] data) throws RemoteException {
		int ret = 0;
		try
		{
			 Log.d(TAG,"setCAInfo enter");
			ret= module.getCASModule().setCAInfo(cmdId, data);
		}
        catch(Exception e){
        	e.printStackTrace();
        }
		return ret;
	}

	/**
	 * A failure yields an empty string rather than null.
	 */
	@Override
	public String getCAInfo(int cmdId, String data) throws RemoteException {
		String datacainfo = "";
		try
        {
			 Log.d(TAG,"getCAInfo enter");
            datacainfo= module.getCASModule().getCAInfo(cmdId, data);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        return datacainfo;
	}

	
}
