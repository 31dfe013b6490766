/*
 * Drives one hardware tuner, named by a native id, through an asynchronous tune and reports
 * progress to registered listeners. tune calls startTuning, which sends listeners a
 * TunerTuningEvent, waits briefly for earlier tunes to end, issues the native tune through
 * TuningUtils and starts a TuningThread that polls the tuner status. That thread ends the tune by
 * calling tuneFinished with SUCCEEDED or FAILED, which clears isTuning and sends a
 * TunerTuningOverEvent. The isTuning flag and the mTuningThreadCnt counter are shared between the
 * caller's thread and the polling threads, and getCurrentTransportStream returns null while a tune
 * is under way.
 */
package impl.ngb.broadcast.dvb.tuner;

import android.util.Log;

import impl.davic.mpeg.dvb.SiUtils;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.davic.mpeg.TransportStream;
import org.davic.mpeg.dvb.DvbTransportStream;
import org.ixnelix.broadcast.dvb.tuner.Tuner;
import org.ixnelix.broadcast.dvb.tuner.TunerException;
import org.ixnelix.broadcast.dvb.tuner.TunerTuningEvent;
import org.ixnelix.broadcast.dvb.tuner.TunerTuningOverEvent;
import org.ixnelix.broadcast.dvb.tuner.TuningListener;
import org.ixnelix.broadcast.dvb.tuner.TuningParameterNotFoundException;
import org.ixnelix.broadcast.dvb.tuner.TuningParameters;

public class TunerImpl implements Tuner {
    /**
     * Listeners in registration order; both events are delivered by walking this vector by index.
     */
    private Vector<TuningListener> vecTuningListeners = null;
    /**
     * Passed to every TuningUtils and SiUtils call, so each instance speaks only for its own
     * native tuner.
     */
    private int tunerId = -1;
    private int deliverySystemType;
    //current transport stream
    protected DvbTransportStream currentTransportStream = null;
    private boolean isTuning = false;
    
    private static final String TAG = "[ngbj][Tuner]" ;
    
    /**
     * Instances are built by TunerManagerImpl, one per id that TuningUtils.getAllTuners reports.
     */
    protected TunerImpl(int ID){
        this.tunerId = ID;
        vecTuningListeners = new Vector<TuningListener>();
    }
    
    /*
     * (non-Javadoc)
     * @see org.ixnelix.broadcast.dvb.tuner.Tuner#tune(org.ixnelix.broadcast.dvb.tuner.TuningParameters)
     */
    public int tune(TuningParameters tuningParameters) throws IllegalArgumentException, TunerException{

        // startTuning takes every parameter type, because TuningUtils.tune picks the native call by
        // class. Listeners get TunerTuningEvent before the unsupported-type check below.
        int ret = startTuning(this.tunerId, tuningParameters);
        if (ret == TuningUtils.TUNER_NO_SUPPORT) {
           // No TuningThread runs for an unsupported type, so the tune begun above ends here.
           isTuning = false;
           // startTuning raised the counter before the native call; without this decrement the
           // next tune would wait its full two seconds for a thread that was never started.
           mTuningThreadCnt.decrementAndGet();
           throw new IllegalArgumentException("The type of TuningParameters is invalid!");
        }
        
        return ret;
    }

    /*
     * (non-Javadoc)
     * @see org.ixnelix.broadcast.dvb.tuner.Tuner#getCurrentTunningParam()
     */
    public TuningParameters getCurrentTunningParam()
            throws TuningParameterNotFoundException {
        // Reads the parameters back from the native layer and throws
        // TuningParameterNotFoundException when the delivery type is unknown or the native read
        // fails.
        return TuningUtils.getCurrentTunningParam(tunerId);
    }

    /*
     * (non-Javadoc)
     * @see org.ixnelix.broadcast.dvb.tuner.Tuner#getSignalIntensity()
     */
    public int getSignalIntensity() {
        return TuningUtils.getSignalIntensity(this.tunerId);
    }

