/*
 * Finds DVB transport streams across the tuners that the TunerManager singleton reports.
 * getTransportStreams checks the locator's type, walks each tuner's accessible streams and keeps
 * those whose ids match. listTransportStreams turns each accessible stream into a network-bound
 * locator. Both return null when the manager gives no tuner array, and an empty array when there
 * is none to report.
 */
package org.ixnelix.broadcast.dvb.tuner;

import java.util.Vector;

import org.davic.mpeg.TransportStream;
import org.davic.mpeg.dvb.DvbTransportStream;
import org.davic.net.InvalidLocatorException;
import org.davic.net.Locator;
import org.davic.net.dvb.DvbLocator;
import org.davic.net.dvb.DvbNetworkBoundLocator;

public class StreamTable
{
    /**
     * Throws IncorrectLocatorException for a null locator or for one that is neither kind of
     * DvbLocator.
     */
    static public TransportStream[] getTransportStreams(Locator locator) throws TunerException
    {
        TransportStream[] ret = null;
        DvbLocator dvbLoc = null;
        DvbNetworkBoundLocator dvbBoundLoc = null;

        // Check Null
        if (locator == null)
        {
            throw new IncorrectLocatorException();
        }

        // Check Authorized locator type
        if(locator instanceof DvbNetworkBoundLocator)
        {
            // The network-bound test comes first because DvbNetworkBoundLocator is a subclass of
            // DvbLocator; reversed, a bound locator would take the plain branch and lose its
            // network id check.
            dvbBoundLoc = (DvbNetworkBoundLocator)locator;
        }
        else if(locator instanceof DvbLocator)
        {
            dvbLoc = (DvbLocator)locator;
        }
        else
        {
            throw new IncorrectLocatorException();
        }

        Tuner[] nwifs = TunerManager.getInstance().getNetworkInterfaces();
        if(nwifs != null)
        {
            Vector<DvbTransportStream>  theStreams = new Vector<DvbTransportStream>();
            for (int i=0; i<nwifs.length ; i++)
            {
                TransportStream[] streams = nwifs[i].listAccessibleTransportStreams();
                if (streams != null)
                {
                    for (int j=0; j<streams.length; j++)
                    {
                        // The cast means a tuner listing any other TransportStream kind ends the
                        // call with ClassCastException.
                        DvbTransportStream dvbTs = (DvbTransportStream)streams[j];

                        // Filter by locator
                        if (locator instanceof DvbNetworkBoundLocator)
                        {
                            // Example: a locator with original network id 1, transport stream id 2
                            // and network id 3 keeps a stream carrying those three ids, but drops
                            // one with network id 4 even though the first two match.
                            if (dvbTs.getOriginalNetworkId() == dvbBoundLoc.getOriginalNetworkId() &&
                                dvbTs.getTransportStreamId() == dvbBoundLoc.getTransportStreamId() &&
                                dvbTs.getNetworkId() == dvbBoundLoc.getNetworkId())
                            {
                                theStreams.add(dvbTs);
                            }
                        }
                        else if (locator instanceof DvbLocator)
                        {
                            // Network id is not compared here, and there is no merging, so a
                            // stream seen by two tuners is added twice.
                            if(dvbTs.getOriginalNetworkId() == dvbLoc.getOriginalNetworkId() &&
                                dvbTs.getTransportStreamId() == dvbLoc.getTransportStreamId())
                            {
                                theStreams.add(dvbTs);
                            }
                        }
                    }
                }
            }

            // Copy All transport streams
            ret = theStreams.toArray(new DvbTransportStream[0]);
        }
        // Null only when there is no tuner array; otherwise the array may be empty but is never
        // null.
        return ret;
    }

    /**
     * Builds each locator from the stream's original network id, transport stream id and network
     * id, without merging duplicates found on several tuners.
     */
    static public Locator[] listTransportStreams()
    {
        Locator[] ret = null;
        Tuner[] nwifs = TunerManager.getInstance().getNetworkInterfaces();

        if(nwifs != null)
        {
            Vector<DvbNetworkBoundLocator> locators = new Vector<DvbNetworkBoundLocator>();
            for (int i=0; i<nwifs.length ; i++)
            {
                TransportStream[] streams = nwifs[i].listAccessibleTransportStreams();
                if (streams != null)
                {
                    for (int j=0; j<streams.length; j++)
                    {
                        DvbTransportStream dvbTs = (DvbTransportStream)streams[j];
                        // A stream whose ids either locator constructor rejects with
                        // InvalidLocatorException is skipped, so the result can be shorter than
                        // the number of streams seen.
                        try
                        {
                            DvbNetworkBoundLocator loc = new DvbNetworkBoundLocator(new DvbLocator(dvbTs.getOriginalNetworkId(),
                                dvbTs.getTransportStreamId()), dvbTs.getNetworkId());
                            locators.add(loc);
                        }
                        catch(InvalidLocatorException e)
                        {
                            // Ignore it.
                        }
                    }
                }
            }
            ret = locators.toArray(new DvbNetworkBoundLocator[0]);
        }
        return ret;
    }
}
