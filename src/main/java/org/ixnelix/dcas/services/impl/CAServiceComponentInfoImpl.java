/*
 * Holds one service's CA component data for a CAS module. The constructor copies the PID, stream
 * type and stream path arrays and stores the other values as given, and the getters hand them
 * back. Arrays passed as null stay null, and the copies keep this object apart from later changes
 * the caller makes to its own arrays.
 */
package org.ixnelix.dcas.services.impl;

import android.util.Log;

import org.davic.mpeg.Service;
import org.welronia.net.cas.controller.DescramblerContext;
import org.welronia.net.cas.module.CADescriptor;
import org.welronia.net.cas.module.CAServiceComponentInfo;

public class CAServiceComponentInfoImpl implements CAServiceComponentInfo {

	private Service service;
    private DescramblerContext context;
    private CADescriptor descriptor;
    private int[] streamtypes=null;   
    /**
     * Starts at -1, but the constructor always overwrites it.
     */
    private int serviceid=-1;
    private int[] streamPath;
    private int tunerid;
    
    private int streampids[];

    private String TAG="CAServiceComponentInfoImpl";
    
	public CAServiceComponentInfoImpl(Service service,
			DescramblerContext context,
			CADescriptor descriptor, 
			int[] streamtypes, 
			int[] streampids, 
			int serviceid,
			int[] streampaths,
			int tunerid) {
		
		Log.d(TAG,"CAServiceComponentInfoImpl enter");
		
		this.service = service;
		this.context = context;
        this.descriptor = descriptor;
        
		// Because the arrays are copied element by element, the getters return this object's own
		// arrays, which callers can still modify.
		if(streampids != null){
			this.streampids = new int[streampids.length];
			for(int i=0; i<streampids.length; i ++){
				this.streampids[i] = streampids[i];		
				Log.d(TAG,"CAServiceComponentInfoImpl streampids"+i+" ="+streampids[i]);
			}
		}
		
		if(streamtypes != null){
			this.streamtypes = new int[streamtypes.length];
			for(int i=0; i<streamtypes.length; i ++)
				this.streamtypes[i] = streamtypes[i];
		}
		
		this.serviceid = serviceid;
		
		
		if(streampaths != null){
			this.streamPath = new int[streampaths.length];
			for(int i=0; i<streampaths.length; i ++){
				this.streamPath[i] = streampaths[i];
			Log.d(TAG,"CAServiceComponentInfoImpl streampaths"+i+" ="+streampaths[i]);
			}
		}
		
		this.tunerid = tunerid;
		
		Log.d(TAG," CAServiceComponentInfoImpl serviceid="+serviceid);
	}

	@Override
	public DescramblerContext getDescramblerContext() {
		return context;
	}

	@Override
	public CADescriptor getCADescriptor() {
		return descriptor;
	}

	public int[] getComponentStreamPIDs() {
		return streampids;
	}

	@Override
	public int[] getComponentStreamTypes() {
		return streamtypes;
	}

	
	//only a single service identifier is reported
	@Override
	public int[] getServiceIdentifiers() {
		// Builds a fresh one-element array on each call. For example, serviceid 0x12 gives {0x12},
		// and changes to the result do not reach the stored value.
		int[] serviceids=new int[1];
		serviceids[0]=serviceid;
		return serviceids;
	}

	@Override
	public int[] getStreamPath() {
		return this.streamPath;
	}

	@Override
	public int getTunerId() {
		return this.tunerid;
	}

}
