package com.lib.network.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;

import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.LOGS;

import java.util.ArrayList;

/**
 * The app's Wi-Fi: scans for cameras, joins a camera's network and broadcasts the WiFiState
 * actions (scan results, joined, lost) to the Wi-Fi screens.
 */
public class BlackboxWifiManager implements WiFiState {
    private static final String CLASS_NAME = "BlackboxWifiManager";
    private static volatile BlackboxWifiManager uniqueInstance = null;

    private final Context mContext;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private BroadcastReceiver scanReceiver;
    private ConnectivityManager.NetworkCallback networkCallback;
    private int netId = -1;
    /** SSID of the camera network being joined or joined; null on the normal Wi-Fi. */
    private String joinSsid;
    private boolean joined;
    private boolean activityChange;

    /**
     * Binds the manager to the application of the given context; later calls with the same
     * application keep the instance.
     */
    public static BlackboxWifiManager getInstance(Context context) {
        synchronized (BlackboxWifiManager.class) {
            if (uniqueInstance == null || uniqueInstance.mContext != context.getApplicationContext()) {
                uniqueInstance = new BlackboxWifiManager(context.getApplicationContext());
            }
        }
        return uniqueInstance;
    }

    public static BlackboxWifiManager getInstance() {
        return uniqueInstance;
    }

    private BlackboxWifiManager(Context context) {
        mContext = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiEnable() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * From Android 10 an app cannot switch Wi-Fi on: the system Wi-Fi panel opens with request
     * 313 and false is returned.
     */
    public boolean setWifiEnable(Context context) {
        if (wifiManager.isWifiEnabled())
            return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((Activity) context).startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), 313);
            return false;
        }
        return wifiManager.setWifiEnabled(true);
    }

    /**
     * Starts a scan; its result is broadcast as WIFI_SCAN_SUCESS or WIFI_SCAN_FAILED. A refused
     * scan reports the last results.
     */
    public void searchWiFiList() {
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopReceiver();
                send(findWiFi());
            }
        };
        mContext.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!wifiManager.startScan()) {
            LOGS.d(CLASS_NAME, "scan refused");
            stopReceiver();
            send(findWiFi());
        }
    }

    /**
     * Puts the cameras among the scan results into DataManager's scan list.
     */
    public String findWiFi() {
        ArrayList<WifiDataStruct> list = DataManager.getInstance().getWifiDataStructArrayList();
        list.clear();
        for (ScanResult result : wifiManager.getScanResults()) {
            WifiDataStruct wifi = new WifiDataStruct(result.SSID);
            if (wifi.getModel() == null)
                continue;
            boolean found = false;
            for (WifiDataStruct w : list) {
                found |= w.getSsid().equals(wifi.getSsid());
            }
            if (!found)
                list.add(wifi);
        }
        return list.size() > 0 ? WIFI_SCAN_SUCESS : WIFI_SCAN_FAILED;
    }

    public void stopReceiver() {
        if (scanReceiver != null) {
            mContext.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }

    /**
     * Joins the camera's network (bbName is its SSID); WIFI_CONNECTED is broadcast once joined.
     */
    public void startWiFi(ArrayAdapters.BBListInfo bbinfo) {
        startWiFi(bbinfo.bbName);
    }

    public synchronized void startWiFi(String ssid) {
        disconnectWiFi();
        joinSsid = ssid;
        LOGS.d("WIFI_CONNECT", "JOIN " + ssid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(new WifiNetworkSpecifier.Builder().setSsid(ssid).build())
                    .build();
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Sockets go over the camera's network, which has no internet.
                    connectivityManager.bindProcessToNetwork(network);
                    setJoined(ssid);
                }

                @Override
                public void onLost(Network network) {
                    connectivityManager.bindProcessToNetwork(null);
                    setLost(ssid);
                }

                @Override
                public void onUnavailable() {
                    send(WIFI_DISCONNECTED);
                }
            };
            connectivityManager.requestNetwork(request, networkCallback);
        } else {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            netId = wifiManager.addNetwork(config);
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
        }
    }

    /**
     * Leaves the camera's network. Sends no broadcast: the caller already knows.
     */
    public synchronized void disconnectWiFi() {
        if (networkCallback != null) {
            connectivityManager.bindProcessToNetwork(null);
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        if (netId != -1) {
            wifiManager.removeNetwork(netId);
            netId = -1;
        }
        joinSsid = null;
        joined = false;
    }

    /**
     * Leaves the camera's network and, where an app may, the current Wi-Fi too.
     */
    public void destroyWiFi() {
        disconnectWiFi();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            wifiManager.disconnect();
    }

    /**
     * True when no camera network is joined or being joined.
     */
    public synchronized boolean isNormalWiFi() {
        return joinSsid == null;
    }

    /**
     * Mobile data (NetworkCheckThread) or a connected normal network.
     */
    public boolean isInternetEnable() {
        if (DataManager.getInstance().isNetwork_connect())
            return true;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && isNormalWiFi();
    }

    public IntentFilter getBroadcastFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WIFI_SCAN_SUCESS);
        filter.addAction(WIFI_SCAN_FAILED);
        filter.addAction(WIFI_CONNECTED);
        filter.addAction(WIFI_DISCONNECTED);
        filter.addAction(OBD_LOADED);
        return filter;
    }

    public void setActivityChange(boolean activityChange) {
        this.activityChange = activityChange;
    }

    public boolean isActivityChange() {
        return activityChange;
    }

    /**
     * Reads the camera's OBD reset count into DataManager, then broadcasts OBD_LOADED, on which
     * home calls startOBD.
     */
    public void loadOBD() {
        new Thread() {
            @Override
            public void run() {
                int count = DataManager.getInstance().getManagerSocket().OBD_get_reset_count();
                LOGS.d(CLASS_NAME, "OBD reset count " + count);
                DataManager.getInstance().setOBDResetCount(count);
                send(OBD_LOADED);
            }
        }.start();
    }

    /**
     * Called by WiFiCheckThread with the SSID the phone is on: reports joining (below Android 10,
     * where no network callback does) and losing the camera's network.
     */
    synchronized void checkWiFi() {
        if (joinSsid == null)
            return;
        String ssid = wifiManager.getConnectionInfo().getSSID();
        boolean on = ("\"" + joinSsid + "\"").equals(ssid);
        if (on && !joined && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            setJoined(joinSsid);
        else if (!on && joined)
            setLost(joinSsid);
    }

    private synchronized void setJoined(String ssid) {
        if (ssid.equals(joinSsid) && !joined) {
            joined = true;
            send(WIFI_CONNECTED);
        }
    }

    private synchronized void setLost(String ssid) {
        if (ssid.equals(joinSsid) && joined) {
            joined = false;
            send(WIFI_DISCONNECTED);
        }
    }

    private void send(String action) {
        LOGS.d("WIFI_CONNECT", action);
        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
