/*
 * Runs channel scans on one tuner. It checks each request in Java and hands it to native methods
 * from the ngbj_jni library. The set*Call methods and setScanFailureReason each wrap their data in
 * an event and give it to every registered listener in order. The scanning flag and the stored
 * scanType tie the paths together: start methods set both, cancel and release read scanType to
 * choose stopCall or stopCallExt, and setCountResultCall clears scanning. Saving is delegated to
 * native calls, where a return of 0 means success.
 */
package impl.ngb.toolkit.channelscan;

import android.util.Log;

import impl.ngb.broadcast.dvb.si.SIIService;
import impl.ngb.broadcast.dvb.si.SIITransportStream;

import java.util.Vector;

import org.davic.mpeg.ResourceException;
import org.ixnelix.broadcast.dvb.tuner.DvbcTuningParameters;
import org.ixnelix.broadcast.dvb.tuner.TuningParameters;
import org.ixnelix.toolkit.channelscan.ChannelScanEngine;
import org.ixnelix.toolkit.channelscan.ChannelScanFailureEvent;
import org.ixnelix.toolkit.channelscan.ChannelScanFinishEvent;
import org.ixnelix.toolkit.channelscan.ChannelScanListener;
import org.ixnelix.toolkit.channelscan.ChannelScanNITSuccessEvent;
import org.ixnelix.toolkit.channelscan.ChannelScanSuccessEvent;

public class ChannelScanEngineImpl extends ChannelScanEngine
{
    /**
     * Filled by addChannelScanListener and emptied by release; null listeners are never added.
     */
    private Vector<ChannelScanListener> listenerVector = null;
    /**
     * True from a successful native start until cancel or setCountResultCall; while it is true,
     * further start requests do not reach native code.
     */
    private boolean scanning = false;
    private int scanType;
    /**
     * Holds the array from the last validated startScan, even when no new scan was started because
     * one was already running.
     */
    private DvbcTuningParameters tuningParams[] = null;
    /**
     * Passed to every native call; a negative id makes both start methods throw
     * IllegalArgumentException.
     */
    private int scanTunerId = 0;

    private static String TAG = null;

    static {
        // The native methods below bind against this library, so it must load before any instance
        // calls them.
        System.loadLibrary("ngbj_jni");
        TAG = "[ngbj][ChannelScanEngineImpl]";
    }

    public ChannelScanEngineImpl(int tunerId)
    {
        scanTunerId = tunerId;
        scanning = false;
        listenerVector = new Vector<ChannelScanListener>();
    }

    public native void startScanCall(int tunerId,int type, DvbcTuningParameters params[],int paramsLength);
    public native void startScanCallExt(int tunerId, DvbcTuningParameters params,int pid,int tableid);
    public static native void stopCall(int tunerId);
    public static native void stopCallExt(int tunerId);
    public static native int saveScanResultCall(int tunerId);
    public static native int saveServicesInfoCall(int tunerId, String jsonSIInfo);

    // Implementation of method in parent class ChannelScanEngine
    /**
     * startScan
     * @throws IllegalArgumentException the array 'params' is null or does not
     * fit the scan type (for a range-based scan params[0]'s frequency must be
     * less than params[1]'s frequency)
     */
    @Override
    public void startScan(int type, TuningParameters params[]) throws IllegalArgumentException, ResourceException
    {
        Log.i(TAG, "startScan() in, type = " + type);
        System.out.println("##################startScan################type="+type);
        boolean isValid = false;

        // Null params or a negative tuner id leave isValid false. For a ZONE scan, frequencies 100
        // and 200 pass, while 200 and 200 fail on the >= test.
        if (params != null && scanTunerId >= 0) {
            isValid = true;
            if (type == CHANNELSCAN_TYPE_MANUAL) {
            	//Scan by frequency: only params[0] exists;
            	if (params.length != 1) {
            		isValid = false;
            	}
            } else if (type == CHANNELSCAN_TYPE_NIT) {
            	//Scan by ts list: params[0..n] are exists;
            	if (params.length < 1) {
            		isValid = false;
            	}
            } else if (type == CHANNELSCAN_TYPE_ZONE) {
            	//Scan by frequency-range: params[0..1] are exists and frequency of params[0] < params[1];
            	if (params.length != 2 || !(params instanceof DvbcTuningParameters[])) {
            		isValid = false;
            	} else {
            		DvbcTuningParameters tmp[] = (DvbcTuningParameters[])params;

            		if (tmp[0].getFrequency() >= tmp[1].getFrequency()) {
            			isValid = false;
            		}
            	}
            } else {
            	// Any type other than MANUAL, NIT or ZONE is rejected here.
            	isValid = false;
            }
        }

        if (!isValid) {
            throw new IllegalArgumentException("illegal arguments when start channel scan!");
        }

        // For MANUAL and NIT the array type is not checked above, so an array that is not a
        // DvbcTuningParameters[] fails here with ClassCastException rather than
        // IllegalArgumentException.
        tuningParams = (DvbcTuningParameters[])params;

        // A start while scanning still validates and stores params, but returns without a native
        // call and without any log of being ignored.
        if (!scanning)
        {
        	System.out.println("##################new Thread(this).start();################");

            // Stored only when a scan starts: cancel() and release() choose the native stop call
            // from scanType.
            scanType = type;
            scanning = true;
            startScanCall(scanTunerId,scanType, tuningParams, tuningParams.length);
            System.out.println("##################startScanCall();end################");

        }
        Log.i(TAG, "startScan() in, out");

    }

