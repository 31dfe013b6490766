/*
 * Stand-in for the box's native server "DCAS.UtilsService": transaction 1 answers status 0 and the
 * security chip's 8-byte public id, one int a byte, the id the chip's natives report.
 */
package sim;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public final class UtilsServer extends Binder {
    public UtilsServer() {
        attachInterface(null, "DCAS.UtilsService");
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        reply.writeInt(0);
        for (byte b : ShadowChipControllerService.nGetPublicId()) {
            reply.writeInt(b & 0xFF);
        }
        return true;
    }
}
