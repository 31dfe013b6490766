/*
 * A Robolectric test that runs the host's side of start-up. It publishes the simulated servers
 * first, then creates the NGB event manager service and registers it under its name next to a CAS
 * event manager service. Only then does it call systemReady, and at the end it prints every name
 * the service manager resolves.
 */
import android.content.Context;
import android.os.ServiceManager;

import com.android.server.NgbEventManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sim.Servers;

/**
 * The host's part of the start, as Android's system server does it: the box's servers are up,
 * the NGB event manager service starts and is published, then the system is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Servers.publishAll();

        NgbEventManagerService service = NgbEventManagerService.main(context);
        ServiceManager.addService("ngb_eventmanager", service);
        ServiceManager.addService("CASEventManagerService", new org.ixnelix.dcas.services.CASEventManagerService());
        service.systemReady();

        for (String name : new String[] {"ngb_eventmanager", "CASEventManagerService"}) {
            // A name that resolves to null is skipped, so only published services are printed.
            if (ServiceManager.getService(name) != null) {
                System.out.println("published " + name + ": " + ServiceManager.getService(name));
            }
        }
    }
}
