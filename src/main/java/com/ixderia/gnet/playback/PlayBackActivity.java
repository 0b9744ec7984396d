/*
 * Shows a recorded video in playback, with the video area, play and navigation buttons, an event
 * badge and a camera-channel button laid around the player that PlayBackViewActivity drives.
 * onCreate prepares the window, resets the socket's frame counters, inflates the layout on top of
 * the base content and binds the views. It then computes the video rectangle in
 * setDeviceResolution, passes it to resumeVideoView, and shows a loading dialog that updateUI or
 * stopLoading later dismisses. The DataManager singleton holds the shared state: selected list
 * index, device sizes, playback title, parking flag and play channel. Clicks pass a one-second
 * debounce before reaching the base-class actions; the full-view button opens
 * PlayBackFullscreenActivity with request code 310, and its returned "activityChange" value
 * decides what this screen does next.
 */
package com.ixderia.gnet.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.dialog.Dialog;
import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.global.OEM;
import com.lib.global.OEMID;
import com.lib.global.Utill;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.playback.PlayBackViewActivity;
import com.lib.playback.global.PlayBackChannelButtonResult;
import com.lib.service.LocationChecker;
import com.ixderia.gnet.R;

public class PlayBackActivity extends PlayBackViewActivity implements View.OnClickListener {
    private Context context = null;
    /**
     * Holds the SystemClock.elapsedRealtime() value of the last accepted click, which onClick
     * compares against.
     */
    private float mLastClickTime;
    private LinearLayout playback_view, playback_info_view;
    private LinearLayout btn_view;
    private LinearLayout btn_rear_view;
    private RelativeLayout top_view, btn_home,
            btn_rear,
            btn_download;
    private Button btn_back, btn_next, btn_prev, btn_play, btn_full_view;
    private ImageView img_cam, img_event_info;
    private TextView txt_cam, txt_info, txt_event_info;
    private SeekBar seekBar;
    private Dialog custom_loading_Dialog = null;

    /**
     * Starts false, so the first onResume loads the selected item and later onResumes only restart
     * socket playback; nothing resets it, so the load happens once per activity instance.
     */
    private boolean firstCreate;

    /**
     * Vertical pixel bounds of the video area, set by setDeviceResolution and passed to
     * resumeVideoView in onCreate and after returning from fullscreen.
     */
    private int g_top, g_bottom;
    /**
     * Video area size saved by setDeviceResolution; onActivityResult writes these back into
     * DataManager when fullscreen returns normally.
     */
    private int g_width, g_height;

    /**
     * Must run in onCreate before any content is laid out. On Lollipop and later, both branches
     * make the status bar transparent and let the layout extend under the status and navigation
     * bars without hiding them. Only the default branch keeps the screen on, and the two branches
     * use different navigation bar colours.
     */
    private void preWindow() {
        switch (OEM.getOEM()) {
            case OEM_AMEX: {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.setNavigationBarColor(getResources().getColor(R.color.color_0A0A0A));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                break;
            }
            default: {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.setNavigationBarColor(getResources().getColor(R.color.color_141A23));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                break;
            }
        }
    }

