package org.ixnelix.dcas.services;

import org.ixnelix.dcas.services.ICADescriptor;
import org.ixnelix.dcas.services.IDescramblerContext;

/** One service component to descramble. */
interface ICAServiceComponentInfoImpl {
    IDescramblerContext getDescramblerContext();
    ICADescriptor getCADescriptor();
    int[] getComponentStreamPIDs();
    int[] getComponentStreamTypes();
    int[] getServiceIdentifiers();
    int[] getStreamPath();
    int getTunerId();
}
