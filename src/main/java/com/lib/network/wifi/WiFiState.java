/*
 * Broadcast action strings shared by BlackboxWifiManager, which sends them, and the screens, whose
 * receivers must match these exact values.
 */
package com.lib.network.wifi;

/**
 * Actions that BlackboxWifiManager broadcasts to the Wi-Fi screens.
 */
public interface WiFiState {
    String WIFI_SCAN_SUCESS = "com.ixderia.gnet.WIFI_SCAN_SUCESS";
    String WIFI_SCAN_FAILED = "com.ixderia.gnet.WIFI_SCAN_FAILED";
    String WIFI_CONNECTED = "com.ixderia.gnet.WIFI_CONNECTED";
    String WIFI_DISCONNECTED = "com.ixderia.gnet.WIFI_DISCONNECTED";
    String OBD_LOADED = "com.ixderia.gnet.OBD_LOADED";
}
