/*
 * Edits the camera's BBSETUP settings as plain key and value rows. Each Item pairs a key with a
 * getter and a setter, and which items are shown depends on the setsetup form and on what the
 * camera reported. onCreate opens a separate socket and reads the settings on a worker thread.
 * showSetup then builds items and one EditText per item, in the same order, into values. saveSetup
 * writes every field back into the same bbSetup through the setters, parsing number items as
 * integers, and only then sends the whole structure with setsetup. Save stays disabled until the
 * read succeeds, so bbSetup is set before any write.
 */
package com.ixderia.gnet.setup;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.gnet.R;
import com.lib.activity.WiFiActivity;
import com.lib.dialog.Dialog;
import com.lib.dialog.DialogID;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.network.socket.ManagerSocket;
import com.lib.network.socket.Protocol;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.network.wifi.WiFiState;

import java.util.ArrayList;

/**
 * Settings screen: reads the camera's settings (connectsetup), shows each one that setsetup
 * writes back as a key and an editable value, and Save writes them (setsetup).
 */
public class SettingsActivity extends WiFiActivity {
    private static final String CLASS_NAME = "SettingsActivity";

    /**
     * Reads one field of a BBSETUP; the value is shown through String.valueOf, so it can be either
     * a number or text.
     */
    private interface Getter {
        Object get(Protocol.BBSETUP s);
    }

    /**
     * Writes one field from the edited text; number setters parse it and can throw
     * NumberFormatException, which saveSetup catches.
     */
    private interface Setter {
        void set(Protocol.BBSETUP s, String v);
    }

    /** A setting: its key as the camera names it, and its place in BBSETUP. */
    private static class Item {
        /**
         * Shown as the row's label and also set as the EditText's tag.
         */
        final String key;
        /**
         * Marks an integer field: its EditText takes signed digits and its setter parses the text.
         */
        final boolean number;
        final Getter getter;
        final Setter setter;

        Item(String key, boolean number, Getter getter, Setter setter) {
            this.key = key;
            this.number = number;
            this.getter = getter;
            this.setter = setter;
        }
    }

    private static Item num(String key, Getter g, Setter s) {
        return new Item(key, true, g, s);
    }

    private static Item text(String key, Getter g, Setter s) {
        return new Item(key, false, g, s);
    }

    /**
     * Spaces around the text are dropped before parsing, so " 12 " gives 12, while "" or "1.5"
     * throws NumberFormatException.
     */
    private static int i(String v) {
        return Integer.parseInt(v.trim());
    }

