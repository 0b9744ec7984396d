/*
 * Registers a camera found by a Wi-Fi scan. Scan results arrive through the overridden hooks:
 * uiRefresh clears the list, startSelect fills it from DataManager, and scanFailure reports that
 * none were found. A tap joins the camera's Wi-Fi, and a broadcast receiver waits for the
 * connection. A worker thread then logs in, reads the device info and saves the camera into the
 * registered list. The joinReceiver field holds at most one receiver, which is released on
 * connect, on disconnect, on a new attempt or on destroy. On success the result is RESULT_OK and
 * the screen closes; on failure the camera's Wi-Fi is dropped and a notice is shown.
 */
package com.ixderia.gnet.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixderia.gnet.R;
import com.lib.dialog.Dialog;
import com.lib.dialog.DialogID;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.network.socket.ManagerSocket;
import com.lib.network.socket.Protocol;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.network.wifi.WiFiState;
import com.lib.network.wifi.WifiDataStruct;

import java.util.ArrayList;

/**
 * Registers a camera: lists the cameras a Wi-Fi scan finds; the chosen one's Wi-Fi is joined, its
 * device info read by the list login, and it is saved as registered (result OK).
 */
public class SearchActivity extends com.lib.search.SearchActivity implements DialogID {
    private static final String CLASS_NAME = "SearchActivity";
    /** The camera's initial password, which the register login uses. */
    private static final String INIT_PASSWORD = "000000";

