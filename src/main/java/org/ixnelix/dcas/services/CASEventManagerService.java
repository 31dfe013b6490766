/*
 * Keeps a registry of remote listener binders and hands out listener indexes. The registry is one
 * list, and every method that touches it locks on the list itself. addListener skips any listener
 * whose reported index is already present. removeListener drops the first entry with a matching
 * index. getCASEventListenerInfos prunes binders that fail a ping and returns the list object
 * itself. generateIndex draws from a static counter, so every instance shares one sequence.
 */
package org.ixnelix.dcas.services;

import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class  CASEventManagerService
        extends ICASEventManagerService.Stub
{
    private String TAG = CASEventManagerService.class.getName();
    /**
     * Stores raw binders rather than proxies, so each lookup wraps them again with asInterface to
     * ask for the index.
     */
    private List<IBinder> listeners = new ArrayList<IBinder>();
    /**
     * Static, so indexes stay unique across all instances of this service within the process.
     */
    private static final AtomicInteger INDEX = new AtomicInteger();

    /**
     * Registers a listener unless one with the same index is already present;
     * dead listeners found on the way are dropped.
     */
    @Override
    public void addListener(ICASEventListenerInfo aListener) throws RemoteException
    {
        Log.d(TAG, "addCASEventListener in service");
        synchronized (listeners)
        {
            for(int i= 0 ; i<listeners.size(); i++)
            {
                try
                {
                    // Entries with another index are skipped; a match means the listener is
                    // already registered, so the method returns without adding a second copy.
                    if(ICASEventListenerInfo.Stub.asInterface(listeners.get(i)).getIndex() != aListener.getIndex())
                    {
                        continue;
                    }
                    return ;
                }
                catch(DeadObjectException e)
                {
                    e.printStackTrace();
                    // A binder whose process has died throws DeadObjectException and is pruned
                    // here, even though it is not the one being added.
                    listeners.remove(i);
                    // Removing shifts the next element into slot i, so the loop steps back to
                    // avoid skipping it.
                    i--;
                }
            }
            
            listeners.add(aListener.asBinder()); 
            Log.d(TAG, "addCASEventListener listeners.size() :" + listeners.size());
        }
    }
    
    @Override
    public void removeListener(ICASEventListenerInfo aListener) throws RemoteException
    {
        Log.d(TAG, "removeListener enter ");
        synchronized (listeners)
        {
            Log.d(TAG, "removeListener  ------1 ");
            for(int i= 0 ; i<listeners.size(); i++)
            {
                Log.d(TAG, "removeListener......2");
                try
                {
                    // Only the first matching entry is removed; addListener keeps indexes
                    // distinct, so one match is expected.
                    if(ICASEventListenerInfo.Stub.asInterface(listeners.get(i)).getIndex() == aListener.getIndex())
                    {
                        listeners.remove(i);
                        Log.d(TAG, "removeListener......3");
                        return ;
                    }
                }
                catch(DeadObjectException e)
                {
                    Log.d(TAG, "removeListener......4");
                    e.printStackTrace();
                    listeners.remove(i);
                    i--;
                }
            }
        }
    }
    
    /**
     * Drops listeners whose binder no longer answers a ping and returns the rest.
     */
    @Override
    public List<IBinder> getCASEventListenerInfos() throws RemoteException
    {
        synchronized (listeners)
        {
            Log.d(TAG, "getCASEventListenerInfos enter listeners.size() :" + listeners.size());
            if(listeners != null)
            {
                // Walking from the end lets entries be removed without adjusting the loop index.
                for(int i=listeners.size() -1; i>=0; i--)
                {
                    IBinder binder = listeners.get(i);
                    if(!binder.pingBinder())
                    {
                        listeners.remove(i);
                        Log.d(TAG, "getCASEventListenerInfos i :" + i);
                    }
                    Log.d(TAG, "getCASEventListenerInfos listeners.size() :" + listeners.size());
                }
            }
            return listeners;
        }
    }
    
    @Override
    public int generateIndex() throws RemoteException
    {
        // Atomic, so concurrent callers get distinct indexes: the first gets 0, then 1, 2 and so on.
        return INDEX.getAndIncrement();
    }
}
