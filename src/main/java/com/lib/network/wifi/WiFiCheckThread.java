package com.lib.network.wifi;

import android.content.Context;

/**
 * Watches the joined camera network once a second and has BlackboxWifiManager broadcast its loss.
 * The manager is the one GlobalApplication created for the same context.
 */
public class WiFiCheckThread extends Thread {

    public WiFiCheckThread(Context context) {
        super("WiFiCheckThread");
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            BlackboxWifiManager.getInstance().checkWiFi();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