    @Override
    protected void setTitle(String videoTitle) {

        // The stored title is the file name, an underscore, then the event text for the selected
        // index.
        String str_title = DataManager.getInstance().getManagerSocket().bb_GetAviFileName(DataManager.getInstance().getSelectList()) + "_" + Utill.getEventText(context, DataManager.getInstance().getSelectList());

        // The event is the third underscore-separated piece, so the file name must hold exactly
        // one underscore for it to be the appended event text. A name like X_Y gives the pieces X,
        // Y and the event; a name without an underscore leaves only two pieces, and index 2 then
        // throws.
        String evt = str_title.split("_")[2];

        DataManager.getInstance().setPlayBackTitle(str_title);

        // The passed-in title is what the user sees; the composed title is only stored in
        // DataManager.
        txt_info.setText(videoTitle);

        // Cleared first so that only the final fallback branch below leaves parking mode set.
        DataManager.getInstance().set_backup_parkingmode(false);

        // All matches are case-insensitive against localized strings. The normal and the three
        // Wi-Fi events share the normal badge in white.
        if (evt.equalsIgnoreCase(getString(R.string.Event_Normal)) 
        		|| evt.equalsIgnoreCase(getString(R.string.Event_WifiStart)) 
        		|| evt.equalsIgnoreCase(getString(R.string.Event_WifiConnection)) 
        		|| evt.equalsIgnoreCase(getString(R.string.Event_WifiEnd))) {
            img_event_info.setBackgroundResource(R.mipmap.ic_normal);
            txt_event_info.setText(evt);
            txt_event_info.setTextColor(Color.WHITE);
        } else if (evt.equalsIgnoreCase(getString(R.string.Event_Impact))) {
            img_event_info.setBackgroundResource(R.mipmap.ic_impact);
            txt_event_info.setText(evt);
            txt_event_info.setTextColor(getResources().getColor(R.color.color_FF2F2F));
        } else if (evt.equalsIgnoreCase(getString(R.string.manual_record))) {
            img_event_info.setBackgroundResource(R.mipmap.ic_manualrecording);
            txt_event_info.setText(evt);
            txt_event_info.setTextColor(getResources().getColor(R.color.color_29DFFF));
        } else if (evt.equalsIgnoreCase(getString(R.string.locker_record))) {
            img_event_info.setBackgroundResource(R.mipmap.ic_keep);
            txt_event_info.setText(evt);
            txt_event_info.setTextColor(getResources().getColor(R.color.color_AAAAAA));
        } else {
            DataManager.getInstance().set_backup_parkingmode(true);
            img_event_info.setBackgroundResource(R.mipmap.ic_parking);
            txt_event_info.setText(evt);
            txt_event_info.setTextColor(getResources().getColor(R.color.color_00F3AC));
        }
    }

    @Override
    protected void setDeviceResolution() {
        // Computes the video rectangle and stores the screen size in DataManager. It reads fixed
        // heights and widths from layout params, so those views must have pixel sizes in the
        // layout; MATCH_PARENT or WRAP_CONTENT would feed -1 or -2 into the sums.
        Display dp = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();


        dp.getMetrics(dm);
        final int orientation = getResources().getConfiguration().orientation;

        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // From Android P the real display metrics are used and the navigation bar is
            // subtracted; before P the app-area metrics are used and the status bar is subtracted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                dp.getRealMetrics(dm);
                g_height = dm.heightPixels - getNavigationBarHeight();
            } else {
                dp.getMetrics(dm);
                g_height = dm.heightPixels - getStatusbarHeight();
            }
            g_width = dm.widthPixels;

            // DataManager gets the raw metric size here, not g_height, and later layout math reads
            // it back from there.
            DataManager.getInstance().setDeviceHeight(dm.heightPixels);
            DataManager.getInstance().setDeviceWidth(dm.widthPixels);

            LinearLayout.LayoutParams playback_info_view_param = (LinearLayout.LayoutParams) playback_info_view.getLayoutParams();
            RelativeLayout.LayoutParams top_view_param = (RelativeLayout.LayoutParams) top_view.getLayoutParams();
            // The status bar is added back only before P, matching the metrics chosen above.
            int statusbar_hei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 0 : getStatusbarHeight();
            int info_hei = playback_info_view_param.height;
            int top_hei = top_view_param.height;
            // Example on P or later: device height 2340, top bar 150 and info panel 600 give
            // g_bottom = 2340 - 750 = 1590.
            g_bottom = DataManager.getInstance().getDeviceHeight() + statusbar_hei - (top_hei + info_hei);

            // video area is 16:9 of the screen width, placed right above the bottom edge
            g_top = g_bottom - DataManager.getInstance().getDeviceWidth() / 16 * 9;

