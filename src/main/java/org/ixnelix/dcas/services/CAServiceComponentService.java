/*
 * Holds one descrambling component for the listener: descriptor, descrambler context, stream PIDs
 * and types, service id, stream path and tuner id, each returned by a Stub getter. The constructor
 * copies each array it receives, so later changes to the caller's arrays do not reach this object.
 */
package org.ixnelix.dcas.services;

import android.os.RemoteException;

public class CAServiceComponentService extends ICAServiceComponentInfoImpl.Stub
{

	private IDescramblerContext context;
	private ICADescriptor des;
	private int[] streamtypes;
	private int[] streampids;
	private int[] streamPath;
	private int serviceid;
	private int tunerid;
	
	public CAServiceComponentService(IDescramblerContext context, ICADescriptor des,
			int[] streamtypes, int[] streampids,int serviceid,int[] streampaths,int tunerid){
		System.out.println("CAServiceComponentService enter...");
		this.context = context;
		this.des = des;
		// A null array skips the copy, leaving the field null, and its getter then returns null.
		if (streampids!=null)
		{
			// Copied element by element; an empty input gives an empty array, not null.
			this.streampids = new int[streampids.length];
			System.out.println("CAServiceComponentService streampidslength =" + streampids.length);
			for(int i=0;i<streampids.length;i++){
				this.streampids[i] = streampids[i];
				System.out.println("CAServiceComponentService streampids"+i+" =" + streampids[i]);
			}
		}
		if (streamtypes!=null)
		{
			this.streamtypes = new int[streamtypes.length];
			System.out.println("CAServiceComponentService streamtypeslength =" + streamtypes.length);
			for(int j=0;j<streamtypes.length;j++){
				this.streamtypes[j] = streamtypes[j];
				System.out.println("CAServiceComponentService streamtypes"+j+" =" + streamtypes[j]);
			}
		}
		this.serviceid = serviceid;
		
		if (streampaths!=null)
		{
			this.streamPath = new int[streampaths.length];
			System.out.println("CAServiceComponentService streamPathlength =" + streampaths.length);
			for(int m=0;m<streampaths.length;m++)
			{
				this.streamPath[m] = streampaths[m];
				System.out.println("CAServiceComponentService streamPath"+m+" =" + this.streamPath[m]);
			}
		}
		this.tunerid = tunerid;
	}

    
	@Override
	public IDescramblerContext getDescramblerContext() throws RemoteException
	{
		return context;
	}

	@Override
	public ICADescriptor getCADescriptor() throws RemoteException
	{
		return des;
	}

	/**
	 * Returns the internal copy itself, so a caller that changes it changes this component's state
	 * too.
	 */
	@Override
	public int[] getComponentStreamPIDs() throws RemoteException
	{
		return streampids;
	}

	@Override
	public int[] getComponentStreamTypes() throws RemoteException
	{
		return streamtypes;
	}

	@Override
	public int[] getServiceIdentifiers() throws RemoteException
	{
		// A new one-element array is built on each call from the single stored service id.
		int[] serviceids=new int[1];
		serviceids[0]=serviceid;
		return serviceids;
	}


	@Override
	public int[] getStreamPath() throws RemoteException
	{
		return streamPath;
	}


	@Override
	public int getTunerId() throws RemoteException
	{
		return tunerid;
	}
    
}
