/*
 * Wraps the native tuner library for TunerImpl and TunerManagerImpl, translating between Java
 * tuning-parameter classes and flat native calls. Loading the class loads the ngbj_jni library,
 * and every native method depends on that step. tune and getCurrentTunningParam both pick a native
 * call by parameter kind: tune by the class of its argument, getCurrentTunningParam by the
 * delivery type the native layer reports. The status codes and TUNER_NO_SUPPORT are the values
 * TunerImpl tests while tuning.
 */
package impl.ngb.broadcast.dvb.tuner;

import org.ixnelix.broadcast.dvb.tuner.AbsssTuningParameters;
import org.ixnelix.broadcast.dvb.tuner.DeliverySystemType;
import org.ixnelix.broadcast.dvb.tuner.DtmbTuningParameters;
import org.ixnelix.broadcast.dvb.tuner.DvbcTuningParameters;
import org.ixnelix.broadcast.dvb.tuner.TuningParameterNotFoundException;
import org.ixnelix.broadcast.dvb.tuner.TuningParameters;

/**
 * Provides the encapsulation of native method.
 * 
 */
public class TuningUtils{

    private static final String TAG = "[ngbj][TuningUtils]";
    static {
        // If the library cannot be loaded, class initialisation fails and later uses of this class
        // fail as well.
        System.loadLibrary("ngbj_jni");
    }
    
    /**
     * Values of native_getTunerStatus; TunerImpl's polling thread finishes on LOCK, or after a
     * bounded wait that follows UNLOCK.
     */
    public static final int TUNER_LOCK = 0;
    public static final int TUNER_UNLOCK = 1;
    public static final int TUNER_TUNING = 2;
    
    /**
     * Returned by tune for an unrecognised parameter class and by getDeliverySystemType for an
     * unknown native code; TunerImpl turns the first case into IllegalArgumentException.
     */
    public static final int TUNER_NO_SUPPORT = 0xFF;

    public static int tune(int tunerId, TuningParameters tuningParameters) {
        // Stays TUNER_NO_SUPPORT when no branch matches, including null, since instanceof is false
        // for null.
        int ret = TUNER_NO_SUPPORT;
        if (tuningParameters instanceof DvbcTuningParameters) {
            DvbcTuningParameters dvbcTuningParameters = (DvbcTuningParameters) tuningParameters;

            // call native function
            ret = native_cableTune(tunerId, dvbcTuningParameters.getFrequency(),
                                        dvbcTuningParameters.getModulation(),
                                        dvbcTuningParameters.getSymbolRate());
        } else if (tuningParameters instanceof AbsssTuningParameters) {
            // Here symbol rate comes before polarization, while the cable call puts modulation
            // before symbol rate; each argument order has to match its native signature.
            AbsssTuningParameters absssTuningParameters = (AbsssTuningParameters) tuningParameters;

            // call native function
            ret = native_absssTune(tunerId, absssTuningParameters.getFrequency(),
                                    absssTuningParameters.getSymbolRate(),
                                    absssTuningParameters.getPolarization());
        } else if (tuningParameters instanceof DtmbTuningParameters) {
            DtmbTuningParameters dtmbTuningParameters = (DtmbTuningParameters) tuningParameters;

            // call native function
            ret= native_dtmbTune( tunerId,dtmbTuningParameters.getFrequency(),
                    dtmbTuningParameters.getModulation(),
                    dtmbTuningParameters.getBandWidth());
        }
        
        // Otherwise the native result passes through unchanged, and TunerImpl treats 0 as a
        // started tune and any other value as a failed one.
        return ret;
    }

    public static int getSignalIntensity(int tunerId) {
        // call native function
        return native_getSignalIntensity(tunerId);
    }

    public static int getSignalQuality(int tunerId) {
        // call native function
        return native_getSignalQuality(tunerId);
    }

    /**
     * TunerManagerImpl treats a null or empty result as no tuners.
     */
    public static int[] getAllTuners() {
        return native_getAllTuners();
    }
    