    /** Settings that getsetup reads and setsetup sends in both of its forms. */
    private static final Item[] ITEMS = {
            num("parking_frame", s -> s.get_parking_frame(), (s, v) -> s.set_parking_frame(i(v))),
            num("use_mirror", s -> s.getUse_mirror(), (s, v) -> s.setUse_mirror(i(v))),
            num("use_mirror2", s -> s.getUse_mirror2(), (s, v) -> s.setUse_mirror2(i(v))),
            num("audio_input", s -> s.get_audio_input(), (s, v) -> s.set_audio_input(i(v))),
            num("recycle", s -> s.get_recycle(), (s, v) -> s.set_recycle(i(v))),
            num("gmt_new", s -> s.get_gmtNew(), (s, v) -> s.set_gmtNew(i(v))),
            num("summertime_idx", s -> s.get_gmtSummertimeIDX(), (s, v) -> s.set_gmtSummertimeIDX(i(v))),
            num("gmt", s -> s.get_gmt(), (s, v) -> s.set_gmt(i(v))),
            text("auto_reboot", s -> s.get_auto_reboot(), (s, v) -> s.set_auto_reboot(v)),
            num("speaker", s -> s.get_speaker(), (s, v) -> s.set_speaker(i(v))),
            num("event_filter_emergency", s -> s.get_eventfilter_emergency(), (s, v) -> s.set_eventfilter_emergency(i(v))),
            num("event_filter_impact", s -> s.get_eventfilter_impact(), (s, v) -> s.set_eventfilter_impact(i(v))),
            num("event_filter_parking", s -> s.get_eventfilter_parking(), (s, v) -> s.set_eventfilter_parking(i(v))),
            num("event_filter_motion", s -> s.get_eventfilter_motion(), (s, v) -> s.set_eventfilter_motion(i(v))),
            num("post_alarm", s -> s.get_post_alarm(), (s, v) -> s.set_post_alarm(i(v))),
            num("parking_sensitivity", s -> s.get_parking_sensitivity(), (s, v) -> s.set_parking_sensitivity(i(v))),
            num("gsensor_sensitivity", s -> s.get_gsensor_sensitivity(), (s, v) -> s.set_gsensor_sensitivity(i(v))),
            num("event_capacity", s -> s.get_event_capacity(), (s, v) -> s.set_event_capacity(i(v))),
            text("car_info", s -> s.get_car_info(), (s, v) -> s.set_car_info(v)),
            text("driver_info", s -> s.get_driver_info(), (s, v) -> s.set_driver_info(v)),
            text("serial_info", s -> s.get_serial_info(), (s, v) -> s.set_serial_info(v)),
            text("user_time_set", s -> s.get_user_time_set(), (s, v) -> s.set_user_time_set(v)),
            num("use_summertime", s -> s.get_use_summertime(), (s, v) -> s.set_use_summertime(i(v))),
            num("sleep_voltage", s -> s.get_sleep_voltage(), (s, v) -> s.set_sleep_voltage(i(v))),
            num("wakeup_voltage", s -> s.get_wakeup_voltage(), (s, v) -> s.set_wakeup_voltage(i(v))),
            num("use_lbp", s -> s.get_use_lbp(), (s, v) -> s.set_use_lbp(i(v))),
            num("use_adas", s -> s.getUse_adas(), (s, v) -> s.setUse_adas(i(v))),
            num("use_adas_ldws", s -> s.getUse_adas_ldws(), (s, v) -> s.setUse_adas_ldws(i(v))),
            num("use_adas_fvsa", s -> s.getUse_adas_fvsa(), (s, v) -> s.setUse_adas_fvsa(i(v))),
            num("use_adas_cw", s -> s.getUse_adas_cw(), (s, v) -> s.setUse_adas_cw(i(v))),
            num("adas_ldw_sense", s -> s.getAdas_ldw_sense(), (s, v) -> s.setAdas_ldw_sense(i(v))),
            num("adas_fcw_sense", s -> s.getAdas_fcw_sense(), (s, v) -> s.setAdas_fcw_sense(i(v))),
            num("adas_ldSpeed", s -> s.getAdas_ldSpeed(), (s, v) -> s.setAdas_ldSpeed(i(v))),
            num("use_mile", s -> s.getUse_mile(), (s, v) -> s.setUse_mile(i(v))),
            num("use_nightvision", s -> s.getUse_nightvision(), (s, v) -> s.setUse_nightvision(i(v))),
            num("volume", s -> s.get_volume(), (s, v) -> s.set_volume(i(v))),
            num("voice_guidance", s -> s.get_voice_guidance(), (s, v) -> s.set_voice_guidance(i(v))),
            num("security_led", s -> s.get_security_led(), (s, v) -> s.set_security_led(i(v))),
            num("high_temperature_shutdown", s -> s.get_high_temperature_shutdown(), (s, v) -> s.set_high_temperature_shutdown(i(v))),
            num("auto_off", s -> s.get_auto_off(), (s, v) -> s.set_auto_off(i(v))),
            num("safedrive", s -> s.get_safedrive(), (s, v) -> s.set_safedrive(i(v))),
            num("use_cloud", s -> s.get_use_cloud(), (s, v) -> s.set_use_cloud(i(v))),
            text("use_cloud_ssid_1", s -> s.get_cloud_ssid1(), (s, v) -> s.set_cloud_ssid1(v)),
            text("use_cloud_pw_1", s -> s.get_cloud_ssid_pwd1(), (s, v) -> s.set_cloud_ssid_pwd1(v)),
            text("use_cloud_ssid_2", s -> s.get_cloud_ssid2(), (s, v) -> s.set_cloud_ssid2(v)),
            text("use_cloud_pw_2", s -> s.get_cloud_ssid_pwd2(), (s, v) -> s.set_cloud_ssid_pwd2(v)),
            text("use_cloud_ssid_3", s -> s.get_cloud_ssid3(), (s, v) -> s.set_cloud_ssid3(v)),
            text("use_cloud_pw_3", s -> s.get_cloud_ssid_pwd3(), (s, v) -> s.set_cloud_ssid_pwd3(v)),
            num("parking_off", s -> s.getParking_off(), (s, v) -> s.setParking_off(i(v))),
            num("use_winter_lbp", s -> s.getUse_winter_lbp(), (s, v) -> s.setUse_winter_lbp(i(v))),
            num("use_ssid", s -> s.getUse_ssid(), (s, v) -> s.setUse_ssid(i(v))),
    };

