package org.ixnelix.broadcast.dvb.tuner;

import impl.ngb.broadcast.dvb.tuner.TunerManagerImpl;

import java.util.Vector;

import org.davic.net.tuning.NetworkInterfaceManager;

public class TunerManager extends NetworkInterfaceManager
{
    
    /**
     * Protected so only subclasses can create it. getInstance returns the TunerManagerImpl
     * instance.
     */
    protected TunerManager ()
    {
            vTunerInterfaces = new Vector<Tuner>();
    }
    
    /**
    * Return the unique instance of TunerManager
    * @see TunerManager
    * @return TunerManager instance
    */
    static public TunerManager getInstance()
    {
            return TunerManagerImpl.getInstance();
    }    


    /**
     * Get the Tuners.
     */
    public Tuner[] getNetworkInterfaces()
    {
        // The constructor always sets the vector, so null arises only if a subclass clears it.
        if (vTunerInterfaces == null)
        {
            return null;
        }
        
        // Returns a new array, so changing it does not change the held tuner list.
        return vTunerInterfaces.toArray(new Tuner[0]);
    }

    /**
     * Vector of Tuners held by this manager
     */
    protected Vector<Tuner> vTunerInterfaces = null;

}
