/*
 * Exercises SmartHomeIotService against an IotServer that setUp registers in the ServiceManager
 * under "tvos.iot", with a new service object for every test. The Wi-Fi provisioning calls answer
 * with 0 or -1. The device, shadow and gateway calls answer with a UrlResult whose code is an
 * HTTP-style status and whose body is JSON. Device management works only after setUid has accepted
 * a user, so most tests call it first. They then bind devices with the bind helper and read
 * replies through ok, which fails on any status other than 200.
 */
package org.telledex.iotappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.ServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telledex.iotappsdk.SmartHomeIotService.UrlResult;

import sim.IotServer;

@RunWith(RobolectricTestRunner.class)
public class SmartHomeIotServiceTest {
    private SmartHomeIotService iot;

    @Before
    public void setUp() {
        ServiceManager.addService("tvos.iot", new IotServer()); // a fresh one each test
        iot = new SmartHomeIotService();
    }

    private static JSONObject ok(UrlResult r) throws Exception {
        // The body is the assertion message, so a failed call shows the server's reply and not
        // just the code.
        assertEquals(r.body, 200, r.code);
        return new JSONObject(r.body);
    }

    private void bind(String mac, int type) throws Exception {
        // The JSON is built by concatenation, so mac must not contain quotes or backslashes.
        ok(iot.deviceBind("{\"mac\":\"" + mac + "\",\"type\":" + type + "}"));
    }

    @Test
    public void deviceSetup() throws Exception {
        assertEquals(-1, iot.SL_setWifi("home", "secret", 0x15, 0x02));
        assertEquals(-1, iot.SL_broadcast(60, 1)); // the refused settings were not kept
        assertEquals(0, iot.SL_setWifi("home", "secret", 0x50, 0x02));
        assertEquals(0, iot.SL_setPin("1234"));
        assertEquals(0, iot.SL_broadcast(60, 1));
        assertEquals(0, iot.SL_broadcastPause(5));
        // A second pause while the broadcast is already paused is refused.
        assertEquals(-1, iot.SL_broadcastPause(5));
        assertEquals(0, iot.SL_broadcastStop());
        // After broadcastStop, multicast can start on the Wi-Fi settings already given, without
        // setting them again.
        assertEquals(0, iot.SL_multicast(60, 1));
        assertEquals(0, iot.SL_multicastPause(5));
        assertEquals(0, iot.SL_multicastStop());
        assertEquals(0, iot.SL_multicast(60, 1));
        assertEquals(0, iot.SL_stopConfig());
        // stopConfig ends the multicast started just above, so there is nothing left to pause.
        assertEquals(-1, iot.SL_multicastPause(5));
    }

    @Test
    public void bindListUnbind() throws Exception {
        assertTrue(iot.setUid("user1", "key1"));
        // This reply is kept because its id is the one deviceUnbind needs later.
        JSONObject bound = ok(iot.deviceBind("{\"mac\":\"AA01\",\"name\":\"lamp\"}"));
        bind("AA02", 1);
        // Binding a mac that is already bound answers 409 instead of replacing the device.
        assertEquals(409, iot.deviceBind("{\"mac\":\"AA01\"}").code);
        assertTrue(ok(iot.deviceBindStatus("AA01")).getBoolean("bound"));
        // With one device per page, page 2 holds the second bind, AA02, while total still counts
        // both devices.
        JSONObject page2 = ok(iot.deviceList(2, 1));
        assertEquals(2, page2.getInt("total"));
        assertEquals("AA02", page2.getJSONArray("list").getJSONObject(0).getString("mac"));
        // deviceInfoUpdate is expected to return the stored device, which carries the name given
        // at bind time.
        assertEquals("lamp", ok(iot.deviceInfoUpdate("AA01")).getString("name"));
        // Unbinding needs both the mac and the id from the bind reply; a wrong id gives 404 and
        // leaves AA01 bound.
        assertEquals(404, iot.deviceUnbind("AA01", "nope").code);
        ok(iot.deviceUnbind("AA01", bound.getString("id")));
        assertFalse(ok(iot.deviceBindStatus("AA01")).getBoolean("bound"));
        assertEquals(404, iot.deviceInfoUpdate("AA01").code);
        // Only AA02 remains after the unbind.
        assertEquals(1, ok(iot.deviceList(1, 10)).getJSONArray("list").length());
    }

