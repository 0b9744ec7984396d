/*
 * Plays a recording full screen on top of PlayBackViewActivity by supplying its views and hooks.
 * onCreate sizes the video with initView(false), lays the control overlay over it, wires back and
 * play to a debounced click handler and shows a loading dialog. updateUI later closes that dialog
 * and sets the overlay's visibility. The first onResume opens the selected recording, and later
 * resumes only restart the socket's playback if it has stopped. The hooks for next/prev, the
 * channel buttons and the resolution are left empty because this screen has none of those
 * controls.
 */
package com.ixderia.gnet.playback;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.dialog.Dialog;
import com.lib.global.DataManager;
import com.lib.playback.PlayBackViewActivity;
import com.lib.playback.global.PlayBackChannelButtonResult;
import com.ixderia.gnet.R;

/**
 * The playback screen in full screen: the video fills the display, with back, play/pause and the
 * seek bar over it. Back returns result 1 to PlayBackActivity, which goes on playing there.
 */
public class PlayBackFullscreenActivity extends PlayBackViewActivity implements View.OnClickListener {
    /**
     * Time of the last accepted click, used by the one-second debounce in onClick.
     */
    private long mLastClickTime;
    private View control_view;
    private Button btn_back, btn_play;
    private TextView txt_info;
    private SeekBar seekBar;
    private Dialog custom_loading_Dialog;
    /**
     * False until the first onResume, so the recording is opened once and later resumes only
     * restart playback.
     */
    private boolean firstCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView(false);

        View v = getLayoutInflater().inflate(R.layout.activity_playback_fullscreen, null);
        addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // loadResources looks up the overlay's buttons, text and seek bar, so it must run after
        // the overlay is added above.
        loadResources();
        btn_back.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        // The seek bar is handed to the base class; loadResources has already set its range to
        // 0..100 with progress at 0.
        setSeekbar(seekBar);
        startLoading();
    }

    /**
     * The first resume opens the selected recording in this view; later ones restart the stream
     * only if it has stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The controls are shown again on every resume.
        setToggleView(true);
        if (!firstCreate) {
            firstCreate = true;
            movePlayBackList(DataManager.getInstance().getSelectList());
        } else if (!DataManager.getInstance().getManagerSocket().isStarted()) {
            DataManager.getInstance().getManagerSocket().playback_start();
        }
    }

    @Override
    public void onClick(View v) {
        // A click within 1000 ms of the last accepted one is dropped: a tap at 5,400 ms after one
        // accepted at 5,000 ms is ignored, and only an accepted click updates the time.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.btn_back:
                startBtnBack();
                break;
            case R.id.btn_play:
                startBtnPlay();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the on-screen back button, but without the
        // debounce.
        startBtnBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed on destroy so that it does not outlive the activity.
        stopLoading();
    }

    @Override
    protected void playStart() {
        super.playStart();
        setPlayLayout(true);
    }

    @Override
    protected void playPause() {
        super.playPause();
        setPlayLayout(false);
    }

    @Override
    protected void loadResources() {
        control_view = findViewById(R.id.fullscreen_control_view);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_play = (Button) findViewById(R.id.btn_play);
        txt_info = (TextView) findViewById(R.id.txt_info);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setMax(100);
        seekBar.setProgress(0);
    }

    @Override
    protected void setPlayLayout(boolean isPlay) {
        // While playing, the button shows the pause image; while paused, it shows the play image.
        btn_play.setBackgroundResource(isPlay ? R.drawable.btn_pause_selector : R.drawable.btn_play_selector);
    }

    @Override
    protected void setTitle(String title) {
        txt_info.setText(title);
    }

    /** Full screen has no next/prev buttons. */
    @Override
    protected void setBtnOpacity(int pos) {
    }

    @Override
    protected void startLoading() {
        // Any earlier dialog is dismissed first, so repeated calls leave only one dialog showing.
        stopLoading();
        custom_loading_Dialog = new Dialog(this, Dialog.DIALOG_LOADING, null);
        custom_loading_Dialog.setMsg(getString(R.string.popup_loading));
        custom_loading_Dialog.setCancelable(false);
        custom_loading_Dialog.show();
    }

    @Override
    protected void stopLoading() {
        // Errors from dismissing are ignored, for example when the dialog's window is already
        // gone.
        try {
            if (custom_loading_Dialog != null) {
                custom_loading_Dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void updateUI() {
        // The overlay's visibility follows the base class's toggle state, and an update also ends
        // any loading dialog, including the one shown in onCreate.
        setToggleView(isToggleUi());
        stopLoading();
    }

    /** Full screen has no channel button; the channel stays as the playback screen chose it. */
    @Override
    protected void setChannelLayout(boolean show) {
    }

    @Override
    protected void setChannelButton(PlayBackChannelButtonResult result) {
    }

    @Override
    protected void setToggleView(boolean show) {
        control_view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** initView(false) has already sized the video to the whole display. */
    @Override
    protected void setDeviceResolution() {
    }

    @Override
    protected void setViewEnable(boolean isEnable) {
        // Both controls are enabled or disabled together by the one flag.
        btn_back.setEnabled(isEnable);
        btn_play.setEnabled(isEnable);
    }
}
