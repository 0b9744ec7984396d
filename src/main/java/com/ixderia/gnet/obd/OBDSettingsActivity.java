/*
 * Lets the user view and change the OBD setting menus on the camera. On create, a background
 * thread asks the camera for menu lists 1 through 8 in order and stops at the first one that does
 * not return 0, so the menus shown are the unbroken run from 1. The UI thread then builds a title
 * and a radio group for each menu from the items DataManager holds. Tapping an item sends it with
 * the same socket call on a new thread and toasts saved or failed. Wi-Fi loss finishes with result
 * 0, back finishes with result 1, and stopping for anything but another app screen drops the
 * Wi-Fi.
 */
package com.ixderia.gnet.obd;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * OBD settings screen: reads the camera's setting menu lists, from type 1 up to the first type
 * the camera has no list for (types below 9 are menus), and shows each as a group of choices.
 * A choice goes back with the same call: the menu's type and "type=choice" as the command.
 */
public class OBDSettingsActivity extends WiFiActivity {
    private static final String CLASS_NAME = "OBDSettingsActivity";
    /**
     * The menu types tried run from MENU_FIRST to MENU_LAST, both included.
     */
    private static final int MENU_FIRST = 1;
    private static final int MENU_LAST = 8;

    private Dialog loadingDialog;
    private ManagerSocket socket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_settings);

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

        socket = DataManager.getInstance().getManagerSocket();
        new Thread() {
            @Override
            public void run() {
                int type = MENU_FIRST;
                // If types 1, 2 and 3 return 0 and type 4 does not, the loop stops at type 4 and
                // last is 3; if all eight return 0, the loop ends at type 9 and last is 8.
                while (type <= MENU_LAST && socket.OBD_get_setting_menu_list(type, "") == 0)
                    type++;
                // last is 0 when type 1 already fails, and the UI step below reports that as a
                // read failure with no menus.
                final int last = type - 1;
                LOGS.d(CLASS_NAME, "OBD menu lists " + MENU_FIRST + ".." + last);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        if (last < MENU_FIRST)
                            Toast.makeText(OBDSettingsActivity.this, R.string.obd_read_fail, Toast.LENGTH_SHORT).show();
                        // Menus are appended to obd_menu_list in type order, each one below the
                        // one before.
                        for (int t = MENU_FIRST; t <= last; t++)
                            showMenu(t);
                    }
                });
            }
        }.start();
    }

    private void showMenu(final int type) {
        LinearLayout list = findViewById(R.id.obd_menu_list);
        TextView title = new TextView(this);
        title.setText(getString(R.string.obd_setting_menu, type));
        list.addView(title);

        // Buttons in a RadioGroup allow one checked choice per menu; none is checked when the menu
        // is built.
        RadioGroup group = new RadioGroup(this);
        // The item count and labels come from what DataManager stored during the list requests, so
        // this runs only after the loop in onCreate.
        for (int idx = 0; idx < DataManager.getInstance().get_obd_menu_count(type); idx++) {
            // item is final so that each button's listener sends its own label.
            final String item = DataManager.getInstance().get_obd_menu(type, idx);
            RadioButton button = new RadioButton(this);
            button.setText(item);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendChoice(type, item);
                }
            });
            group.addView(button);
        }
        list.addView(group);
    }

    private void sendChoice(final int type, final String item) {
        new Thread() {
            @Override
            public void run() {
                // The command joins the type and the item with "=", so type 3 with item "ON" sends
                // "3=ON"; a negative result counts as failed and any other as saved.
                final int result = socket.OBD_get_setting_menu_list(type, type + "=" + item);
                LOGS.d(CLASS_NAME, "OBD choice " + type + "=" + item + " : " + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OBDSettingsActivity.this, result < 0 ? R.string.obd_setting_fail : R.string.obd_setting_saved, Toast.LENGTH_SHORT).show();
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
        BlackboxWifiManager.getInstance().setActivityChange(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroy();
    }
}