    private TextView txtState;
    private ProgressBar progressSearch;
    /**
     * Kept in the same order as the adapter's SSID strings, so a tapped position picks the
     * matching camera directly; the two are always cleared and refilled together.
     */
    private final ArrayList<WifiDataStruct> cameras = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;
    /**
     * The one pending join listener, or null; releaseJoinReceiver unregisters it and sets it to
     * null, so it is not unregistered twice.
     */
    private BroadcastReceiver joinReceiver;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        txtState = findViewById(R.id.txt_search_state);
        progressSearch = findViewById(R.id.progress_search);
        ListView listSearch = findViewById(R.id.list_search);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listSearch.setAdapter(listAdapter);
        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                register(cameras.get(position));
            }
        });
        findViewById(R.id.btn_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_search_rescan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        // A scan starts as soon as the screen opens; the rescan button runs the same path.
        startScan();
    }

    @Override
    protected void onDestroy() {
        releaseJoinReceiver();
        super.onDestroy();
    }

    @Override
    protected void uiRefresh() {
        cameras.clear();
        listAdapter.clear();
        progressSearch.setVisibility(View.VISIBLE);
        txtState.setText(R.string.search_searching);
    }

    /**
     * Runs on the FTP thread once the model pictures are fetched.
     */
    @Override
    protected void startSelect() {
        // The list and the views belong to the main thread, so the copy is made there. Copying
        // into this screen's own list keeps later changes to DataManager's list from shifting the
        // positions the adapter shows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameras.clear();
                cameras.addAll(DataManager.getInstance().getWifiDataStructArrayList());
                listAdapter.clear();
                for (WifiDataStruct wifi : cameras) {
                    listAdapter.add(wifi.getSsid());
                }
                progressSearch.setVisibility(View.GONE);
                txtState.setText(R.string.search_select);
            }
        });
    }

    @Override
    protected void scanFailure() {
        progressSearch.setVisibility(View.GONE);
        txtState.setText(R.string.search_not_found);
        showOkDialog(getString(R.string.search_not_found));
    }

    /**
     * Joins the camera's Wi-Fi; the registration goes on when WIFI_CONNECTED arrives.
     */
    private void register(final WifiDataStruct wifi) {
        // The dialog cannot be cancelled, so no second registration can start while one is
        // running; readDeviceInfo closes it on success and registerFailed on failure.
        loadingDialog = new Dialog(this, DIALOG_LOADING, null);
        loadingDialog.setMsg(getString(R.string.search_registering));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // The receiver from a previous attempt is dropped first, so a late broadcast from it
        // cannot carry on a registration for a different camera.
        releaseJoinReceiver();
        joinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (WiFiState.WIFI_CONNECTED.equals(intent.getAction())) {
                    // The receiver releases itself before acting, so only the first connect or
                    // disconnect event after startWiFi counts.
                    releaseJoinReceiver();
                    readDeviceInfo(wifi);
                } else if (WiFiState.WIFI_DISCONNECTED.equals(intent.getAction())) {
                    releaseJoinReceiver();
                    registerFailed();
                }
            }
        };
        // The receiver is registered before startWiFi, so the connect broadcast cannot arrive
        // before anything is listening for it.
        registerReceiver(joinReceiver, BlackboxWifiManager.getInstance().getBroadcastFilter());
        BlackboxWifiManager.getInstance().startWiFi(wifi.getSsid());
    }

    private void readDeviceInfo(final WifiDataStruct wifi) {
        new Thread() {
            @Override
            public void run() {
                // A fresh socket to the camera's address and port with the initial credentials,
                // separate from the socket that DataManager holds.
                ManagerSocket socket = new ManagerSocket(DataManager.getInstance().getCameraAddress(),
                        String.valueOf(Protocol.CAMERA_PORT), "admin", INIT_PASSWORD);
                Protocol.BBSEARCHLIST searchInfo = new Protocol.BBSEARCHLIST();
                // The register login (initial password) first, then the list login's device info.
                int result = socket.connect_register(searchInfo);
                // The list login runs only if the register login returned 0; both calls fill the
                // same searchInfo, and any non-zero result counts as a failure.
                if (result == 0)
                    result = socket.connectlist(searchInfo);
                LOGS.d(CLASS_NAME, "register " + wifi.getSsid() + " " + result);
                final boolean registered = result == 0;
                // The camera is saved on the worker thread before the Wi-Fi is dropped; it needs
                // only the device info already read.
                if (registered)
                    saveCamera(wifi, searchInfo);
                // The camera's Wi-Fi is dropped after either outcome, and on failure
                // registerFailed drops it once more.
                BlackboxWifiManager.getInstance().disconnectWiFi();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (registered) {
                            // This is the dialog shown by register; on failure registerFailed
                            // dismisses it instead.
                            loadingDialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            registerFailed();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Adds the camera to the registered list, or updates it when its SSID is registered already.
     */
    private void saveCamera(WifiDataStruct wifi, Protocol.BBSEARCHLIST searchInfo) {
        // The entry's name is the SSID, which is also the key the search below uses to find an
        // earlier registration.
        ArrayAdapters.BBListInfo info = new ArrayAdapters.BBListInfo(wifi.getSsid(), searchInfo.getModel(), INIT_PASSWORD);
        Protocol.VERSION_INFO ver = searchInfo.getVer();
        info.setVer(ver.getMajor(), ver.getMinor(), ver.getPatch(), ver.getExt());
        info.setVersion(ver.getMajor() + "." + ver.getMinor() + "." + ver.getPatch() + "." + ver.getExt());
        info.setFWPreFix(searchInfo.getFWPreFix());
        info.setLanguage(searchInfo.getLanguage());
        info.setSupport_obd(searchInfo.getSupport_obd());
        info.setSupportNotifyService(searchInfo.isSupportEventService());
        info.setSupport_50fps(searchInfo.isSupport_50fps());
        info.setSupport_adas(searchInfo.isSupport_adas());
        info.setSupport_adas_guide(searchInfo.isSupport_adas_guide());
        info.setSupport_audio_rec_always_off(searchInfo.isSupport_audio_rec_always_off());
        info.setSupport_cloud(searchInfo.isSupport_cloud());
        info.setSupport_fps_ja(searchInfo.isSupport_fps_ja());
        info.setSupport_impact_10(searchInfo.isSupport_impact_10());
        info.setSupport_inside(searchInfo.isSupport_inside());
        info.setSupport_left_right(searchInfo.isSupport_left_right());
        info.setSupport_nightvision(searchInfo.isSupport_nightvision());
        info.setSupport_no_rear(searchInfo.isSupport_no_rear());
        info.setSupport_oem_mirror(searchInfo.isSupport_oem_mirror());
        info.setSupport_osd_speed_onoff(searchInfo.isSupport_osd_speed_onoff());
        info.setSupport_parking_fps(searchInfo.isSupport_parking_fps());
        info.setSupport_parking_off_1m(searchInfo.isSupport_parking_off_1m());
        info.setNot_support_event_rec_5sec(searchInfo.isNot_support_event_rec_5sec());

        ArrayList<ArrayAdapters.BBListInfo> bbLists = DataManager.getInstance().getBbLists();
        // idx starts at size, meaning not found; the loop keeps the last match, so if names
        // repeat, the later entry is the one replaced.
        int idx = bbLists.size();
        for (int i = 0; i < bbLists.size(); i++) {
            if (bbLists.get(i).bbName.equals(info.bbName))
                idx = i;
        }
        if (idx < bbLists.size()) {
            // A camera registered again keeps the nickname the user gave it; every other field
            // comes from the new device info.
            info.setNickName(bbLists.get(idx).getNickName());
            bbLists.set(idx, info);
        } else {
            bbLists.add(info);
        }
        // idx is the entry's position in both cases: either the old slot, or the size before the
        // add, which becomes the new last index; with three cameras and no match, idx 3 is the
        // appended entry.
        DataManager.getInstance().setSelectBB(idx);
        DataManager.getInstance().saveInstanceData(this);
    }

    /**
     * Reached from the receiver on disconnect and from the worker's failure path; the null check
     * covers a call made when no dialog exists.
     */
    private void registerFailed() {
        BlackboxWifiManager.getInstance().disconnectWiFi();
        if (loadingDialog != null)
            loadingDialog.dismiss();
        showOkDialog(getString(R.string.search_register_fail));
    }

    private void showOkDialog(String msg) {
        Dialog dialog = new Dialog(this, DIALOG_OK, null);
        dialog.setTitle(getString(R.string.popup_notification_title));
        dialog.setMsg(msg);
        dialog.setImg(R.mipmap.ic_popup_title_notice);
        dialog.setBtnOk(getString(R.string.popup_ok_btn));
        dialog.show();
    }

    private void releaseJoinReceiver() {
        if (joinReceiver != null) {
            unregisterReceiver(joinReceiver);
            joinReceiver = null;
        }
    }
}