    /**
     * Extended scan on a single transport stream with the given pid and table id.
     */
    @Override
    public void startScanExt(TuningParameters param, int pid, int tableid) throws IllegalArgumentException, ResourceException
    {
        Log.i(TAG, "startScanExt() type json  ");
        boolean isValid = false;

        if (param != null && scanTunerId >= 0) {
            isValid = true;
        }

        if (!isValid) {
            throw new IllegalArgumentException("illegal arguments when start channel scan!");
        }

        // A param that is not a DvbcTuningParameters throws ClassCastException here.
        DvbcTuningParameters tuningParams = (DvbcTuningParameters)param;

        if (!scanning)
        {
            // extended scan type
            scanType = CHANNELSCAN_TYPE_JSON;
            scanning = true;
            startScanCallExt(scanTunerId, tuningParams, pid, tableid);
        } else {
            Log.i(TAG, "startScanExt is still running");
        }

        Log.i(TAG, "startScanExt() in, out");

    }

    @Override
    public boolean saveScanResult()
    {
        Log.i(TAG, "saveScanResult() in");
        // The native call returns 0 on success; any other value maps to false.
        int result = saveScanResultCall(scanTunerId);

        if(result == 0)
        {
            Log.i(TAG, "saveScanResult() out, return true");
            return true;
        }
        else
        {
            Log.i(TAG, "saveScanResult() out, return false");
            return false;
        }
    }

    /**
    * Saves services info into native engine
    *
    * @param jsonSIInfo json formated string contains SI services info data
    * @return true if save successed.
    */
    @Override
    public boolean saveServicesInfo(String jsonSIInfo)
    {
        if(jsonSIInfo == null)
        {
            Log.i(TAG, "saveServicesInfo() param is null, return false");
            return false;
        }

        // Same convention as saveScanResultCall: 0 means saved, anything else means false.
        int result = saveServicesInfoCall(scanTunerId, jsonSIInfo);
        if(result == 0)
          return true;
        else
          return false;
    }

    /**
     * stop the scan operation
     */
    @Override
    public void cancel()
    {
        Log.i(TAG, "cancel() in");
        System.out.println("##################Enter public void cancel()################");
        // With no scan running, cancel makes no native call.
        if(scanning)
        {
            Log.i(TAG, "scanning == true, stopCall() in");
            // types MANUAL..ZONE are stopped by stopCall, the extended scan (JSON) by stopCallExt
            if (scanType >= CHANNELSCAN_TYPE_MANUAL && scanType <= CHANNELSCAN_TYPE_ZONE)
            {
                stopCall(scanTunerId);
            } else if (scanType == CHANNELSCAN_TYPE_JSON) {
                stopCallExt(scanTunerId);
            }
            // Cleared even when scanType matches neither branch and no stop call was made.
            scanning = false;
            System.out.println("#####################cacel end");
            Log.i(TAG, "scanning == true, stopCall() out");
        }
        System.out.println("##################After public void cancel()################");
        Log.i(TAG, "cancel() out");
    }

    /**
     * completely release the resource
     */
    @Override
    public void release()
    {
        Log.i(TAG, "release() in");
        System.out.println("##################Enter public void release()################");
        if(scanning)
        {
        	// cancel makes the stop call and clears scanning; the cleanup after it matches the
        	// else branch.
        	cancel();

        	listenerVector.clear();

        	// Drops this engine from THE_INSTANCES, inherited from ChannelScanEngine.
        	THE_INSTANCES.remove(this);
        }
        else
        {
			// A stop call is issued even with no scan running. Before any start, scanType is 0
			// (MANUAL), so stopCall is used.
			if (scanType >= CHANNELSCAN_TYPE_MANUAL && scanType <= CHANNELSCAN_TYPE_ZONE) {
				stopCall(scanTunerId);
			} else if (scanType == CHANNELSCAN_TYPE_JSON) {
				stopCallExt(scanTunerId);
			}

        	// After release, later callbacks reach no listener.
        	listenerVector.clear();

        	THE_INSTANCES.remove(this);
        }
        System.out.println("##################After public void release()################");
        Log.i(TAG, "release() out");
    }

