/*
 * Base screen for pages that talk to the device over Wi-Fi. It keeps the display on, and while in
 * the foreground it listens for broadcasts matching the Wi-Fi manager's filter and passes each
 * action to the subclass's onReceiveWiFi. Leaving through customStartActivity or resultFinish
 * first marks an activity change on the Wi-Fi manager. connectWifi enables Wi-Fi and connects to
 * the device currently selected in the data manager.
 */
package com.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.service.LocationChecker;

public abstract class WiFiActivity extends AppCompatActivity {
    private BroadcastReceiver mReceiver;
    private boolean isCancelUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The location prompt is skipped in landscape and before Android M; otherwise it appears
        // on every resume while location is off.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!LocationChecker.enableCheck(this))
                    LocationChecker.ShowPopup(this);
            }
        }

        // Registering in onResume and releasing in onPause means broadcasts reach onReceiveWiFi
        // only while the screen is in the foreground.
        initReceiver();
        LOGS.d("WIFI_CONNECT", "WIFI RESUME");
    }

    @Override
    protected void onPause() {
        super.onPause();
        relaseReceiver();
        LOGS.d("WIFI_CONNECT", "WIFI PAUSE");
    }

    protected void customStartActivity(Context c, Class<?> cls, int requestCode) {
        BlackboxWifiManager.getInstance().setActivityChange(true);
        Intent intent = new Intent(c, cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Every overload returns RESULT_OK. This one stores isSaveSetting as a boolean extra, so the
     * caller must read it as a boolean.
     */
    protected void resultFinish(int activityChange, boolean isSaveSetting)
    {
        BlackboxWifiManager.getInstance().setActivityChange(true);
        Intent intent = new Intent();
        intent.putExtra("isSaveSetting", isSaveSetting);
        intent.putExtra("activityChange", activityChange);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Uses the same keys as the boolean overload, but isSaveSetting is stored as an int; reading
     * it with the boolean getter gives that getter's default.
     */
    protected void resultFinish(int activityChange, int isSaveSetting)
    {
        BlackboxWifiManager.getInstance().setActivityChange(true);
        Intent intent = new Intent();
        intent.putExtra("isSaveSetting", isSaveSetting);
        intent.putExtra("activityChange", activityChange);
        setResult(RESULT_OK, intent);
        finish();
    }


    protected void resultFinish(int activityChange)
    {
        BlackboxWifiManager.getInstance().setActivityChange(true);
        Intent intent = new Intent();
        intent.putExtra("activityChange", activityChange);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Does nothing when no receiver is registered; clearing the field lets initReceiver register a
     * new one.
     */
    protected void relaseReceiver() {
        if(mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    protected abstract void onReceiveWiFi(String action);

    protected void connectWifi()
    {
        // Once set, this stays true for the life of the instance; the field is private and this
        // class never resets it.
        isCancelUpdate = true;

        // From Android Q the connection starts only if enabling Wi-Fi reports success; earlier
        // versions ignore the result and connect anyway. In both cases getSelectBB must be a valid
        // index into getBbLists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(BlackboxWifiManager.getInstance().setWifiEnable(this))
                BlackboxWifiManager.getInstance().startWiFi(DataManager.getInstance().getBbLists().get(DataManager.getInstance().getSelectBB()));
        } else {
            BlackboxWifiManager.getInstance().setWifiEnable(this);
            BlackboxWifiManager.getInstance().startWiFi(DataManager.getInstance().getBbLists().get(DataManager.getInstance().getSelectBB()));
        }
    }

    private void initReceiver() {
        // Releasing first means a repeated resume never leaves two receivers registered; after it
        // mReceiver is always null, so the block below always runs.
        relaseReceiver();

        if(mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    onReceiveWiFi(action);
                }
            };

            registerReceiver(mReceiver, BlackboxWifiManager.getInstance().getBroadcastFilter());
        }
    }

    public boolean isCancelUpdate() {
        return isCancelUpdate;
    }
}
