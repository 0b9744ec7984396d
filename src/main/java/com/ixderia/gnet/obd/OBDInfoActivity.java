/*
 * Shows three OBD readings from the camera: vehicle values, driving statistics and diagnosis. A
 * non-cancellable loading dialog is shown, then a background thread makes the three socket
 * requests and posts a single UI update. That update fills each text view only for a request that
 * returned 0, using the text DataManager holds for it. Wi-Fi loss finishes with result 0, back
 * finishes with result 1, and stopping for anything but another app screen drops the Wi-Fi.
 */
package com.ixderia.gnet.obd;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.gnet.R;
import com.lib.activity.WiFiActivity;
import com.lib.dialog.Dialog;
import com.lib.dialog.DialogID;
import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.network.socket.ManagerSocket;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.network.wifi.WiFiState;

/**
 * OBD info screen: reads the vehicle values, the driving statistics and the diagnosis from the
 * camera and shows them as the camera sends them.
 */
public class OBDInfoActivity extends WiFiActivity {
    private static final String CLASS_NAME = "OBDInfoActivity";

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_info);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loadingDialog = new Dialog(this, DialogID.DIALOG_LOADING, null);
        loadingDialog.setMsg(getString(R.string.popup_loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        final ManagerSocket socket = DataManager.getInstance().getManagerSocket();
        // The socket calls block, so they run off the UI thread, and views are touched only inside
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                // Each request passes an empty command, and all three are made one after another
                // even if an earlier one fails.
                final int value = socket.OBD_get_value("");
                final int statistics = socket.OBD_get_statistics("");
                final int diagnosis = socket.OBD_get_etc("");
                LOGS.d(CLASS_NAME, "OBD " + value + " / " + statistics + " / " + diagnosis);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        // One toast covers any failed request, while the requests that succeeded
                        // still fill their views below.
                        if (value < 0 || statistics < 0 || diagnosis < 0)
                            Toast.makeText(OBDInfoActivity.this, R.string.obd_read_fail, Toast.LENGTH_SHORT).show();
                        // Only a result of exactly 0 fills the view; a positive result neither
                        // shows the toast nor fills the view.
                        if (value == 0)
                            ((TextView) findViewById(R.id.txt_obd_value)).setText(DataManager.getInstance().get_obd_info());
                        if (statistics == 0)
                            ((TextView) findViewById(R.id.txt_obd_statistics)).setText(DataManager.getInstance().get_obd_statistics());
                        if (diagnosis == 0)
                            ((TextView) findViewById(R.id.txt_obd_diagnosis)).setText(DataManager.getInstance().get_obd_diagnosis());
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onReceiveWiFi(String action) {
        if (WiFiState.WIFI_DISCONNECTED.equals(action)) {
            resultFinish(0);
        }
    }

    @Override
    public void onBackPressed() {
        resultFinish(1);
    }

    @Override
    protected void onStop() {
        // Leaving for anything but one of the app's screens drops the camera's Wi-Fi.
        if (!BlackboxWifiManager.getInstance().isActivityChange()) {
            BlackboxWifiManager.getInstance().disconnectWiFi();
            resultFinish(0);
        }
        // The flag is cleared on every stop, so each mark covers one screen change only.
        BlackboxWifiManager.getInstance().setActivityChange(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The dialog may still be showing if the screen closes before the thread posts its result.
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroy();
    }
}
