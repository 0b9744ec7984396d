/*
 * Drives the home screen that lists the registered entries from DataManager's BB list in a view
 * pager and opens the live, playback, settings, search, help and OBD screens. onCreate binds the
 * views, builds one ChildFragment page per registered entry or a single AddFragment page when
 * there are none, selects the stored index and shows the disconnected layout. Clicks are
 * debounced, and several are ignored unless DataManager reports a connection. uiUpdate switches
 * between the connected and disconnected layouts and writes the connection flag back to
 * DataManager, which the click checks and the arrow logic read. startLoading and stopLoading are a
 * pair that disable the menu and animate the selected page while a request runs.
 */
package com.ixderia.gnet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.activity.MainActivity;
import com.lib.adapter.PagerAdapter;
import com.lib.dialog.CustomDialog;
import com.lib.dialog.Dialog;
import com.lib.global.DataManager;
import com.lib.global.Globals;
import com.lib.network.wifi.BlackboxWifiManager;
import com.ixderia.gnet.help.CustomerServiceActivity;
import com.ixderia.gnet.home.AddFragment;
import com.ixderia.gnet.home.ChildFragment;
import com.ixderia.gnet.live.PlayLiveActivity;
import com.ixderia.gnet.obd.OBDInfoActivity;
import com.ixderia.gnet.obd.OBDSettingsActivity;
import com.ixderia.gnet.playback.PlayBackListActivity;
import com.ixderia.gnet.search.SearchActivity;
import com.ixderia.gnet.setup.SettingsActivity;

public class GnetHomeActivity extends MainActivity implements View.OnClickListener, Globals {

