/*
 * Robolectric tests for NetworkStateReceiver's listener fan-out and for NetworkUtils' type,
 * connection, Wi-Fi, operator, mobile-data and error-detail queries. Each test sets the shadow
 * ConnectivityManager's active NetworkInfo through setNetwork or noNetwork, then reads the result
 * from the static NetworkUtils methods, which take the Context on every call. Receiver broadcasts
 * are delivered only when the main looper is idled, so every send is followed by an idle before
 * anything is checked. The receiver and its listeners are static, which is why the broadcast test
 * undoes them in finally.
 */
package com.ixriza.ctk.network;

import static android.net.ConnectivityManager.TYPE_ETHERNET;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixriza.ctk.http.HttpStatusException;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a NetworkInfo of the given type and subtype that is always available, CONNECTED when
     * connected and CONNECTING otherwise, and makes it the active network. For example,
     * setNetwork(TYPE_WIFI, 0, false) gives Wi-Fi that is available but not connected.
     */
    private void setNetwork(int type, int subtype, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.CONNECTING, type, subtype, true, connected);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * A null active NetworkInfo is how these tests model having no network at all; the queries
     * then answer NETWORK_NO or false.
     */
    private void noNetwork() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The same listener is added twice, yet the test expects one call per change, so the receiver
     * keeps each listener only once. The SCREEN_ON broadcast in between adds nothing, so only
     * connectivity changes reach listeners.
     */
    @Test
    public void broadcastReachesEachListenerOnce() {
        List<String> calls = new ArrayList<>();
        NetworkListener listener = new NetworkListener() {
            @Override public void onDisconnected() { calls.add("off"); }
            @Override public void onConnected(NetworkType type) { calls.add(type.name()); }
        };
        NetworkStateReceiver.register(app);
        NetworkStateReceiver.addListener(listener);
        // This is the second add of the same instance. The single removeListener below silencing
        // it shows that it was stored once.
        NetworkStateReceiver.addListener(listener);
        try {
            setNetwork(TYPE_WIFI, 0, true);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Broadcasts reach the receiver on the main looper, so nothing is recorded until the
            // looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            noNetwork();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            // Wi-Fi becomes onConnected(NETWORK_WIFI) and the null network becomes onDisconnected,
            // in that order.
            assertEquals(List.of("NETWORK_WIFI", "off"), calls);

            NetworkStateReceiver.removeListener(listener);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // Still two calls: one removeListener fully detached the listener.
            assertEquals(2, calls.size());
        } finally {
            // Undone even when an assertion fails, so the static receiver and listener don't
            // outlive this test.
            NetworkStateReceiver.removeListener(listener);
            NetworkStateReceiver.unregister(app);
        }
    }

    @Test
    public void networkTypeFollowsTheSubtypeTable() {
        // Each row is {subtype, generation}, and the loop expects NETWORK_<generation>G. For
        // example, {NETWORK_TYPE_LTE, 4} gives NETWORK_4G.
        int[][] table = {{NETWORK_TYPE_EDGE, 2}, {NETWORK_TYPE_GSM, 2}, {NETWORK_TYPE_HSPAP, 3},
                {NETWORK_TYPE_TD_SCDMA, 3}, {NETWORK_TYPE_LTE, 4}, {NETWORK_TYPE_IWLAN, 4}, {19, 4},
                {NETWORK_TYPE_NR, 5}};
        for (int[] row : table) {
            setNetwork(TYPE_MOBILE, row[0], true);
            // The subtype goes into the failure message, so a wrong row names itself.
            assertEquals("subtype " + row[0], "NETWORK_" + row[1] + "G", NetworkUtils.getNetworkType(app).name());
        }
        // 19 (LTE_CA) counts as 4G above, but isLte only knows LTE itself.
        assertFalse(NetworkUtils.isLte(app));
        // The isLte check above ran on the table's last row, NR. Here the subtype is LTE itself.
        setNetwork(TYPE_MOBILE, NETWORK_TYPE_LTE, true);
        assertTrue(NetworkUtils.isLte(app));

        // Ethernet is a connection without a mobile generation, so it gives NETWORK_UNKNOWN,
        // unlike the null network's NETWORK_NO.
        setNetwork(TYPE_ETHERNET, 0, true);
        assertEquals(NetworkType.NETWORK_UNKNOWN, NetworkUtils.getNetworkType(app));
        noNetwork();
        assertEquals(NetworkType.NETWORK_NO, NetworkUtils.getNetworkType(app));
        assertFalse(NetworkUtils.isLte(app));
    }

    @Test
    public void unknownSubtypeFallsBackToItsName() {
        // Subtype 99 is outside the table, so the type comes from the subtype name. The three 3G
        // names match in any letter case (wcdma is lower case), while LTE-X is not recognised and
        // gives NETWORK_UNKNOWN.
        for (String name : new String[] {"wcdma", "CDMA2000", "TD-SCDMA", "LTE-X"}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, TYPE_MOBILE, 99, true, true);
            // The shadow's factory has no subtype-name parameter, so the private mSubtypeName
            // field is set by reflection.
            org.robolectric.util.ReflectionHelpers.setField(info, "mSubtypeName", name);
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
            assertEquals(name, name.equals("LTE-X") ? NetworkType.NETWORK_UNKNOWN : NetworkType.NETWORK_3G,
                    NetworkUtils.getNetworkType(app));
        }
    }

    @Test
    public void connectionWifiOperatorAndDataQueries() {
        setNetwork(TYPE_WIFI, 0, false);
        // Available but not connected: a type, yet not connected; Wi-Fi counts whatever its state.
        assertEquals(NetworkType.NETWORK_WIFI, NetworkUtils.getNetworkType(app));
        assertFalse(NetworkUtils.isNetworkConnected(app));
        assertTrue(NetworkUtils.isWifiConnected(app));
        setNetwork(TYPE_MOBILE, NETWORK_TYPE_LTE, true);
        assertTrue(NetworkUtils.isNetworkConnected(app));
        assertFalse(NetworkUtils.isWifiConnected(app));
        noNetwork();
        assertFalse(NetworkUtils.isNetworkConnected(app));
        assertFalse(NetworkUtils.isWifiConnected(app));

        // setWifiEnabled acts on the shadow WifiManager, so its isWifiEnabled must follow, and
        // isWifiOn must agree with it.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        NetworkUtils.setWifiEnabled(app, false);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(NetworkUtils.isWifiOn(app));
        NetworkUtils.setWifiEnabled(app, true);
        assertTrue(NetworkUtils.isWifiOn(app));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name is returned exactly as the TelephonyManager reports it.
        shadowOf(tm).setNetworkOperatorName("Carrier X");
        assertEquals("Carrier X", NetworkUtils.getOperatorName(app));
        // Mobile data is a round trip: whatever setMobileDataEnabled stores, isMobileDataEnabled
        // reads back.
        NetworkUtils.setMobileDataEnabled(app, true);
        assertTrue(NetworkUtils.isMobileDataEnabled(app));
        NetworkUtils.setMobileDataEnabled(app, false);
        assertFalse(NetworkUtils.isMobileDataEnabled(app));
    }

    @Test
    public void queriesGiveTheirFailureResultWithoutServices() {
        // Every getSystemService call answers null. Each query must give its failure value (null,
        // NETWORK_NO or false), and the two setters must return without throwing, which is all the
        // last two lines check.
        Context broken = new android.content.ContextWrapper(app) {
            @Override public Object getSystemService(String name) { return null; }
        };
        assertNull(NetworkUtils.getActiveNetworkInfo2(broken));
        assertEquals(NetworkType.NETWORK_NO, NetworkUtils.getNetworkType(broken));
        assertFalse(NetworkUtils.isWifiOn(broken));
        assertFalse(NetworkUtils.isWifiConnected(broken));
        assertFalse(NetworkUtils.isMobileDataEnabled(broken));
        assertNull(NetworkUtils.getOperatorName(broken));
        NetworkUtils.setWifiEnabled(broken, true);
        NetworkUtils.setMobileDataEnabled(broken, true);
    }

    @Test
    public void errorDetailReadsTheHttpResponse() {
        // A 404 with a plain-text body. Its Response.toString(), after a leading space, is what
        // getErrorDetail reports.
        HttpException http = new HttpException(Response.error(404,
                ResponseBody.create(MediaType.get("text/plain"), "missing")));
        String response = " " + http.response().toString();
        assertEquals(response, NetworkUtils.getErrorDetail(http));
        // getErrorDetail reads an HttpException given directly or as the direct cause of an
        // HttpStatusException. One level deeper, a plain RuntimeException around it, or null all
        // give the empty string.
        assertEquals(response, NetworkUtils.getErrorDetail(new HttpStatusException("404", http)));
        assertEquals("", NetworkUtils.getErrorDetail(new HttpStatusException("404", new RuntimeException(http))));
        assertEquals("", NetworkUtils.getErrorDetail(new RuntimeException(http)));
        assertEquals("", NetworkUtils.getErrorDetail(null));
    }
}
