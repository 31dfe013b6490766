/*
 * Publishes the stand-ins of the box's native servers under the names the project looks them up
 * by, as the box's init does before Android's system server starts.
 */
package sim;

import android.os.ServiceManager;

public final class Servers {
    private Servers() {
    }

    /** Publishes every stand-in server. */
    public static void publishAll() {
        ServiceManager.addService("DCAS.ModuleService", CaServer.get());
        NetworkManagement.publish();
        ServiceManager.addService("tvos.iot", new IotServer());
        ServiceManager.addService("tvos.payment", new PaymentServer());
    }
}