    /*
     * (non-Javadoc)
     * @see org.ixnelix.broadcast.dvb.tuner.Tuner#getSignalQuality()
     */
    public int getSignalQuality() {
        return TuningUtils.getSignalQuality(this.tunerId);  
    }

    /*
     * (non-Javadoc)
     * @see org.ixnelix.broadcast.dvb.tuner.Tuner#addNetworkInterfaceListener(org.ixnelix.broadcast.dvb.tuner.TuningListener)
     */
    public void addNetworkInterfaceListener(TuningListener paramTunerListener) {
        // Null is ignored and a listener already present is not added again, so each listener gets
        // one copy of every event.
        if (paramTunerListener != null)
            if (!vecTuningListeners.contains(paramTunerListener))
                vecTuningListeners.add(paramTunerListener);
    }

    /*
     * (non-Javadoc)
     * @see org.ixnelix.broadcast.dvb.tuner.Tuner#removeNetworkInterfaceListener(org.ixnelix.broadcast.dvb.tuner.TuningListener)
     */
    public void removeNetworkInterfaceListener(TuningListener paramTunerListener) {
        // Removing null or a listener that was never added changes nothing.
        if (paramTunerListener != null)
            vecTuningListeners.remove(paramTunerListener);
    }

    /*
     * (non-Javadoc)
     * @see org.ixnelix.broadcast.dvb.tuner.Tuner#getCurrentTransportStream()
     */
    public TransportStream getCurrentTransportStream() {
        // Between tuneStarted and tuneFinished the stream is not settled, so null is returned;
        // afterwards each call reads it again from SI data and caches it in
        // currentTransportStream.
        if(this.isTuning)
            return null;
        this.currentTransportStream = SiUtils.getCurrentTransportStream(this.tunerId);
        return this.currentTransportStream;
    }

    /*
     * (non-Javadoc)
     * @see org.ixnelix.broadcast.dvb.tuner.Tuner#getDeliverySystemType()
     */
    public int getDeliverySystemType() {
        // Gives a DeliverySystemType constant, or TUNER_NO_SUPPORT for a native code TuningUtils
        // does not recognise.
        return TuningUtils.getDeliverySystemType(this.tunerId);
    }
    
    // number of tuning threads still running
    private final AtomicInteger mTuningThreadCnt = new AtomicInteger();

    /**
     * Listeners are told first, then the call waits at most 20 × 100 ms, about two seconds, for
     * earlier TuningThreads to finish, and goes on even if one is still polling. The counter is
     * raised before the native tune so the new thread counts from the start. A TuningThread starts
     * for every result except TUNER_NO_SUPPORT, and reports FAILED at once when the native tune
     * returned nonzero.
     */
    private int startTuning(int tunerId, TuningParameters tuningParameters){
        tuneStarted();

        int iWaitCnt = 0;//avoid to sleep for long time
        while (mTuningThreadCnt.get() > 0 && iWaitCnt < 20) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            iWaitCnt++;
        }

        mTuningThreadCnt.incrementAndGet();

        int ret = TuningUtils.tune(tunerId, tuningParameters);
        
        if (ret != TuningUtils.TUNER_NO_SUPPORT) {
            // The status right after the tune is handed to the thread, which only writes it to the
            // log.
            int status = TuningUtils.getTunerStatus(tunerId);
            new TuningThread(tunerId, status, ret == 0).start();
        }
        
