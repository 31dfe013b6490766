package org.ixnelix.dcas.services;

import org.ixnelix.dcas.services.ICASSessionImpl;

/** A registered CA module, as the CA server drives it. */
interface ICASModuleInfo {
    void startDescrambling(ICASSessionImpl session, in List<IBinder> casci);
    void updateDescrambling(ICASSessionImpl casSession, in List<IBinder> casci);
    void stopDescrambling(ICASSessionImpl casSession, in List<IBinder> casci);
    int getCasId();
    int getPriority();
    int getOperatorId();
    byte[] getServiceEntitles(int tvsID);
    int[] getACList(int tvsID);
    byte[] getChipID();
    byte[] getSTBID();
    String getCAVersion();
    int setCAInfo(int cmdId, in byte[] data);
    String getCAInfo(int cmdId, String data);
}