            LinearLayout.LayoutParams playback_view_param = (LinearLayout.LayoutParams) playback_view.getLayoutParams();
            // Integer division runs first: width 1080 gives 1080 / 16 = 67, then 67 * 9 = 603
            // pixels rather than 607, so g_top in the example above is 1590 - 603 = 987.
            playback_view_param.height = DataManager.getInstance().getDeviceWidth() / 16 * 9;
            playback_view_param.width = DataManager.getInstance().getDeviceWidth();
            playback_view.setLayoutParams(playback_view_param);
        } else {
            RelativeLayout bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
            RelativeLayout playback_info = (RelativeLayout) findViewById(R.id.playback_info);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                dp.getRealMetrics(dm);
                g_height = dm.heightPixels - getNavigationBarHeight();
            } else {
                dp.getMetrics(dm);
                g_height = dm.heightPixels - getStatusbarHeight();
            }
            RelativeLayout.LayoutParams playback_info_param = (RelativeLayout.LayoutParams) playback_info.getLayoutParams();

            // In landscape the video shares the width with the info panel, so the panel's width is
            // subtracted from the screen width.
            g_width = dm.widthPixels - playback_info_param.width;

            DataManager.getInstance().setDeviceHeight(dm.heightPixels);
            DataManager.getInstance().setDeviceWidth(dm.widthPixels);

            RelativeLayout.LayoutParams top_view_param = (RelativeLayout.LayoutParams) top_view.getLayoutParams();

            int top_hei = top_view_param.height;
            int bottom_hei = ((RelativeLayout.LayoutParams) bottom_bar.getLayoutParams()).height;
            // In landscape the video starts directly under the top bar.
            g_top = top_hei;
            // g_height ends equal to g_bottom, replacing the value computed a few lines above.
            // Example before P: height 1080, top bar 120 and status bar 60 give 1080 - 120 + 60 =
            // 1020.
            g_height = g_bottom = dm.heightPixels - top_hei + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 0 : getStatusbarHeight());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps after this depend on their order: window flags come first, then the base view,
        // then this layout is added over it. Views must be bound before listeners, the seekbar and
        // the size math use them.
        super.onCreate(savedInstanceState);

        context = this;

        preWindow();

        // Clears the frame counters so the new file's playback does not start from a previous
        // file's totals.
        DataManager.getInstance().getManagerSocket().reset_total_frame();
        DataManager.getInstance().getManagerSocket().reset_frame_index();

        initView(true);

        LayoutInflater mInflater = getLayoutInflater();
        View v = mInflater.inflate(R.layout.activity_playback, null);
        ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // addContentView adds this layout on top of what initView set up instead of replacing it.
        addContentView(v, layoutParamsControl);

        // preWindow lets content draw under the navigation bar, so the main view gets a bottom
        // margin of that height to keep its controls clear of it.
        if (getNavigationBarHeight() > 0) {
            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.playback_main_view);
            RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            lParam.bottomMargin = getNavigationBarHeight();
            rl.setLayoutParams(lParam);
        }

        loadResources();
        setListener();

        setSeekbar(seekBar);
        setDeviceResolution();

        // Portrait passes the full screen width; landscape passes the width left after the info
        // panel.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            resumeVideoView(0, g_top, g_bottom, DataManager.getInstance().getDeviceWidth());
        } else {
            resumeVideoView(0, g_top, g_bottom, g_width);

        }
        // The loading dialog stays up until the base class calls updateUI or stopLoading.
        startLoading();

    }


    @Override
    protected void setPlayLayout(boolean isPlay) {
        // The pause icon is shown while playing and the play icon while paused.
        if (isPlay) {
            btn_play.setBackgroundResource(R.drawable.btn_pause_selector);
        } else {
            btn_play.setBackgroundResource(R.drawable.btn_play_selector);
        }
    }

    @Override
    protected void startLoading() {
        // Any dialog still showing is dismissed first so only one loading dialog exists and the
        // field never drops a visible one.
        if (custom_loading_Dialog != null) {
            custom_loading_Dialog.dismiss();
        }

        custom_loading_Dialog = new Dialog(context, Dialog.DIALOG_LOADING, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int btnId) {

            }
        });

        // Sets DataManager's skip_fram_4k flag to true each time the loading dialog is shown.
        DataManager.getInstance().set_skip_fram_4k(true);
        custom_loading_Dialog.setMsg(getString(R.string.popup_loading));
        // Cannot be cancelled, so it only goes away through updateUI, stopLoading or onDestroy.
        custom_loading_Dialog.setCancelable(false);
        custom_loading_Dialog.setProgressBarMax();
        custom_loading_Dialog.setProgressBar(0);

        // The window is shown while not focusable and given the activity's system UI flags, then
        // made focusable again. This lets the dialog adopt the activity's layout flags before it
        // takes focus.
        custom_loading_Dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        custom_loading_Dialog.show();
        custom_loading_Dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        custom_loading_Dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    @Override
    protected void stopLoading() {
        // Any exception from dismiss is ignored, so this can be called from onDestroy and on
        // result without checks.
        try {
            if (custom_loading_Dialog != null) {
                custom_loading_Dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void updateUI() {
        // Home clicks are accepted again once the base class reports that the UI can update.
        btn_home.setClickable(true);

        if (isToggleUi()) {
            setToggleView(true);
        } else {
            setToggleView(false);
        }

        // The field is set by startLoading during onCreate, so it is already assigned here. Only
        // IllegalArgumentException from dismiss is swallowed.
        try {
            custom_loading_Dialog.dismiss();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    protected void setChannelButton(PlayBackChannelButtonResult playbackResult) {

        // Each camera case shows the switch button with its own icon and label. The driver case
        // reuses the rear icon, and inner and passenger share one icon. NONE hides the button.
        switch (playbackResult) {
            case CHANNCEL_NONE:
                btn_rear_view.setVisibility(View.GONE);
                break;
            case CHANNCEL_FRONT:
                btn_rear_view.setVisibility(View.VISIBLE);
                img_cam.setBackgroundResource(R.mipmap.ic_bot_front);

                txt_cam.setText(getString(R.string.settings_front_cam));

                // Shows the pause icon unless this call follows a normal return from fullscreen,
                // where the video is left paused and the play icon is shown.
                if (!isBackScreen) {
                    setPlayLayout(true);
                } else {
                    setPlayLayout(false);
                }
                break;
            case CHANNCEL_REAR:
                btn_rear_view.setVisibility(View.VISIBLE);
                img_cam.setBackgroundResource(R.mipmap.ic_bot_rear);

                txt_cam.setText(getString(R.string.settings_rear_cam));

                if (!isBackScreen) {
                    setPlayLayout(true);
                } else {
                    setPlayLayout(false);
                }
                break;

            case CHANNCEL_LEFT:
                btn_rear_view.setVisibility(View.VISIBLE);
                img_cam.setBackgroundResource(R.mipmap.ic_bot_left);

                txt_cam.setText(getString(R.string.settings_left_cam));

                if (!isBackScreen) {
                    setPlayLayout(true);
                } else {
                    setPlayLayout(false);
                }

                break;
            case CHANNCEL_RIGHT:
                btn_rear_view.setVisibility(View.VISIBLE);
                img_cam.setBackgroundResource(R.mipmap.ic_bot_right);

                txt_cam.setText(getString(R.string.settings_right_cam));

                if (!isBackScreen) {
                    setPlayLayout(true);
                } else {
                    setPlayLayout(false);
                }

                break;
            case CHANNCEL_DRIVER:
                btn_rear_view.setVisibility(View.VISIBLE);
                img_cam.setBackgroundResource(R.mipmap.ic_bot_rear);

                txt_cam.setText(getString(R.string.settings_driver_cam));

                if (!isBackScreen) {
                    setPlayLayout(true);
                } else {
                    setPlayLayout(false);
                }
                break;
            case CHANNCEL_INNER:
                btn_rear_view.setVisibility(View.VISIBLE);
                img_cam.setBackgroundResource(R.mipmap.ic_bot_in);

                txt_cam.setText(getString(R.string.settings_inner_cam));

                if (!isBackScreen) {
                    setPlayLayout(true);
                } else {
                    setPlayLayout(false);
                }
                break;
            case CHANNCEL_PASSENGER:
                btn_rear_view.setVisibility(View.VISIBLE);
                img_cam.setBackgroundResource(R.mipmap.ic_bot_in);

                txt_cam.setText(getString(R.string.settings_passenger_cam));

                if (!isBackScreen) {
                    setPlayLayout(true);
                } else {
                    setPlayLayout(false);
                }
                break;
        }

        // The label only ever shrinks here and is never restored, so it stays at 10dp for the rest
        // of this activity.
        if (DataManager.getInstance().get_rear_camera() == 4) {
            txt_cam.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }


        // Reset so the paused-icon case applies only to the first channel update after returning
        // from fullscreen.
        isBackScreen = false;
    }

    /**
     * Set only in onActivityResult when fullscreen returns normally; read and cleared by
     * setChannelButton.
     */
    private boolean isBackScreen = false;

    @Override
    protected void onResume() {
        super.onResume();

        // Location permission is checked only in portrait and on Android M or later.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!LocationChecker.enableCheck(context)) {
                LocationChecker.ShowPopup(context);
            }
        }

        // Refreshes the camera button from the channel currently playing, which also sets the play
        // icon.
        setChannelButton(getChannelToButtonResult(getPlayChannelFlag()));

        setToggleView(true);

        // The selected list index decides which of next and prev are enabled.
        setBtnOpacity(DataManager.getInstance().getSelectList());

        if (!firstCreate) {
            firstCreate = true;

            movePlayBackList(DataManager.getInstance().getSelectList());

        } else {

            // On later resumes the selected file is already loaded, so socket playback is only
            // restarted when it has stopped.
            if (!DataManager.getInstance().getManagerSocket().isStarted()) {
                DataManager.getInstance().getManagerSocket().playback_start();
            }

        }

    }

    @Override
    protected void playStart() {
        super.playStart();
        btn_play.setBackgroundResource(R.drawable.btn_pause_selector);
    }

    @Override
    protected void playPause() {
        super.playPause();
        btn_play.setBackgroundResource(R.drawable.btn_play_selector);
    }

    /**
     * Pauses, locks the UI and shows loading before switching. The current channel goes into
     * DataManager so the fullscreen screen can use it. The Wi-Fi manager is told that an activity
     * change is under way, and request code 310 routes the answer to onActivityResult.
     */
    private void btnFullview() {
        playPause();
        setUiLock(true);
        startLoading();
        DataManager.getInstance().setPlayChannel(getPlayChannelFlag());
        BlackboxWifiManager.getInstance().setActivityChange(true);
        Intent intent = new Intent(context, PlayBackFullscreenActivity.class);
        startActivityForResult(intent, 310);
    }


    @Override
    public void onClick(View v) {
        // ignore clicks within one second of the previous one
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.btn_home:
                startBtnHome();
                break;
            case R.id.btn_rear:
                changeChannel();
                break;
            // Pauses before the save dialog and greys out the camera switch while it is open.
            case R.id.btn_download:
                playPause();
                saveSelectDialog();
                setChannelLayout(false);
                break;

            case R.id.btn_back:

                startBtnBack();
                break;
            case R.id.btn_next:
                startBtnNext();
                break;
            case R.id.btn_prev:
                startBtnPrev();
                break;
            case R.id.btn_play:
                startBtnPlay();
                break;
            case R.id.btn_full_view:
                btnFullview();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera switch is disabled whenever the screen leaves the foreground; onPause is the
        // only place here that turns it off apart from the download action.
        setChannelLayout(false);
    }

    @Override
    protected void onDestroy() {
        // Closes the location popup and the loading dialog and stops playback, so nothing shown
        // from this activity outlives it.
        super.onDestroy();
        LocationChecker.DismissPopup();
        stopLoading();
        playStop();
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the on-screen back button.
        startBtnBack();
    }

    @Override
    protected void loadResources() {

        playback_info_view = (LinearLayout) findViewById(R.id.playback_info_view);
        playback_view = (LinearLayout) findViewById(R.id.playback_view);
        btn_view = (LinearLayout) findViewById(R.id.btn_view);
        btn_rear_view = (LinearLayout) findViewById(R.id.btn_rear_view);

        top_view = (RelativeLayout) findViewById(R.id.top_view);

        btn_home = (RelativeLayout) findViewById(R.id.btn_home);
        btn_rear = (RelativeLayout) findViewById(R.id.btn_rear);
        btn_download = (RelativeLayout) findViewById(R.id.btn_download);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The seekbar works on a 0 to 100 scale and starts empty until playback reports progress.
        seekBar.setMax(100);
        seekBar.setProgress(0);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_prev = (Button) findViewById(R.id.btn_prev);
        btn_play = (Button) findViewById(R.id.btn_play);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_full_view = (Button) findViewById(R.id.btn_full_view);

        txt_info = (TextView) findViewById(R.id.txt_info);
        txt_event_info = (TextView) findViewById(R.id.txt_event_info);
        txt_cam = (TextView) findViewById(R.id.txt_cam);

        img_cam = (ImageView) findViewById(R.id.img_cam);
        img_event_info = (ImageView) findViewById(R.id.img_event_info);
    }

    /**
     * Every clickable control shares one listener, so each click passes the debounce in onClick.
     */
    private void setListener() {
        btn_home.setOnClickListener(this);
        btn_rear.setOnClickListener(this);
        btn_download.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_full_view.setOnClickListener(this);
    }

    @Override
    protected void setViewEnable(boolean isEnabled) {
        // Enables or disables all eight controls together; the camera switch has its own toggle in
        // setChannelLayout.
        btn_home.setEnabled(isEnabled);
        btn_rear.setEnabled(isEnabled);
        btn_download.setEnabled(isEnabled);
        btn_back.setEnabled(isEnabled);
        btn_next.setEnabled(isEnabled);
        btn_prev.setEnabled(isEnabled);
        btn_play.setEnabled(isEnabled);
        btn_full_view.setEnabled(isEnabled);
    }

    @Override
    protected void setToggleView(boolean isShow) {
        if (isShow) {
            btn_view.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the space of the button row.
            btn_view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setChannelLayout(boolean isEnabled) {
        // A disabled camera switch is drawn at half opacity so the greyed state is visible.
        if (isEnabled) {
            btn_rear.setEnabled(true);
            btn_rear.setClickable(true);
            btn_rear_view.setAlpha(1f);
        } else {
            btn_rear.setEnabled(false);
            btn_rear.setClickable(false);
            btn_rear_view.setAlpha(0.5f);
        }
    }

    /**
     * Index 0 disables next; the last index disables prev. Example with 5 items: index 0 has next
     * off, index 4 has prev off, and 1 to 3 have both on. A list of one item has both off.
     */
    @Override
    protected void setBtnOpacity(int movePoint) {


        // An empty list matches no branch and ends in the last else, which leaves both buttons
        // enabled.
        if (movePoint == 0 && DataManager.getInstance().getarbbList().size() > 1) {
            btn_next.setAlpha(0.5f);
            btn_next.setClickable(false);

            btn_prev.setAlpha(1f);
            btn_prev.setClickable(true);
        } else if (movePoint >= DataManager.getInstance().getarbbList().size() - 1 && DataManager.getInstance().getarbbList().size() > 1) {
            btn_next.setAlpha(1f);
            btn_next.setClickable(true);

            btn_prev.setAlpha(0.5f);
            btn_prev.setClickable(false);
        } else {
            if (DataManager.getInstance().getarbbList().size() == 1) {
                btn_next.setAlpha(0.5f);
                btn_next.setClickable(false);

                btn_prev.setAlpha(0.5f);
                btn_prev.setClickable(false);
            } else {
                btn_next.setAlpha(1f);
                btn_next.setClickable(true);

                btn_prev.setAlpha(1f);
                btn_prev.setClickable(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fullscreen activity must return an Intent here, since data is read without a null
        // check. A missing extra reads as 0 and takes the disconnect path.
        if (requestCode == 310) {
            int result = data.getIntExtra("activityChange", 0);

            switch (result) {
                // Result 0: the activity-change flag is cleared and the base class finishes with
                // code 0, logged as a disconnect.
                case 0:
                    BlackboxWifiManager.getInstance().setActivityChange(false);
                    resultFinish(0);
                    LOGS.d("WIFI_CONNECT", "FULLSCREEN ACTIVITY_RESULT_DISCONNECT");
                    break;
                // Result 2 finishes with code 2 and is logged as the five-minute limit being
                // passed.
                case 2:
                    resultFinish(2);
                    LOGS.d("WIFI_CONNECT", "FULLSCREEN ACTIVITY_RESULT_PASSED_5MIN");
                    break;
                // Result 1 is a normal return: the loading dialog closes, this screen's own sizes
                // go back into DataManager, and the video view is placed again. In portrait the
                // width written back equals the screen width, so both branches keep the layout
                // from onCreate.
                case 1:
                    isBackScreen = true;
                    stopLoading();

                    DataManager.getInstance().setDeviceHeight(g_height);
                    DataManager.getInstance().setDeviceWidth(g_width);
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        resumeVideoView(0, g_top, g_bottom, DataManager.getInstance().getDeviceWidth());
                    } else {
                        resumeVideoView(0, g_top, g_bottom, g_width);
                    }

                    // The selected item is reloaded for every OEM except OEM_IROAD.
                    if (OEM.getOEM() != OEMID.OEM_IROAD) {
                        movePlayBackList(DataManager.getInstance().getSelectList());
                    }
                    break;
                default:

                    // Any other result marks an activity change, passes the fullscreen result on
                    // to this activity's caller unchanged and closes this screen.
                    BlackboxWifiManager.getInstance().setActivityChange(true);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
            }
        }

    }

}
