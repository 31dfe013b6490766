/*
 * Stand-in for the box's payment service `tvos.payment` (billing). It hands a payment to the
 * sender's pay dialog (PaymentCoreCallBack) and a pay result to the PaymentCallBack the package
 * set. It answers unpaid: it never reports a payment by itself; only a result sent through
 * PM_sendPayResult (as the pay page does) reaches an app.
 */
package sim;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.telledex.payment.IPaymentCallBack;
import org.telledex.payment.IPaymentService;
import org.telledex.payment.core.IPaymentCoreCallBack;

public class PaymentServer extends Binder {
    private final Map<String, IBinder> callbacks = new ConcurrentHashMap<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case IPaymentService.PAYMENT_SENDPAY: {
                data.enforceInterface(IPaymentService.DESCRIPTOR);
                String pkg = data.readString();
                List<String> rows = readRows(data);
                IBinder core = data.readStrongBinder();
                rows.add("{\"pkgid\":" + JSONObject.quote(pkg) + "}");
                // The server calls the app back from a thread of its own while the caller waits,
                // so the callback reaches one of the app's binder threads, not the caller's.
                int[] result = {-1};
                if (core != null) {
                    Thread callback = new Thread(() -> result[0] = call(core,
                            IPaymentCoreCallBack.PAYMENT_CORE_ONSPAYMENTINFOGOT, IPaymentCoreCallBack.DESCRIPTOR, pkg, rows));
                    callback.start();
                    try {
                        callback.join();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                reply.writeNoException();
                reply.writeInt(result[0]);
                return true;
            }
            case IPaymentService.PAYMENT_SETSENDPAYCB: {
                data.enforceInterface(IPaymentService.DESCRIPTOR);
                String pkg = data.readString();
                IBinder cb = data.readStrongBinder();
                if (pkg != null && cb != null) {
                    callbacks.put(pkg, cb);
                }
                reply.writeNoException();
                reply.writeInt(pkg != null && cb != null ? 0 : -1);
                return true;
            }
            case IPaymentService.PAYMENT_SENDPAYRESULT: {
                data.enforceInterface(IPaymentService.DESCRIPTOR);
                String pkg = data.readString();
                List<String> rows = readRows(data);
                IBinder cb = pkg == null ? null : callbacks.get(pkg);
                int result = cb == null ? -1
                        : call(cb, IPaymentCallBack.PAYMENT_ONSENDPAYRESULT, IPaymentCallBack.DESCRIPTOR, null, rows);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static List<String> readRows(Parcel data) {
        int n = data.readInt();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            rows.add(data.readString());
        }
        return rows;
    }

    /** Sends the rows (after the package, if any) to a callback binder; its int answer, or -1. */
    private static int call(IBinder target, int code, String token, String pkg, List<String> rows) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(token);
            if (pkg != null) {
                data.writeString(pkg);
            }
            data.writeInt(rows.size());
            for (String row : rows) {
                data.writeString(row);
            }
            target.transact(code, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } catch (RemoteException | RuntimeException e) {
            return -1;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