    private RelativeLayout btnRecode;
    private RelativeLayout btnSetup;
    private RelativeLayout btn_obd;
    private ImageView imgRecode;
    private ImageView imgSetup;
    private TextView txtSetup;
    private TextView txtRecode;
    private RelativeLayout btnConnect;
    private RelativeLayout btnLive;
    private Button btn_bb_register_list_left;
    private Button btn_bb_register_list_right;
    private RelativeLayout btn_add_bb_top;
    private RelativeLayout btn_cs;
    private long mLastClickTime;
    private TextView txt_gnet_info;
    public Context mContext;
    private RelativeLayout closeBg;
    int select_idx = 0;
    /**
     * Must run before any other method that touches the view fields, since they stay null until
     * these lookups. It also sets mContext, which every start method uses to build its Intent, and
     * shows the package's version name, or "Ver Unknown" if the package lookup fails.
     */
    public void initResource() {

        setContentView(R.layout.activity_main);

        btnRecode = findViewById(R.id.btn_playlist);
        btnSetup = findViewById(R.id.btn_settings);

        imgRecode = findViewById(R.id.img_playlist);
        imgSetup = findViewById(R.id.img_settings);

        txtSetup = findViewById(R.id.txt_settings);
        txtRecode = findViewById(R.id.txt_playlist);
        txt_gnet_info = findViewById(R.id.txt_gnet_info);

        btnConnect = findViewById(R.id.btn_connect);
        btnLive = findViewById(R.id.btn_live);
        btn_bb_register_list_left = findViewById(R.id.btn_bb_register_list_left);
        btn_bb_register_list_right = findViewById(R.id.btn_bb_register_list_right);
        btn_add_bb_top = findViewById(R.id.btn_add_bb_top);
        btn_cs = findViewById(R.id.btn_cs);
        btn_obd = findViewById(R.id.btn_obd);
        closeBg = findViewById(R.id.close_bg);
        btn_obd.setOnClickListener(this);
        btn_bb_register_list_left.setOnClickListener(this);
        btn_bb_register_list_right.setOnClickListener(this);
        btn_add_bb_top.setOnClickListener(this);
        btnConnect.setOnClickListener(this);
        btnLive.setOnClickListener(this);
        btnRecode.setOnClickListener(this);
        btnSetup.setOnClickListener(this);
        btn_cs.setOnClickListener(this);
        mContext = this;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    0);
            txt_gnet_info.setText("Ver " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            txt_gnet_info.setText("Ver Unknown");
        }
    }

    /**
     * The order matters: views are bound first, then the pager is built and moved to DataManager's
     * selected index, and the screen always starts in the disconnected layout whatever the stored
     * flag was.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initResource();
        initViewPager();
        updateViewPager(DataManager.getInstance().getSelectBB());
        uiUpdate(false);
    }

    /**
     * Points the shared CustomDialog at this activity again so later dialogs attach here. It
     * re-enables the menu that startLive, startSearch or startLoading disabled, and clears the
     * click timestamp so the first tap after returning is not dropped.
     */
    protected void onResume() {
        super.onResume();
        CustomDialog.getInstance().setContext(this);
        setMenuBtnEnable(true);
        mLastClickTime = 0;
    }

    @Override
    public void onClick(View view) {
        // Debounce: with a tap at 1000 ms and another at 1300 ms of elapsedRealtime, 300 < 500, so
        // the second tap is dropped.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.btn_connect:
                // Connecting needs at least one registered entry; with an empty list an OK dialog
                // explains this instead.
                if(DataManager.getInstance().getBbLists().size() > 0)
                    connectWifi();
                else {
                    CustomDialog.getInstance().createOkDialog(getString(R.string.popup_notification_title), getString(R.string.no_registered_bb));
                }
                break;
            case R.id.btn_add_bb_top:
                startSearch();
                break;
            case R.id.btn_playlist:
                // Playlist, settings and live taps are silently ignored while DataManager's
                // connected flag is false.
                if (!DataManager.getInstance().isConnected()) {
                    return;
                }
                preStartRecode();
                break;
            case R.id.btn_settings:
                if (!DataManager.getInstance().isConnected()) {
                    return;
                }
                startSetup();
                break;
            case R.id.btn_live:
                if (!DataManager.getInstance().isConnected()) {
                    return;
                }
                startLive();
                break;
            case R.id.btn_obd:
                // Looks up the entry at the selected index and ignores the tap unless its
                // support_obd is above zero. The loading overlay is shown before the OBD load is
                // requested.
                if(DataManager.getInstance().getBbLists().get(DataManager.getInstance().getSelectBB()).support_obd <= 0){
                    return;
                }
                startLoading();
                BlackboxWifiManager.getInstance().loadOBD();
                break;
            case R.id.btn_cs:
                startHelp();
                break;
            case R.id.btn_bb_register_list_left:
                moveViewPageLeft();
                break;
            case R.id.btn_bb_register_list_right:
                moveViewPageRight();
                break;
        }
    }

    @Override
    public void startHelp() {
        // Each launcher sets the activity-change flag on BlackboxWifiManager before starting the
        // next activity. Request codes are 0 here, 308 for live, 312 for search, 311 for settings
        // and 309 for the playback list.
        BlackboxWifiManager.getInstance().setActivityChange(true);
        Intent intent = new Intent(mContext, CustomerServiceActivity.class);
        startActivityForResult(intent, 0);
    }

    public void startLive() {
        setMenuBtnEnable(false);
        BlackboxWifiManager.getInstance().setActivityChange(true);
        Intent intent = new Intent(mContext, PlayLiveActivity.class);
        startActivityForResult(intent, 308);
    }

    @Override
    public void startSearch() {
        setMenuBtnEnable(false);
        BlackboxWifiManager.getInstance().setActivityChange(true);
        // Before the search screen opens, Wi-Fi is disconnected unless isNormalWiFi() returns
        // true.
        if(!BlackboxWifiManager.getInstance().isNormalWiFi()){
            BlackboxWifiManager.getInstance().disconnectWiFi();
        }
        Intent intent = new Intent(mContext, SearchActivity.class);
        startActivityForResult(intent, 312);
    }

    @Override
    public void startSetup() {
        BlackboxWifiManager.getInstance().setActivityChange(true);
        Intent intent = new Intent(mContext, SettingsActivity.class);
        startActivityForResult(intent, 311);
    }

    /**
     * Prepares the sockets before the playback list opens: it sets the manager socket's playback
     * value to 1, clears frames already received on the stream socket, stores listEvent, and marks
     * recording start.
     */
    public void startRecode(final String listEvent) {
        DataManager.getInstance().getManagerSocket().set_is_playback(1);
        DataManager.getInstance().getStreamSocket().clearrecvframe();
        DataManager.getInstance().getManagerSocket().setGetListEvent(listEvent);
        DataManager.getInstance().getManagerSocket().setRecStart(true);
        BlackboxWifiManager.getInstance().setActivityChange(true);
        Intent intent = new Intent(mContext, PlayBackListActivity.class);
        startActivityForResult(intent, 309);
    }

    public void startOBD() {
        // When the OBD reset count equals 7, an OK/Cancel dialog is shown and the OBD settings
        // screen opens only for button value 2. Any other count opens the OBD info screen
        // directly.
        if(DataManager.getInstance().getOBDResetCount() == 7){
            CustomDialog.getInstance().createOkCancelDialog("OBD", getString(R.string.obd_setting_first), new Dialog.onClickCustomButton() {
                @Override
                public void onClickButton(int button) {
                    if(button == 2){
                        BlackboxWifiManager.getInstance().setActivityChange(true);
                        Intent intent = new Intent(mContext, OBDSettingsActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }
            });

        }else{
            BlackboxWifiManager.getInstance().setActivityChange(true);
            Intent intent = new Intent(mContext, OBDInfoActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void initViewPager() {
        setViewPager(findViewById(R.id.viewpager));
        PagerAdapter adapter = initViewpageApater();
        if(DataManager.getInstance().getBbLists().size() > 0){
            for (int i = 0; i < DataManager.getInstance().getBbLists().size(); i++) {
                adapter.addFragment(ChildFragment.newInstance(i), "ChildFramgment"+i);
            }
        }else {
            adapter.addFragment(AddFragment.getInstance(), "AddFragment");
        }

        getViewPager().setAdapter(adapter);
        notifyViewPager(true);
    }
    @Override
    public void uiUpdate(boolean connected){
        // The update is posted with zero delay to the main looper, so the views are changed on the
        // UI thread even when a caller runs on another thread. The change runs after the current
        // message finishes, not inside this call.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (connected) {
                btnLive.setVisibility(View.VISIBLE);
                btnConnect.setVisibility(View.GONE);
                btn_add_bb_top.setVisibility(View.GONE);
                btnRecode.setEnabled(true);
                btnSetup.setEnabled(true);
                imgRecode.setSelected(false);
                imgSetup.setSelected(false);
                txtRecode.setSelected(false);
                txtSetup.setSelected(false);
                // In the connected layout the OBD button appears only when the selected entry
                // reports support_obd above zero. The disconnected branch always hides it.
                if (DataManager.getInstance().getBbLists().get(DataManager.getInstance().getSelectBB()).support_obd > 0) {
                    btn_obd.setVisibility(View.VISIBLE);
                }
                // This flag is what the click checks and updateArrowPos read, so it changes only
                // when the posted block runs.
                DataManager.getInstance().setConnected(true);
                notifyViewPager(false);
            } else {
                btnLive.setVisibility(View.GONE);
                btn_obd.setVisibility(View.GONE);
                btnConnect.setVisibility(View.VISIBLE);
                btn_add_bb_top.setVisibility(View.VISIBLE);
                btnRecode.setEnabled(false);
                btnSetup.setEnabled(false);
                imgRecode.setSelected(true);
                imgSetup.setSelected(true);
                txtRecode.setSelected(true);
                txtSetup.setSelected(true);
                DataManager.getInstance().setConnected(false);
                notifyViewPager(true);
            }
        }, 0);
    }

    @Override
    public void startLoading() {
        setLoading(true);
        setMenuBtnEnable(false);
        ((ChildFragment) getViewpageApater().getItem(DataManager.getInstance().getSelectBB())).setAnimation(true);

        closeBg.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopLoading() {
        setLoading(false);
        setMenuBtnEnable(true);
        if(getViewpageApater() != null) {
            ((ChildFragment) getViewpageApater().getItem(DataManager.getInstance().getSelectBB())).setAnimation(false);
        }

        closeBg.setVisibility(View.GONE);
    }

    /**
     * Stores the current page index and refreshes which arrow buttons show.
     */
    public void setSelectIdx(int idx){
        this.select_idx = idx;
        updateArrowPos();
    }

    /**
     * Covers the menu, connect and arrow buttons. btnLive and btn_obd are not toggled here.
     */
    public void setMenuBtnEnable(boolean b){
        btnSetup.setEnabled(b);
        btnRecode.setEnabled(b);
        btn_add_bb_top.setEnabled(b);
        btnConnect.setEnabled(b);
        btn_bb_register_list_left.setEnabled(b);
        btn_bb_register_list_right.setEnabled(b);
        btn_cs.setEnabled(b);

    }
    private void updateArrowPos(){
        // Both arrows hide with one page or fewer, or while connected. With 3 pages, index 0 shows
        // only the right arrow, index 2 only the left, and index 1 shows both.
        if(getViewpageApater().getCount() <= 1 || DataManager.getInstance().isConnected()){
            btn_bb_register_list_left.setVisibility(View.GONE);
            btn_bb_register_list_right.setVisibility(View.GONE);
        }else {
            if(select_idx == 0){
                btn_bb_register_list_left.setVisibility(View.GONE);
                btn_bb_register_list_right.setVisibility(View.VISIBLE);
            }else if(select_idx == getViewpageApater().getCount()-1){
                btn_bb_register_list_left.setVisibility(View.VISIBLE);
                btn_bb_register_list_right.setVisibility(View.GONE);
            }else {
                btn_bb_register_list_left.setVisibility(View.VISIBLE);
                btn_bb_register_list_right.setVisibility(View.VISIBLE);
            }
        }
    }


}
