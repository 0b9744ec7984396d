/*
 * Runs the home screen's pager of registered cameras and the Wi-Fi join to the selected one. Page
 * changes write the selected index into DataManager and call setSelectIdx. connectWifi starts the
 * join; on WIFI_CONNECTED, onReceiveWiFi opens the camera socket on a background thread and hands
 * the result to onConnected on the UI thread. The isLoading flag, together with DataManager's
 * connected state, decides whether swiping is allowed. setViewPager and initViewpageApater must
 * run before the paging methods, which read both fields.
 */
package com.lib.activity;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.ixderia.gnet.R;
import com.lib.adapter.CustomViewPager;
import com.lib.adapter.PagerAdapter;
import com.lib.dialog.CustomDialog;
import com.lib.dialog.Dialog;
import com.lib.firmware.NewFirmware;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.network.wifi.WiFiState;

/**
 * Base of the home screen: the pager of registered cameras, connecting to the selected one over
 * its Wi-Fi, and the results of the screens home opens.
 */
public abstract class MainActivity extends WiFiActivity implements WiFiState {
    private CustomViewPager viewPager;
    private PagerAdapter viewPagerAdapter;
    /**
     * Set only by setLoading. While true, the back key is ignored and a WIFI_CONNECTED broadcast
     * opens the camera socket; while false, that broadcast is dropped.
     */
    private boolean isLoading;

    public abstract void startHelp();

    public abstract void startSearch();

    public abstract void startSetup();

    public abstract void startLoading();

    public abstract void stopLoading();

    public abstract void initViewPager();

    public abstract void uiUpdate(boolean connected);

    public abstract void setSelectIdx(int idx);

    public abstract void startRecode(String listEvent);

    public abstract void startOBD();

