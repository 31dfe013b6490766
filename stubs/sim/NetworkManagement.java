/*
 * Stand-in for Android's network management service ("network_management"): a Binder under the
 * INetworkManagementService descriptor that keeps the observers registered with it, so a try can
 * report an interface (eth0) going up or down.
 */
package sim;

import android.net.INetworkManagementEventObserver;
import android.os.Binder;
import android.os.INetworkManagementService;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NetworkManagement {
    /** Kept for the whole run: the system service that registered stays alive across tests. */
    private static final List<INetworkManagementEventObserver> observers = new CopyOnWriteArrayList<>();

    private NetworkManagement() {
    }

    /** Publishes the service as "network_management". */
    public static void publish() {
        Binder binder = new Binder();
        Object service = Proxy.newProxyInstance(INetworkManagementService.class.getClassLoader(),
                new Class<?>[] {INetworkManagementService.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "registerObserver":
                            observers.add((INetworkManagementEventObserver) args[0]);
                            return null;
                        case "unregisterObserver":
                            observers.remove(args[0]);
                            return null;
                        case "asBinder":
                            return binder;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "network_management";
                        default:
                            // Every other call does nothing here and answers false, 0 or null for
                            // its return type, unlike Android's network management service, which
                            // carries the command out through netd and returns its real result.
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.FALSE : type == long.class ? 0L
                                    : type.isPrimitive() && type != void.class ? 0 : null;
                    }
                });
        binder.attachInterface((INetworkManagementService) service, INetworkManagementService.Stub.DESCRIPTOR);
        ServiceManager.addService("network_management", binder);
    }

    /** Reports an interface's status change to every observer, as the service's netd events do. */
    public static void interfaceStatusChanged(String iface, boolean up) throws RemoteException {
        for (INetworkManagementEventObserver observer : observers) {
            observer.interfaceStatusChanged(iface, up);
        }
    }
}