    /** Settings of one channel, sent for channel 0 only in the first form. */
    private static Item[] channelItems(final int ch) {
        // Each lambda captures ch, so the items for channel 2 read and write index 2 under keys
        // such as ch2_resolution.
        return new Item[]{
                num("ch" + ch + "_resolution", s -> s.get_resolution(ch), (s, v) -> s.set_resolution(ch, i(v))),
                num("ch" + ch + "_normal_frame", s -> s.get_normal_frame(ch), (s, v) -> s.set_normal_frame(ch, i(v))),
                num("ch" + ch + "_event_frame", s -> s.get_event_frame(ch), (s, v) -> s.set_event_frame(ch, i(v))),
                num("ch" + ch + "_adjust_brightness", s -> s.get_brightness(ch), (s, v) -> s.set_brightness(ch, i(v))),
        };
    }

    /** Settings that only the second form sends. */
    private static final Item[] ITEMS_2 = {
            num("use_mirrorflip0", s -> s.get_use_mirrorflip0(), (s, v) -> s.set_use_mirrorflip0(i(v))),
            num("use_mirrorflip1", s -> s.get_use_mirrorflip1(), (s, v) -> s.set_use_mirrorflip1(i(v))),
            num("use_mirrorflip2", s -> s.get_use_mirrorflip2(), (s, v) -> s.set_use_mirrorflip2(i(v))),
            num("use_mirrorflip3", s -> s.get_use_mirrorflip3(), (s, v) -> s.set_use_mirrorflip3(i(v))),
            num("use_hdmitvout", s -> s.get_use_hdmitvout(), (s, v) -> s.set_use_hdmitvout(i(v))),
    };