    @Test
    public void shadows() throws Exception {
        iot.setUid("user1", "key1");
        bind("AA01", 1);
        bind("AA02", 2);
        ok(iot.deviceShadowModify("AA01", "{\"power\":\"on\",\"level\":3}"));
        // The array is applied element by element, so level goes from 3 to 5 to 7 and mode is set
        // by the last element.
        ok(iot.deviceShadowModifyPropsInturn("AA01", "[{\"level\":5},{\"level\":7,\"mode\":\"eco\"}]"));
        // The last argument names the properties to return, which is why power is missing from the
        // shadow; the first two arguments here give a single entry.
        JSONArray list = ok(iot.deviceShadowQuery(1, 1, "", "level,mode")).getJSONArray("list");
        assertEquals(1, list.length());
        JSONObject shadow = list.getJSONObject(0).getJSONObject("shadow");
        assertEquals(7, shadow.getInt("level"));
        assertEquals("eco", shadow.getString("mode"));
        assertFalse(shadow.has("power"));
        // With 0 and 1 as the first two arguments and no filters, both bound devices come back.
        assertEquals(2, ok(iot.deviceShadowQuery(0, 1, null, null)).getJSONArray("list").length());
        // A body that isn't JSON gives 400, and a mac that was never bound gives 404.
        assertEquals(400, iot.deviceShadowModify("AA01", "not json").code);
        assertEquals(404, iot.deviceShadowModify("BB01", "{}").code);
    }

    @Test
    public void gateways() throws Exception {
        iot.setUid("user1", "key1");
        bind("GW01", 9);
        bind("AA01", 1);
        // Before GW01 has any sub-devices the gateway list reports none, even though GW01 is
        // already bound.
        assertEquals(0, ok(iot.gatewayDeviceList(1, 10, null)).getInt("total"));
        JSONObject subs = ok(iot.gatewayDeviceOption(1, "{\"gateway\":\"GW01\",\"add\":"
                + "[{\"mac\":\"S1\",\"room\":\"hall\"},{\"mac\":\"S2\",\"room\":\"attic\"},{\"mac\":\"S3\"}]}"));
        // total counts the three sub-devices just attached; S3 has no room, so the name-by-prop
        // calls below can only match S1 and S2.
        assertEquals(3, subs.getInt("total"));
        ok(iot.gatewayDeviceOption(1, "{\"gateway\":\"GW01\",\"remove\":[\"S3\"]}"));
        // The "GW" filter returns only GW01, whose sub-device count is two once S3 has been
        // removed.
        JSONArray gws = ok(iot.gatewayDeviceList(1, 10, "GW")).getJSONArray("list");
        assertEquals(1, gws.length());
        assertEquals(2, gws.getJSONObject(0).getInt("subDevices"));
        // With one sub-device per page, page 2 of GW01 is S2, following the order in which they
        // were added.
        assertEquals("S2", ok(iot.gatewayDeviceListFull(2, 1, "GW01")).getJSONArray("list")
                .getJSONObject(0).getString("mac"));
        ok(iot.gatewayDeviceUpdateNetwork("{\"gateway\":\"GW01\",\"ssid\":\"home\"}"));
        // The network settings sent for the gateway show up in the gateway's own device info.
        assertEquals("home", ok(iot.deviceInfoUpdate("GW01")).getJSONObject("network").getString("ssid"));

        // Port names are set on the sub-device whose property matches, so room hall picks S1 and
        // room attic picks S2.
        ok(iot.gatewayDeviceMultiportsChangeNameByProp(
                "{\"prop\":\"room\",\"value\":\"hall\",\"port\":\"1\",\"name\":\"Lamp\"}"));
        ok(iot.gatewayDeviceMultiportsChangeNameByProp(
                "{\"prop\":\"room\",\"value\":\"attic\",\"port\":\"1\",\"name\":\"Fan\"}"));
        // No sub-device has room cellar, so the rename answers 404.
        assertEquals(404, iot.gatewayDeviceMultiportsChangeNameByProp(
                "{\"prop\":\"room\",\"value\":\"cellar\",\"port\":\"1\",\"name\":\"x\"}").code);
        JSONArray one = ok(iot.gatewayDeviceMultiportsGetnameByProp("1", "room", "hall")).getJSONArray("list");
        assertEquals(1, one.length());
        assertEquals("Lamp", one.getJSONObject(0).getString("name"));
        // The full listing for port 1 keeps the sub-devices in order, which puts attic and Fan at
        // index 1.
        JSONArray all = ok(iot.gatewayDeviceMultiportsGetnameFull("1", "room")).getJSONArray("list");
        assertEquals(2, all.length());
        assertEquals("attic", all.getJSONObject(1).getString("room"));
        assertEquals("Fan", all.getJSONObject(1).getString("name"));
        // A gateway that was never bound gives 404.
        assertEquals(404, iot.gatewayDeviceOption(1, "{\"gateway\":\"GW09\"}").code);
    }

    @Test
    public void deviceManagementNeedsUid() throws Exception {
        // Without a uid, device calls answer 401; an empty uid is refused and leaves the service
        // without one, so the bind still gets 401.
        assertEquals(401, iot.deviceList(1, 10).code);
        assertFalse(iot.setUid("", "key1"));
        assertEquals(401, iot.deviceBind("{\"mac\":\"AA01\"}").code);
        assertTrue(iot.setUid("user1", "key1"));
        assertEquals(200, iot.deviceList(1, 10).code);
    }
}