    @Override
    public void addChannelScanListener(ChannelScanListener listener)
    {
        Log.i(TAG, "addChannelScanListener() in, listener = " + listener);
        if(listener != null)
        {
            // Duplicates are not checked, so a listener added twice receives each event twice.
            listenerVector.add(listener);
        }
        Log.i(TAG, "addChannelScanListener() out");
    }

    @Override
    public void removeChannelScanListener(ChannelScanListener listener)
    {
        Log.i(TAG, "removeChannelScanListener() in, listener == " + listener);
        if(listener != null)
        {
            // Vector.remove drops only the first matching entry, so a listener added twice stays
            // registered once.
            listenerVector.remove(listener);
        }
        Log.i(TAG, "removeChannelScanListener() out");
    }

    /**
     * serviceList must not be null, since its length is read for the log line; frequency is only
     * logged and is not put into the event.
     */
    public void setServiceResultCall(int frequency, SIIService[] serviceList)
    {
        Log.i(TAG, "setServiceResultCall() in, freq = " + frequency);
        System.out.println("##################setServiceResultCall()################services count:"+serviceList.length);
        ChannelScanSuccessEvent se = new ChannelScanSuccessEventImpl(this,serviceList);

        ChannelScanListener lis = null;
        for(int i= 0;i<listenerVector.size();i++)
        {
            lis = listenerVector.get(i);
            lis.processEvent(se);
        }
        Log.i(TAG, "setServiceResultCall() out");
    }
    public void setTSResultCall(SIITransportStream[] transportStreamList)
    {
        Log.i(TAG, "setTSResultCall() in");
        // A null list still produces an NIT event, built with an empty array, so listeners receive
        // an empty array rather than null.
        if(transportStreamList == null)
        {
            Log.i(TAG, "setTSResultCall() ts == null");
            System.out.println("##################setTSResultCall() ts==null################");

            Vector<SIITransportStream> ts_nit = new Vector<SIITransportStream>();

            ChannelScanNITSuccessEvent nse_nit = new ChannelScanNITSuccessEventImpl(this,ts_nit.toArray(new SIITransportStream[ts_nit.size()]));

            ChannelScanListener lis = null;
            for(int i= 0;i<listenerVector.size();i++)
            {
                lis = listenerVector.get(i);
                lis.processEvent(nse_nit);
            }
        }
        else
        {
            Log.i(TAG, "setTSResultCall() ts != null");
            System.out.println("##################setTSResultCall()################SITransportStream count:"+transportStreamList.length);
            ChannelScanNITSuccessEvent nitse = new ChannelScanNITSuccessEventImpl(this,transportStreamList);
            ChannelScanListener lis = null;
            for(int i= 0;i<listenerVector.size();i++)
            {
                lis = listenerVector.get(i);
                lis.processEvent(nitse);
            }
        }
        Log.i(TAG, "setTSResultCall() out");
    }
    public void setCountResultCall(int serviceNum, int tsNum)
    {
        Log.i(TAG, "setCountResultCall() in, serviceCount = " + serviceNum + " tsCount = " + tsNum);
        System.out.println("##################setCountResultCall()################ servicecount:"+serviceNum+" tscount:"+tsNum);

        // Note the argument order: the transport stream count comes before the service count.
        ChannelScanFinishEvent finishevent = new ChannelScanFinishEventImpl(this,tsNum,serviceNum);
        ChannelScanListener lis = null;
        for(int i= 0;i<listenerVector.size();i++)
        {
            lis = listenerVector.get(i);
            lis.processEvent(finishevent);
        }
        // The scan is finished
        scanning = false;
        System.out.println("ChannelScanEngine Implemention run exits.....");
        Log.i(TAG, "setCountResultCall() out");

    }
    public void setScanFailureReason(int reason)
    {
        Log.i(TAG, "setScanFailureReason() in, reason = " + reason);
        System.out.println("##################setScanFailureReason()################");

        // A failure does not clear scanning; it stays true until cancel or setCountResultCall.
        ChannelScanFailureEvent fe = new ChannelScanFailureEventImpl(this,reason);
        ChannelScanListener lis = null;
        for(int i= 0;i<listenerVector.size();i++)
        {
            lis = listenerVector.get(i);
            lis.processEvent(fe);
        }
        Log.i(TAG, "setScanFailureReason() out");
    }
}