    /**
     * items and values run in parallel: values entry n is the EditText for items entry n, and
     * saveSetup relies on that pairing.
     */
    private final ArrayList<Item> items = new ArrayList<>();
    private final ArrayList<EditText> values = new ArrayList<>();
    /**
     * Opened in onCreate and closed in onDestroy; both the read and the save go over it.
     */
    private ManagerSocket setupSocket;
    /**
     * Set once by showSetup to the structure DataManager holds after connectsetup; saveSetup edits
     * and sends this same object.
     */
    private Protocol.BBSETUP bbSetup;
    /**
     * Either 1 or 2: the setsetup form, which also decides how many channels are shown.
     */
    private int nVersion;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSetup();
            }
        });
        // Stays disabled until showSetup runs, so saveSetup never meets a null bbSetup or empty
        // lists.
        findViewById(R.id.btn_save).setEnabled(false);

        // Firmware from 1.0.3 on takes the settings of every channel (setsetup's second form).
        nVersion = DataManager.getInstance().compVersion(1, 0, 3) ? 2 : 1;
        // A session of its own, so the camera's main connection stays as it is.
        setupSocket = new ManagerSocket(DataManager.getInstance().getManagerSocket().getDvrPC());
        // The settings belong to the camera currently selected in the registered list; its info is
        // passed to connectsetup and later decides the optional rows in showSetup.
        final ArrayAdapters.BBListInfo info = DataManager.getInstance().getBbLists().get(DataManager.getInstance().getSelectBB());

        startLoading();
        new Thread() {
            @Override
            public void run() {
                // On success the settings are taken from DataManager.getBBSetup(); on a negative
                // result only a toast appears, and Save stays disabled on an empty screen.
                final int result = setupSocket.connectsetup(info);
                LOGS.d(CLASS_NAME, "connectsetup " + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        if (result < 0) {
                            Toast.makeText(SettingsActivity.this, R.string.settings_read_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showSetup(DataManager.getInstance().getBBSetup(), info);
                    }
                });
            }
        }.start();
    }

    private void showSetup(Protocol.BBSETUP setup, ArrayAdapters.BBListInfo info) {
        bbSetup = setup;
        // Form 1 shows channel 0 only, and form 2 shows channels 0 to 3, so form 2 puts 16 channel
        // rows ahead of the common ones; ITEMS follow, then ITEMS_2 for form 2 only.
        for (int ch = 0; ch < (nVersion == 1 ? 1 : 4); ch++) {
            for (Item item : channelItems(ch))
                items.add(item);
        }
        for (Item item : ITEMS)
            items.add(item);
        if (nVersion != 1) {
            for (Item item : ITEMS_2)
                items.add(item);
        }
        // Sent only when the camera reported it.
        if (setup.get_buzzer() >= 0)
            items.add(num("use_event_buzzer", s -> s.get_buzzer(), (s, v) -> s.set_buzzer(i(v))));
        // Added only when the stored device info marks the on-screen speed switch as supported.
        if (info.isSupport_osd_speed_onoff())
            items.add(num("osd_speed_onoff", s -> s.getOsd_speed_onoff(), (s, v) -> s.setOsd_speed_onoff(i(v))));

        LinearLayout list = findViewById(R.id.settings_list);
        for (Item item : items) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView key = new TextView(this);
            key.setText(item.key);
            EditText value = new EditText(this);
            value.setTag(item.key);
            value.setSingleLine(true);
            // Number items get a signed numeric keyboard; text items accept any input.
            if (item.number)
                value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            // The getter's value is shown in its string form, so an int 3 appears as "3".
            value.setText(String.valueOf(item.getter.get(setup)));
            // A width of 0 with weight 1 gives the key and the value half the row each.
            row.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(value, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            list.addView(row);
            values.add(value);
        }
        findViewById(R.id.btn_save).setEnabled(true);
    }

    private void saveSetup() {
        try {
            // All setters run before anything is sent. A bad number stops the loop part way, after
            // the earlier fields of bbSetup have already changed, and nothing is sent; the next
            // Save writes every field again from the rows.
            for (int idx = 0; idx < items.size(); idx++)
                items.get(idx).setter.set(bbSetup, values.get(idx).getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.settings_save_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        startLoading();
        new Thread() {
            @Override
            public void run() {
                // The same bbSetup object is sent in the form chosen in onCreate; a negative
                // result is reported as a failure.
                final int result = setupSocket.setsetup(bbSetup, nVersion);
                LOGS.d(CLASS_NAME, "setsetup " + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        Toast.makeText(SettingsActivity.this, result < 0 ? R.string.settings_save_fail : R.string.settings_saved, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }

    private void startLoading() {
        // Each call makes a new dialog, and the field keeps only the latest one.
        loadingDialog = new Dialog(this, DialogID.DIALOG_LOADING, null);
        loadingDialog.setMsg(getString(R.string.popup_loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void stopLoading() {
        // Does nothing when no dialog was made or it is already closed, so onDestroy can always
        // call it.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    protected void onReceiveWiFi(String action) {
        if (WiFiState.WIFI_DISCONNECTED.equals(action)) {
            // 0 is the Wi-Fi-lost result code.
            resultFinish(0);
        }
    }

    @Override
    public void onBackPressed() {
        // 1 is the back result code.
        resultFinish(1);
    }

    @Override
    protected void onStop() {
        // Leaving for anything but one of the app's screens drops the camera's Wi-Fi.
        if (!BlackboxWifiManager.getInstance().isActivityChange()) {
            BlackboxWifiManager.getInstance().disconnectWiFi();
            resultFinish(0);
        }
        // The flag is cleared after every stop, so the next screen change must set it again.
        BlackboxWifiManager.getInstance().setActivityChange(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stopLoading();
        // Closes this screen's own settings session, which is separate from the main connection.
        setupSocket.disconnection();
        super.onDestroy();
    }
}
