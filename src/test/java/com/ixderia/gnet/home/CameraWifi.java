package com.ixderia.gnet.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lib.network.wifi.BlackboxWifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.BooleanSupplier;

/**
 * Test side of the phone's Wi-Fi under Robolectric: the gateway (the stand-in camera's address),
 * the SSID the phone is on, and the system answering the app's request for a camera network.
 */
public class CameraWifi {

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The joined network's gateway is 127.0.0.1, where the stand-in camera listens. */
    public static void gatewayToStandIn() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi()).setDhcpInfo(dhcp);
    }

    public static void phoneOn(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** The system joins the network the app requested (BlackboxWifiManager's callback). */
    public static void join(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback request = null;
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            if (cb.getClass().getEnclosingClass() == BlackboxWifiManager.class)
                request = cb;
        }
        assertTrue("no camera network was requested", request != null);
        phoneOn(ssid);
        request.onAvailable(ShadowNetwork.newInstance(1));
    }

    /** Lets the 500 ms tap guard pass, then runs what the tap posted. */
    public static void tap(android.app.Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (threads talk to the stand-in meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