    /**
     * Codes from native_getDeliverySystemType, mapped to the public DeliverySystemType constants
     * below; for example native 1 becomes CABLE_DELIVERY_SYSTEM.
     */
    private static final int NATIVE_SATELLITE_DELIVERY_SYSTEM = 0;
    private static final int NATIVE_CABLE_DELIVERY_SYSTEM = 1;
    private static final int NATIVE_TERRESTRIAL_DELIVERY_SYSTEM = 2;
    public static int getDeliverySystemType(int tunerId){
        int type = TUNER_NO_SUPPORT;
        int ret = native_getDeliverySystemType(tunerId);
        switch (ret) {
            case NATIVE_SATELLITE_DELIVERY_SYSTEM:
                type = DeliverySystemType.SATELLITE_DELIVERY_SYSTEM;
                break;
            case NATIVE_CABLE_DELIVERY_SYSTEM:
                type = DeliverySystemType.CABLE_DELIVERY_SYSTEM;
                break;
            case NATIVE_TERRESTRIAL_DELIVERY_SYSTEM:
                type = DeliverySystemType.TERRESTRIAL_DELIVERY_SYSTEM;
                break;
            // Any other code, including a negative one, becomes TUNER_NO_SUPPORT.
            default:
                type =  TUNER_NO_SUPPORT;
                break;
        }
        
        return type;
    }
    
    /**
     * Raw native status, which TunerImpl compares with TUNER_LOCK and TUNER_UNLOCK.
     */
    public static int getTunerStatus(int tunerId) {
        return native_getTunerStatus(tunerId);
    }

    /**
     * Creates an empty parameter object of the kind matching the tuner's delivery type and lets
     * native code fill it. For example, a cable tuner gets a DvbcTuningParameters passed to
     * native_getCableParameter, and that object is returned if the call gives 0.
     */
    public static TuningParameters getCurrentTunningParam(int tunerId) throws TuningParameterNotFoundException {
        TuningParameters tuningParam = null;
        int ret = TUNER_NO_SUPPORT;
        
        int type = getDeliverySystemType(tunerId);
        switch (type) {
            case DeliverySystemType.SATELLITE_DELIVERY_SYSTEM:
                AbsssTuningParameters absTuningParameter = new AbsssTuningParameters();
                ret = native_getAbsssParameter(tunerId, absTuningParameter);
                tuningParam = absTuningParameter;
                break;
            case DeliverySystemType.CABLE_DELIVERY_SYSTEM:
                DvbcTuningParameters cableTuningParameter = new DvbcTuningParameters();
                ret = native_getCableParameter(tunerId, cableTuningParameter);
                tuningParam = cableTuningParameter;
                break;
            case DeliverySystemType.TERRESTRIAL_DELIVERY_SYSTEM:
                DtmbTuningParameters dtmbTuningParameter = new DtmbTuningParameters();
                ret = native_getDtmbParameter(tunerId,dtmbTuningParameter);
                tuningParam = dtmbTuningParameter;
                break;
            default:
                // An unrecognised delivery type gets no parameter object and raises instead.
                throw new TuningParameterNotFoundException("UNKNOWN_DELIVERY_SYSTEM!");
        }

        // Any nonzero native result discards the object, even if it was partly filled.
        if (0 != ret) {
            throw new TuningParameterNotFoundException("GET TuningParameter Error !");
        }

        return tuningParam;
    }

    /**
     * Native entry points in ngbj_jni; each takes a tuner id from getAllTuners, and the three
     * parameter getters fill the object passed to them.
     */
    private native static int[] native_getAllTuners();
    private native static int native_getDeliverySystemType(int tunerId);
    private native static int native_getCableParameter(int tunerId,DvbcTuningParameters tuningParam);
    private native static int native_getAbsssParameter(int tunerId,AbsssTuningParameters tuningParam);
    private native static int native_getDtmbParameter(int tunerId,DtmbTuningParameters tuningParam);
    private native static int native_tuneStream(int tunerId,int freq,int pos);
    private native static int native_cableTune(int tunerId,int freq,int mod,int srate);
    private native static int native_absssTune(int tunerId,int freq,int srate,int pos);
    private native static int native_dtmbTune(int tunerId,int freq, int modulation, int bandWidth);
    private native static int native_getSignalIntensity(int tunerId);
    private native static int native_getSignalQuality(int tunerId);
    private native static int native_getTunerStatus(int tunerId);
}