        return ret;
    }
    
    /**
     * Runs on the caller's thread, so listeners receive the TunerTuningEvent before tune returns.
     */
    private void tuneStarted(){
            
        isTuning = true;
        TunerTuningEvent event = new TunerTuningEvent(this);
        for (int i = 0; i < vecTuningListeners.size(); i++) {
            vecTuningListeners.get(i).receiveNIEvent(event);
        }
    }
    
    /**
     * ret is SUCCEEDED when the tuner locked and FAILED when the tune failed.
     */
    private void tuneFinished(int ret){
        // Called from the TuningThread, so listeners receive TunerTuningOverEvent on that thread
        // rather than on the one that called tune.
        isTuning = false;
        TunerTuningOverEvent event = new TunerTuningOverEvent(this,ret);
        for(int i = 0;i<vecTuningListeners.size();i++){
            vecTuningListeners.get(i).receiveNIEvent(event);
        }
    }
    
    // polls the tuner status until it locks or gives up, then notifies listeners
    class TuningThread extends Thread {
        private int tunerId = 0;
        private int oldStatus;
        /**
         * Used only to log the time elapsed since the thread was created.
         */
        private long startTime;
        /**
         * True only when the native tune returned 0.
         */
        private boolean isStartSuccess;
        
        public TuningThread(int id, int oldStatus, boolean isStartSuccess) {
            this.tunerId = id;
            this.oldStatus = oldStatus;
            this.startTime = System.currentTimeMillis();
            this.isStartSuccess = isStartSuccess;
            Log.d(TAG, "new TuningThread tunerId="+id+", oldStatus="+oldStatus+", startTime="+this.startTime+" , isStartSuccess="+isStartSuccess);
        }

        @Override
        public void run() {
        	Log.d(TAG, "run tun start isStartSuccess="+isStartSuccess+", mTuningThreadCnt="+mTuningThreadCnt);
            // A nonzero native result means there is nothing to poll, so the tune ends as FAILED
            // straight away.
            if (!isStartSuccess) {
                mTuningThreadCnt.decrementAndGet();
                Log.d(TAG, "run tun fail 1-1 isStartSuccess="+isStartSuccess);

                tuneFinished(TunerTuningOverEvent.FAILED);
                return;
            }

            long eTime = 0;
            // Polls every 50 ms: TUNER_LOCK ends as SUCCEEDED, TUNER_UNLOCK starts a bounded wait,
            // and any other status, such as TUNER_TUNING, keeps this loop polling until one of
            // those two appears.
            while (true) {
                eTime = System.currentTimeMillis();

                int st = TuningUtils.getTunerStatus(tunerId);
                long dTime = eTime - this.startTime;
                Log.d(TAG, "run tun status="+st+", dt="+dTime);

                if (st == TuningUtils.TUNER_LOCK) {
                    tuneFinished(TunerTuningOverEvent.SUCCEEDED);
                    Log.d(TAG, "run tun success 1-2 mTuningThreadCnt=" + mTuningThreadCnt);
                    mTuningThreadCnt.decrementAndGet();
                    break;
                } else if (st == TuningUtils.TUNER_UNLOCK) {
                    Log.d(TAG, "run tun 1-3 status="+st+", mTuningThreadCnt="+mTuningThreadCnt);
                    int iWaitCnt = 0;
                    // After the first UNLOCK the tuner gets 25 more reads 100 ms apart, about 2.5
                    // s, to lock; for example a lock seen on the fourth read (iWaitCnt 3) reports
                    // SUCCEEDED after roughly 300 ms.
                    while (iWaitCnt < 25) {
                        int status = TuningUtils.getTunerStatus(tunerId);
                        if (status == TuningUtils.TUNER_LOCK) {
                            tuneFinished(TunerTuningOverEvent.SUCCEEDED);
                            mTuningThreadCnt.decrementAndGet();
                            Log.d(TAG, "run tun success 1-4 mTuningThreadCnt=" + mTuningThreadCnt + ", iWaitCnt="+iWaitCnt);
                           return;
                        }
                        iWaitCnt++;
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Every exit from run lowers the counter exactly once, which lets the wait in
                    // a later startTuning end.
                    mTuningThreadCnt.decrementAndGet();
                    Log.d(TAG, "run tun 1-5 mTuningThreadCnt="+mTuningThreadCnt);
                    tuneFinished(TunerTuningOverEvent.FAILED);
                    break;
                }

                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public int getTunerId(){
        return this.tunerId;
    }

    @Override
    public TransportStream[] listAccessibleTransportStreams() {
        // SiUtils builds the list from SI data for this tuner id.
        return SiUtils.getAllTransportStreams(this.tunerId);
    }
}