    /**
     * The listener keeps DataManager's selected camera and the subclass's arrows in step with the
     * pager, since ViewPager calls onPageSelected for both swipes and setCurrentItem to another
     * page.
     */
    public void setViewPager(CustomViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DataManager.getInstance().setSelectBB(position);
                setSelectIdx(position);
            }
        });
    }

    public CustomViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Each call builds a fresh, empty adapter and replaces the stored one. It is not attached to
     * viewPager here, so the caller must set it on the pager before the paging methods read its
     * count.
     */
    public PagerAdapter initViewpageApater() {
        viewPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        return viewPagerAdapter;
    }

    public PagerAdapter getViewpageApater() {
        return viewPagerAdapter;
    }

    /**
     * Swiping between cameras only while disconnected (enable true); refreshes the pages and
     * arrows.
     */
    public void notifyViewPager(boolean enable) {
        viewPager.setPagingEnabled(enable);
        // Rebuilds the pages from the adapter's current list before the arrows are recomputed from
        // the current item.
        viewPagerAdapter.notifyDataSetChanged();
        setSelectIdx(viewPager.getCurrentItem());
    }

    public void updateViewPager(int idx) {
        // An index at or past the end, such as 3 when only 3 cameras remain, falls back to page 0.
        if (idx >= viewPagerAdapter.getCount())
            idx = 0;
        viewPager.setCurrentItem(idx, false);
        // Set directly as well, since setCurrentItem to the page already shown fires no
        // onPageSelected.
        DataManager.getInstance().setSelectBB(idx);
        setSelectIdx(idx);
    }

    public void moveViewPageLeft() {
        if (viewPager.getCurrentItem() > 0)
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    public void moveViewPageRight() {
        // With 4 pages, index 3 is the last one moved to; on page 0 the left move above does
        // nothing.
        if (viewPager.getCurrentItem() < viewPagerAdapter.getCount() - 1)
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        // Swiping is allowed only when neither loading nor connected, so a connected camera locks
        // the pager even when loading is false.
        viewPager.setPagingEnabled(!loading && !DataManager.getInstance().isConnected());
    }

    /**
     * Asks which recordings to list: all (top button) or events only (middle); bottom cancels.
     */
    public void preStartRecode() {
        Dialog dialog = new Dialog(this, Dialog.DIALOG_SELECT, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int type) {
                // Type 2 is the OK button (all records, "A") and 1 the cancel button (event
                // records, "E"). The bottom button sends neither, so nothing starts.
                if (type == 2)
                    startRecode("A");
                else if (type == 1)
                    startRecode("E");
            }
        });
        dialog.setTitle(getString(R.string.home_playlist));
        dialog.setMsg(getString(R.string.select_event));
        dialog.setBtnOk(getString(R.string.all_record));
        dialog.setBtnCancel(getString(R.string.event_record));
        dialog.setBtnBottom(getString(R.string.popup_cancel_btn));
        dialog.show();
    }

    /**
     * Loading shows while the join runs; not when only the system Wi-Fi panel opened.
     */
    @Override
    protected void connectWifi() {
        super.connectWifi();
        if (!BlackboxWifiManager.getInstance().isNormalWiFi())
            startLoading();
    }

    @Override
    protected void onReceiveWiFi(String action) {
        if (WIFI_CONNECTED.equals(action)) {
            // A connection broadcast that arrives with no join loading opens no socket.
            if (!isLoading)
                return;
            // The camera is fixed here on the UI thread, so the result is applied to the camera
            // that was selected when the network came up.
            final ArrayAdapters.BBListInfo info = DataManager.getInstance().getBbLists().get(DataManager.getInstance().getSelectBB());
            new Thread() {
                @Override
                public void run() {
                    // The socket connect blocks, so it runs on its own thread; onConnected treats
                    // 0 as success.
                    final int result = DataManager.getInstance().getManagerSocket().connect(info);
                    LOGS.d("WIFI_CONNECT", "connect " + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onConnected(info, result);
                        }
                    });
                }
            }.start();
        } else if (WIFI_DISCONNECTED.equals(action)) {
            // Losing the network ends any pending join: the Wi-Fi is left, loading stops and home
            // shows disconnected.
            BlackboxWifiManager.getInstance().disconnectWiFi();
            stopLoading();
            uiUpdate(false);
        } else if (OBD_LOADED.equals(action)) {
            stopLoading();
            startOBD();
        }
    }

    private void onConnected(ArrayAdapters.BBListInfo info, int result) {
        stopLoading();
        // Success is recorded on the camera and saved before the UI switches, and only a firmware
        // already fetched to the phone is offered. Any nonzero result leaves the camera's network
        // and reports failure.
        if (result == 0) {
            info.setConnect_history(true);
            DataManager.getInstance().saveInstanceData(this);
            uiUpdate(true);
            NewFirmware.offerUpdate(this, DataManager.getInstance().getSelectBB());
        } else {
            BlackboxWifiManager.getInstance().disconnectWiFi();
            uiUpdate(false);
            CustomDialog.getInstance().createOkDialog(getString(R.string.popup_notification_title), getString(R.string.connect_fail));
        }
    }

    /**
     * Results of the screens home opens: search (312) returns OK after registering; the others
     * send activityChange 0 (disconnected), 1 (back), 2 (idle 5 minutes) or 7 (home).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search result is handled before the null check, since it needs only the result code.
        if (requestCode == 312) {
            if (resultCode == RESULT_OK) {
                initViewPager();
                updateViewPager(DataManager.getInstance().getSelectBB());
            }
            return;
        }
        if (data == null)
            return;
        // A missing extra reads as 1, so a result without it, or with 1 or 7, changes nothing
        // here.
        switch (data.getIntExtra("activityChange", 1)) {
            case 0:
                BlackboxWifiManager.getInstance().disconnectWiFi();
                uiUpdate(false);
                break;
            case 2:
                BlackboxWifiManager.getInstance().disconnectWiFi();
                uiUpdate(false);
                // Rebinds the dialog singleton to home, because onActivityResult runs before
                // home's onResume would bind it.
                CustomDialog.getInstance().setContext(this);
                CustomDialog.getInstance().createOkDialog(getString(R.string.popup_notification_title), getString(R.string.auto_disconnect));
                break;
        }
    }

    /**
     * Leaving the app (not for one of its screens) leaves the camera's network.
     */
    @Override
    protected void onStop() {
        // The activity-change flag marks a stop caused by opening another screen of the app. It is
        // cleared on every stop, so the next stop is judged afresh.
        if (!BlackboxWifiManager.getInstance().isActivityChange() && DataManager.getInstance().isConnected()) {
            BlackboxWifiManager.getInstance().disconnectWiFi();
            uiUpdate(false);
        }
        BlackboxWifiManager.getInstance().setActivityChange(false);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (!isLoading)
            super.onBackPressed();
    }
}
