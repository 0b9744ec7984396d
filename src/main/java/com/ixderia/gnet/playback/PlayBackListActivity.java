/*
 * Lists the camera's recordings, which are kept in a list shared through DataManager and cleared
 * on create so that every opening starts from the first page. Each fetch runs on a worker thread
 * over the shared ManagerSocket. The worker posts the entry count back to the main thread, where
 * showList appends the rows and then adds a trailing row whose fid and eid are both -1, standing
 * for "more". The loading flag blocks row taps while a fetch is pending. A chosen recording is
 * handed over by its position through setSelectList. Wi-Fi loss, back and onStop all end the
 * screen through resultFinish with a result code.
 */
package com.ixderia.gnet.playback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lib.activity.WiFiActivity;
import com.lib.dialog.Dialog;
import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.global.Utill;
import com.lib.network.socket.ManagerSocket;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.network.wifi.WiFiState;
import com.lib.playback.PlayBackListAdapter;
import com.lib.playback.PlayBackListItem;
import com.ixderia.gnet.R;

import java.util.ArrayList;

/**
 * The camera's recordings: the first page on open, the next page from the "more" row. A chosen
 * row opens PlayBackActivity; its result codes are answered here.
 */
public class PlayBackListActivity extends WiFiActivity {
    /**
     * Ties onActivityResult to the PlayBackActivity started from onSelect; results for any other
     * request code are ignored there.
     */
    private static final int REQUEST_PLAYBACK = 313;

    private ListView listView;
    private PlayBackListAdapter adapter;
    private Dialog loadingDialog;
    /**
     * Set by loadList and cleared by showList; while it is true, onSelect ignores taps, so no
     * second fetch or playback starts over a pending one.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playbacklist);

        // The adapter is built over this same shared list object, so clearing it here drops rows
        // left by an earlier visit, and later additions appear after notifyDataSetChanged.
        DataManager.getInstance().getarbbList().clear();
        listView = (ListView) findViewById(R.id.list_playback);
        adapter = new PlayBackListAdapter(this, R.layout.listview_playbacklist, DataManager.getInstance().getarbbList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelect(position);
            }
        });
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultFinish(1);
            }
        });
        loadList(true);
    }

    private void onSelect(int position) {
        if (loading) return;
        PlayBackListItem item = DataManager.getInstance().getarbbList().get(position);
        // A row with fid and eid both -1 is the "more" row added by showList; tapping it fetches
        // the next page instead of opening playback.
        if (item.getFid() == -1 && item.getEid() == -1) {
            loadList(false);
            return;
        }
        // The selection reaches PlayBackActivity only as this position in the shared list, not
        // through the intent.
        DataManager.getInstance().setSelectList(position);
        customStartActivity(this, PlayBackActivity.class, REQUEST_PLAYBACK);
    }

    /**
     * Fetches the first or the next page off the main thread and shows its entries, with a
     * "more" row after them; a next page that adds nothing leaves the "more" row out.
     */
    private void loadList(final boolean first) {
        loading = true;
        showLoading();
        new Thread() {
            @Override
            public void run() {
                ManagerSocket socket = DataManager.getInstance().getManagerSocket();
                // Blocking socket calls; showList treats a negative count as an error and zero as
                // an empty page.
                final int count = first ? socket.bb_GetFirstRecList() : socket.bb_GetNextRecList();
                // Views and the adapter belong to the main thread, so only the count is carried
                // over and handled there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showList(count);
                    }
                });
            }
        }.start();
    }

    private void showList(int count) {
        loading = false;
        hideLoading();
        // The loading state and dialog are cleared before this check, so a fetch that ends while
        // the screen is closing leaves nothing showing.
        if (isFinishing()) return;
        if (count < 0) {
            LOGS.e("PlayBackList", "list error " + count);
            showMessage(getString(R.string.playback_search_list_error));
            return;
        }
        ManagerSocket socket = DataManager.getInstance().getManagerSocket();
        ArrayList<PlayBackListItem> items = DataManager.getInstance().getarbbList();
        int size = items.size();
        // Drops the old "more" row first so that new entries follow the real ones; size is
        // decremented with it, so it counts only real rows and is the socket index of the first
        // new entry.
        if (size > 0 && items.get(size - 1).getFid() == -1 && items.get(size - 1).getEid() == -1) {
            items.remove(--size);
        }
        // The socket getters are read at list-wide indices: with 20 real rows and count 10,
        // indices 20 to 29 are appended, and then a new "more" row goes at 30.
        for (int i = size; i < size + count; i++) {
            items.add(new PlayBackListItem(socket.bb_GetRecfid(i), socket.bb_GetReceid(i), socket.bb_GetRecmaxch(i),
                    socket.bb_GetRecData(i), Utill.getEventText(this, i)));
        }
        // A page with no entries adds no "more" row, so the list ends there; the error return
        // above comes before the removal, which keeps the old "more" row for a retry.
        if (count > 0) {
            items.add(new PlayBackListItem(-1, -1, 0, "", ""));
        }
        adapter.notifyDataSetChanged();
    }

    private void showLoading() {
        // Dismisses any dialog still showing, so loadingDialog only ever holds one.
        hideLoading();
        loadingDialog = new Dialog(this, Dialog.DIALOG_LOADING, null);
        loadingDialog.setMsg(getString(R.string.popup_loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showMessage(String msg) {
        Dialog dialog = new Dialog(this, Dialog.DIALOG_NOTIFY, null);
        dialog.setMsg(msg);
        dialog.setBtnOk(getString(R.string.popup_ok_btn_2));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        resultFinish(1);
    }

    @Override
    protected void onReceiveWiFi(String action) {
        if (WiFiState.WIFI_DISCONNECTED.equals(action)) {
            // Code 0 is the Wi-Fi-lost code, the same one passed on from PlayBackActivity.
            resultFinish(0);
        }
    }

    /**
     * Same as the playback screens: leaving the app without a screen change drops the link.
     */
    @Override
    protected void onStop() {
        if (!BlackboxWifiManager.getInstance().isActivityChange()) {
            BlackboxWifiManager.getInstance().disconnectWiFi();
            resultFinish(0);
        }
        // The flag is reset after every stop, so each screen change must set it again before the
        // next activity starts.
        BlackboxWifiManager.getInstance().setActivityChange(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog left open by a fetch still running, so the window is not leaked.
        hideLoading();
        super.onDestroy();
    }

    /**
     * 1 (back) stays on the list; any other code (0 Wi-Fi lost, 2 idle, 7 home) is passed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PLAYBACK) return;
        // A missing intent counts as 0, so a PlayBackActivity that ends without data also closes
        // this list.
        int result = data == null ? 0 : data.getIntExtra("activityChange", 0);
        if (result == 1) {
            // Coming back from playback keeps the loaded rows and their position; only the views
            // are refreshed.
            adapter.notifyDataSetChanged();
        } else {
            resultFinish(result);
        }
    }
}
