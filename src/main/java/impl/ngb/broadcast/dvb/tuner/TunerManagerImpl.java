/*
 * Builds the process-wide tuner list: the single instance is created on the first getInstance
 * call, and its construction adds one TunerImpl to the inherited vTunerInterfaces for each id the
 * native layer reports.
 */
package impl.ngb.broadcast.dvb.tuner;

import android.util.Log;

import org.ixnelix.broadcast.dvb.tuner.TunerManager;

/**
 * Tuner manager implementation.
 *
 */
public class TunerManagerImpl extends TunerManager {
    private static TunerManagerImpl manager=null;
    private static final String TAG = "[ngbj][TunerManagerImpl]" ;
    private TunerManagerImpl() {
        init();
    }
    
    public static TunerManagerImpl getInstance(){
        if(manager == null){
            manager = new TunerManagerImpl();
        }
        return manager;
    }
    
    private void init() {
        int[] IDs = TuningUtils.getAllTuners();
        // If the inherited list is absent nothing is added and the manager offers no tuners.
        if (vTunerInterfaces == null) {
            Log.d(TAG,"Maybe no memory!!!");
            return;
        }
        
        // A null or empty id array also leaves the list without tuners.
        if(IDs != null && IDs.length > 0) {
            for (int inx=0; inx < IDs.length; inx++) {
                vTunerInterfaces.add(new TunerImpl(IDs[inx]));
            }
        }
    }
}
