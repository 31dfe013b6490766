/*
 * Checks the CAS proxies against the servers that Servers.publishAll puts into ServiceManager: the
 * TEE command answer, the chip's public ID, OSD registration as stored by OsdServer, and CAT
 * listeners that get CA descriptors for a locked tuner. Each proxy is built from a binder fetched
 * by name, so the servers must be published before every test, which setUp does.
 */
package org.ixnelix.dcas.services;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.os.ServiceManager;

import java.lang.ref.Reference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.ixnelix.broadcast.dvb.tuner.DvbcTuningParameters;
import org.ixnelix.broadcast.dvb.tuner.Tuner;
import org.ixnelix.broadcast.dvb.tuner.TunerManager;
import org.ixnelix.broadcast.dvb.tuner.TunerTuningOverEvent;
import org.ixnelix.broadcast.dvb.tuner.TuningListener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welronia.net.cas.module.CADescriptor;

import sim.Box;
import sim.OsdServer;
import sim.Servers;

@RunWith(RobolectricTestRunner.class)
public class CASProxiesTest {
    /**
     * CA system ID used for the OSD and CAT calls; the descriptor received must carry it.
     */
    private static final int CAS = 19008;

    @Before
    public void setUp() {
        Servers.publishAll();
    }

    @Test
    public void teeAnswersTheCommand() throws Exception {
        byte[] app = {0x11, 0x22, 0x33, 0x44}, data = {5, 6};
        TEEManager tee = new TEEManager();
        byte[] answer = tee.sendCommandToTEE(app, 3, data);
        // reachabilityFence keeps tee reachable until after the call returns, so it cannot be
        // collected while sendCommandToTEE is still running.
        Reference.reachabilityFence(tee);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(app, "HmacSHA256"));
        mac.update(new byte[] {0, 0, 0, 3});
        // The answer must equal HMAC-SHA256, keyed with the app bytes, over the command as four
        // big-endian bytes (here 0, 0, 0, 3) followed by the data 5, 6.
        assertArrayEquals(mac.doFinal(data), answer);
    }

    @Test
    public void publicIdIsTheChips() throws Exception {
        byte[] id = new CASUtilsServerProxy(ServiceManager.getService("DCAS.UtilsService")).GetPublicId();
        assertEquals(8, id.length);
        // The proxy's 8-byte ID must match what ChipControllerService reports directly.
        assertArrayEquals(new ChipControllerService().getPublicId(), id);
    }

    @Test
    public void osdRegistration() throws Exception {
        OsdServer server = (OsdServer) ServiceManager.getService(OsdServer.DESCRIPTOR);
        CASOSDServiceProxy osd = new CASOSDServiceProxy(server);
        osd.registerOSD(CAS, 2);
        assertEquals(2, (int) server.osdIds.get(CAS));
        // The update replaces the stored ID rather than adding a second one.
        osd.updateregisterOSD(CAS, 3);
        assertEquals(3, (int) server.osdIds.get(CAS));
    }

    @Test
    public void catListener() throws Exception {
        Tuner tuner = TunerManager.getInstance().getNetworkInterfaces()[0];
        CountDownLatch locked = new CountDownLatch(1);
        TuningListener l = e -> {
            if (e instanceof TunerTuningOverEvent && ((TunerTuningOverEvent) e).getStatus() == TunerTuningOverEvent.SUCCEEDED) {
                locked.countDown();
            }
        };
        tuner.addNetworkInterfaceListener(l);
        tuner.tune(new DvbcTuningParameters(267000, DvbcTuningParameters.DVB_C_MOD_QAM64, 6875));
        // The CAT listener is registered only once the tuner has locked, after waiting up to 5 s
        // for that.
        assertTrue(locked.await(5, SECONDS));
        tuner.removeNetworkInterfaceListener(l);

        CATNoticeFilterServerProxy filter = new CATNoticeFilterServerProxy(ServiceManager.getService("DCAS.TSDataService"));
        BlockingQueue<CADescriptor> got = new LinkedBlockingQueue<>();
        // Callbacks for other tuners are ignored, so only tuner 0's descriptors are counted.
        CATListenerServer listener = new CATListenerServer((d, ni) -> {
            if (ni == tuner) {
                got.add(d);
            }
        });
        filter.registerCATListener(CAS, listener);
        CADescriptor d = got.poll(5, SECONDS);
        assertEquals(CAS, d.getCASystemId());
        assertEquals(1100, d.getPid());

        filter.unregisterCATListener(listener);
        // The second listener must be called twice for tuner 0 around the tunerChanged notice; got
        // staying empty then shows that the unregistered first listener received nothing more.
        CountDownLatch witness = new CountDownLatch(2);
        CATListenerServer other = new CATListenerServer((x, ni) -> {
            if (ni == tuner) {
                witness.countDown();
            }
        });
        filter.registerCATListener(CAS, other);
        Box.tunerChanged(Box.tuner(0));
        assertTrue(witness.await(5, SECONDS));
        assertTrue(got.isEmpty());
        filter.unregisterCATListener(other);
    }
}
