/*
 * Checks the org.telledex WifiManager wrapper against Robolectric's shadow of the platform
 * WifiManager. Networks, radio state, scans and connection info set through one side must show up
 * through the other. setUp clears the wrapper's static singleton, asks getInstance for a new one
 * bound to the current application, and keeps the shadow as platform. Tests use platform to
 * inspect or feed the platform side. State-change listeners are driven by broadcasting
 * NETWORK_STATE_CHANGED_ACTION intents and then running the main looper, which delivers them to
 * the wrapper.
 */
package org.telledex.net.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.os.Looper;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WifiManagerTest {
    private Context context;
    private WifiManager wifi;
    /**
     * The shadow of the platform service the wrapper calls, used both to check what the wrapper
     * did and to plant scan results and connection info.
     */
    private ShadowWifiManager platform;

    @Before
    public void setUp() {
        // The singleton keeps the service and receiver of an earlier test's application.
        ReflectionHelpers.setStaticField(WifiManager.class, "wifiManager", null);
        context = RuntimeEnvironment.getApplication();
        wifi = WifiManager.getInstance(context);
        platform = shadowOf((android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE));
    }

    private static WifiConfiguration config(String ssid) {
        WifiConfiguration c = new WifiConfiguration();
        // The SSID and key carry their own quotes, and getAvailableNetworks is expected to hand
        // them back with those quotes unchanged.
        c.SSID = "\"" + ssid + "\"";
        c.BSSID = "00:11:22:33:44:55";
        c.preSharedKey = "\"secret99\"";
        c.hiddenSSID = true;
        // Every array and BitSet is given a value, with only WPA_PSK allowed for key management,
        // which the first test reads back.
        c.wepKeys = new String[4];
        c.allowedKeyManagement = new BitSet();
        c.allowedProtocols = new BitSet();
        c.allowedAuthAlgorithms = new BitSet();
        c.allowedPairwiseCiphers = new BitSet();
        c.allowedGroupCiphers = new BitSet();
        c.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.WPA_PSK);
        return c;
    }

    @Test
    public void availableNetworksCarryTheirFields() throws Exception {
        int id = wifi.addNetwork(config("home"));
        WifiConfiguration[] nets = wifi.getAvailableNetworks();
        assertEquals(1, nets.length);
        // The id returned by addNetwork is the networkId of the listed configuration.
        assertEquals(id, nets[0].networkId);
        assertEquals("\"home\"", nets[0].SSID);
        assertEquals("00:11:22:33:44:55", nets[0].BSSID);
        assertEquals("\"secret99\"", nets[0].preSharedKey);
        assertTrue(nets[0].hiddenSSID);
        assertTrue(nets[0].allowedKeyManagement.get(android.net.wifi.WifiConfiguration.KeyMgmt.WPA_PSK));
    }

    @Test
    public void addedNetworkIsEnabledDisabledRemovedAndSaved() throws Exception {
        // A null configuration is rejected with -1 instead of an exception.
        assertEquals(-1, wifi.addNetwork(null));
        int id = wifi.addNetwork(config("home"));
        assertTrue(id >= 0);
        wifi.enableNetwork(id, true);
        assertTrue(platform.isNetworkEnabled(id));
        // The second value of the last enabled pair records the true passed to enableNetwork.
        assertEquals(Boolean.TRUE, platform.getLastEnabledNetwork().second);
        wifi.disableNetwork(id);
        assertFalse(platform.isNetworkEnabled(id));
        wifi.removeNetwork(id);
        // Removing the only network leaves the list empty.
        assertEquals(0, wifi.getAvailableNetworks().length);
        wifi.saveConfiguration();
        assertTrue(platform.wasConfigurationSaved());
    }

    @Test
    public void wifiIsSwitchedOffAndOn() throws Exception {
        wifi.setWifiEnabled(false);
        assertFalse(wifi.isWifiEnabled());
        wifi.setWifiEnabled(true);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void scanResultsAndSignalLevel() throws Exception {
        assertTrue(wifi.startScan());
        // Before any results are planted, the scan list is empty and the connection's signal level
        // is 0.
        assertEquals(0, wifi.getScanResult().length);
        assertEquals(0, wifi.getConnectionInfo().getSignalLevel());
        ScanResult near = new ScanResult();
        near.level = -50;
        ScanResult far = new ScanResult();
        far.level = -90;
        // The near result comes first and is also the stronger one.
        platform.setScanResults(List.of(near, far));
        WifiScanResult[] results = wifi.getScanResult();
        assertEquals(2, results.length);
        // The expected level comes from the platform's own calculation for -50 over RSSI_LEVELS
        // steps, and the connection info is expected to report the same level.
        int level = android.net.wifi.WifiManager.calculateSignalLevel(-50, android.net.wifi.WifiManager.RSSI_LEVELS);
        assertEquals(level, results[0].getSignalLevel());
        assertEquals(level, wifi.getConnectionInfo().getSignalLevel());
    }

    @Test
    public void connectionInfo() throws Exception {
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo s = shadowOf(info);
        s.setBSSID("00:11:22:33:44:55");
        s.setSSID("home");
        s.setNetworkId(4);
        s.setLinkSpeed(72);
        s.setMacAddress("66:77:88:99:aa:bb");
        s.setSupplicantState(SupplicantState.COMPLETED);
        info.setHiddenSSID(true);
        platform.setConnectionInfo(info);
        WifiInfo got = wifi.getConnectionInfo();
        assertEquals("00:11:22:33:44:55", got.getBSSID());
        // The SSID was set without quotes and comes back quoted.
        assertEquals("\"home\"", got.getSSID());
        assertEquals(4, got.getNetworkId());
        assertEquals(72, got.getLinkSpeed());
        // getApMacAddr reports the address that was set with setMacAddress.
        assertEquals("66:77:88:99:aa:bb", got.getApMacAddr());
        assertTrue(got.isHiddenSSID());
        // A COMPLETED supplicant state maps to the obtaining-address state, not to connected.
        assertEquals(WifiManager.WIFI_STATE_OBTAINING_IPADDR, got.getState());
        // The shadow is changed after the first read and a new getConnectionInfo sees the change,
        // so the state is read again on every call.
        s.setSupplicantState(SupplicantState.DISCONNECTED);
        assertEquals(WifiManager.WIFI_STATE_DISCONNECTED, wifi.getConnectionInfo().getState());
    }

    @Test
    public void disconnectReassociateReconnect() throws Exception {
        int id = wifi.addNetwork(config("home"));
        // Enabling the network with false is enough for it to become the reported connection, and
        // disconnect, reassociate and reconnect leave it that way.
        wifi.enableNetwork(id, false);
        wifi.disconnect();
        wifi.reassociate();
        wifi.reconnect();
        assertEquals(id, wifi.getConnectionInfo().getNetworkId());
        assertEquals("\"home\"", wifi.getConnectionInfo().getSSID());
    }

    @Test
    public void stateChangeReachesEachListenerOnce() throws Exception {
        List<int[]> first = new ArrayList<>(), second = new ArrayList<>(), removed = new ArrayList<>();
        WifiStateChangeEventListener one = (pre, cur) -> first.add(new int[] {pre, cur});
        WifiStateChangeEventListener gone = (pre, cur) -> removed.add(new int[] {pre, cur});
        wifi.addWifiStateChangeEventListener(one);
        // Adding the same listener twice still gives one call per change, as the count of 2 below
        // shows.
        wifi.addWifiStateChangeEventListener(one);
        wifi.addWifiStateChangeEventListener((pre, cur) -> second.add(new int[] {pre, cur}));
        wifi.addWifiStateChangeEventListener(gone);
        wifi.removeWifiStateChangeEventListener(gone);
        // The first callback's previous state is whatever the connection reported before any
        // broadcast.
        int before = wifi.getConnectionInfo().getState();
        send(NetworkInfo.DetailedState.CONNECTING);
        send(NetworkInfo.DetailedState.CONNECTED);
        for (List<int[]> calls : List.of(first, second)) {
            assertEquals(2, calls.size());
            assertArrayEquals(new int[] {before, WifiManager.WIFI_STATE_CONNECTING}, calls.get(0));
            // The second change reports CONNECTING as the previous state, so the wrapper remembers
            // the last state it announced.
            assertArrayEquals(new int[] {WifiManager.WIFI_STATE_CONNECTING, WifiManager.WIFI_STATE_CONNECTED}, calls.get(1));
        }
        // A listener removed before the broadcasts is never called.
        assertEquals(Collections.emptyList(), removed);
    }

    private void send(NetworkInfo.DetailedState state) {
        // Only the detailed state varies between calls, while the coarse state stays CONNECTING
        // even for CONNECTED, so the expected states must come from the detailed one.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTING);
        context.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, info));
        // Broadcasts are delivered on the main looper, so idling it makes the listeners run before
        // send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
