package com.lib.network.wifi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A camera found by a Wi-Fi scan. A camera's SSID is its model, "_" and a hex serial, e.g.
 * "X3B_1A2B3C"; the model names the model picture on the FTP server.
 */
public class WifiDataStruct {
    private static final Pattern CAMERA_SSID = Pattern.compile("([A-Za-z0-9-]+)_[0-9A-Fa-f]{4,12}");

    private final String ssid;

    public WifiDataStruct(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * The model part of a camera's SSID; null when the SSID is not a camera's.
     */
    public String getModel() {
        Matcher m = CAMERA_SSID.matcher(ssid);
        return m.matches() ? m.group(1) : null;
    }
}
