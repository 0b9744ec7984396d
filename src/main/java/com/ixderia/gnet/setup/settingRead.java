package com.ixderia.gnet.setup;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads system settings that affect the camera's Wi-Fi link.
 */
public class settingRead {

    /**
     * Whether the phone leaves Wi-Fi networks without internet ("avoid poor networks"), which
     * would drop the camera's network.
     */
    public static boolean isPoorNetworkAvoidanceEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "wifi_watchdog_poor_network_test_enabled", 0) == 1;
    }
}
