/*
 * Plays recorded files from the device connected over WiFi, drawing frames in a GL2JNIView and
 * steering the stream through DataManager's manager socket. A one-second tick in mTimerHandler
 * maps the frame counters onto the seek bar, spots the end of a file and moves to the adjacent
 * list entry, and counts idle ticks to end the session. Seeking, list moves, channel changes,
 * screenshots and video saves all follow one order: pause the stream, set isUiLock and isPause,
 * show loading, then finish in a delayed main-thread Runnable. Subclasses provide the layout
 * through the abstract hooks. The class keeps one dialog at a time in custom_Dialog.
 */
package com.lib.playback;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.SeekBar;

import com.lib.activity.WiFiActivity;
import com.lib.dialog.Dialog;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.LOGS;
import com.lib.global.OEM;
import com.lib.global.OEMID;
import com.lib.global.Utill;
import com.lib.network.wifi.BlackboxWifiManager;
import com.lib.network.wifi.WiFiState;
import com.lib.playback.global.PlayBackChannelButtonResult;
import com.ixderia.gnet.GL2JNIView;
import com.ixderia.gnet.R;

import java.util.ArrayList;

/**
 * initView and setSeekbar need to have run before onResume posts the first timer tick, because
 * that tick reads mView and mSeekbar without checks.
 */
public abstract class PlayBackViewActivity extends WiFiActivity {
    /**
     * Assigned only in onResume; the dialogs and Utill.getEventText use it as their Context.
     */
    private Context mContext;
    private GL2JNIView mView;

    int mPrePlay;
    /**
     * Set on the first touch of a drag and cleared by the delayed seek Runnable, so the stream is
     * paused only once per drag.
     */
    boolean mSeeking = false;
    /**
     * Progress the user dragged to. The seek Runnable passes it unchanged as the frame-index
     * argument of set_frame_index.
     */
    int mSwitchPos = 0;
    private SeekBar mSeekbar;

    /**
     * Playback position as a percentage, recomputed by each unpaused timer tick.
     */
    private int mtimeBar = 0;
    /**
     * Channel index sent to changeChannel and mView.setChannel. It is saved to DataManager in
     * onPause and restored in onCreate and resumeVideoView.
     */
    private int playChannelFlag;
    /**
     * Position in the button cycle that changeChannel steps through for rear_camera modes 3 and 4.
     * It is mapped to playChannelFlag there.
     */
    private int playChannelBtn;
    /**
     * True from onResume until onPause or onDestroy. The idle auto-disconnect fires only while it
     * is true.
     */
    protected boolean mAlive;
    /**
     * Holds the one dialog on screen. Every dialog method except callLastDataDialog dismisses the
     * old one before replacing it.
     */
    private Dialog custom_Dialog;
    private boolean isToggleUi;
    /**
     * While true, a timer tick neither updates progress nor posts the next tick. The loop then
     * stops until onResume, callDraw, movePlayBackList or a seek posts a new message.
     */
    private boolean isPause;
    /**
     * Marks the current file's end as handled, so the tick does not advance the list twice. The
     * movePlayBackList Runnable clears it.
     */
    private boolean isEndFile;
    /**
     * Blocks updateUI requests arriving on mHandler while a switch, seek or save is in progress.
     */
    private boolean isUiLock;
    /**
     * When true, the seek Runnable moves the target back by one, the same as it does for a target
     * of 100.
     */
    boolean timeout_retry;

    /**
     * Registered with DataManager in onResume so code outside this class can post to it. Returning
     * false lets the Handler's own handleMessage run after this callback.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dispatches on arg1, not on what. 0 asks for a UI refresh; 1 is a touch on the player
            // view.
            switch (msg.arg1) { // disconnect 막기위한 메세지 핸들러
                case 0:
                    if (!isUiLock) {
                        updateUI();
                        // Clearing isPause only lets later ticks update progress. It does not post
                        // a tick itself.
                        isPause = false;
                    }
                    break;
                case 1:
                    LOGS.d("TOUCH_VIEW", "PLAYER_UI_TOUCH");
                    // A touch counts as user activity, so the idle count starts over.
                    disconnect_count = 0;
                    setToggleUi(!isToggleUi());
                    setToggleView(isToggleUi());
                    break;
            }
            return false;
        }
    });

    /**
     * Counts timer messages handled since the last user action. When it passes 300 (about five
     * minutes of one-second ticks), the session is ended.
     */
    private int disconnect_count;
    /**
     * Lets other code report user activity so the idle auto-disconnect is put off.
     */
    public  void resetDisconnectCount(){
    	disconnect_count=0;
    }
    public GL2JNIView getView() {
        return mView;
    }

    public synchronized boolean isToggleUi() {
        return isToggleUi;
    }

    public synchronized void setToggleUi(boolean toggleUi) {
        isToggleUi = toggleUi;
    }

    public synchronized int getPlayChannelFlag() {
        return playChannelFlag;
    }

    public synchronized void setPlayChannelFlag(int playChannelFlag) {
        this.playChannelFlag = playChannelFlag;
    }

    public synchronized boolean isEndFile() {
        return isEndFile;
    }

    public synchronized void setEndFile(boolean endFile) {
        isEndFile = endFile;
    }

    /**
     * Sets the lock and the pause together and pauses the view. setUiLock(false) also clears
     * isPause but does not restart the timer loop.
     */
    public synchronized void setUiLock(boolean uiLock) {
        isUiLock = uiLock;
        isPause = uiLock;
        mView.setPause(uiLock);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            DataManager.getInstance().getManagerSocket().reset_total_frame();
            DataManager.getInstance().getManagerSocket().reset_frame_index();
        } catch (Exception e) {
        }
        playChannelFlag = DataManager.getInstance().getPlayChannel();
        // With no rear camera, flag 2 and button 1 start in step: in the rear_camera 4 no-rear
        // cycle, button 1 maps to flag 2.
        if (OEM.getOEM() != OEMID.OEM_IROAD) {
            if (DataManager.getInstance().get_no_rear()) {
                playChannelFlag = 2;
                playChannelBtn = 1;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here because a save started before the screen was left is not resumed.
        isBackup = false;
        mContext = this;
        mSeeking = false;
        mSwitchPos = 0;
        DataManager.getInstance().setRecordingStop(false);
        setToggleUi(false);
        isPause = false;
        mAlive = true;
        setPlayLayout(false);
        setBtnOpacity(DataManager.getInstance().getSelectList());
        LOGS.d("TOUCH_VIEW", "RESUME PLAYBACK VIEWER");
        DataManager.getInstance().setUpdatePlayBackHandler(mHandler);
        // Starts the tick loop right away. Each tick re-posts itself after 1 s only while isPause
        // is false.
        if (mTimerHandler != null) mTimerHandler.sendEmptyMessage(0);
    }

    /**
     * Progress example: totalFrame 1800 and nowFrame 900 give 900/(1800/100) = 900/18 = 50. Below
     * 100 frames the integer division is coarse: total 60 and now 30 give (100/60)*30 = 1*30 = 30.
     * Both branches divide by at least 1, because the first needs totalFrame > 100 and the second
     * is reached only when totalFrame > 0.
     */
    Handler mTimerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (!isPause) {
                int totalFrame = mView.getTotalFrame();
                int nowFrame = mView.getFrameindex();

                if (totalFrame > 0 && nowFrame > 0) {

                    if (totalFrame > 100) {
                        mtimeBar = (nowFrame / (totalFrame / 100));
                    } else {
                        mtimeBar = (100 / totalFrame) * nowFrame;
                    }
                } else {
                    mtimeBar = 0;
                }

                // Values up to 100 are shown one lower, so 50 is drawn as 49. A value of 0 becomes
                // -1, which ProgressBar clamps to its minimum. Anything over 100, e.g.
                // 149/(150/100) = 149, is capped at 100.
                if (mtimeBar > 100) {
                    mtimeBar= 100;
                    mSeekbar.setProgress(mtimeBar);
                } else {
                    mSeekbar.setProgress(mtimeBar-1);
                }

                // End of file means: the socket reports frames, no encoded data is still buffered,
                // the index has reached the total, and a list entry is selected. playStop sets the
                // selection to -1, which rules this out.
                if (DataManager.getInstance().getManagerSocket().get_total_frame() != 0 &&
                        DataManager.getInstance().getAllEncodeData().size() == 0 &&
                        DataManager.getInstance().getManagerSocket().get_total_frame() ==
                                DataManager.getInstance().getManagerSocket().get_frame_index()
                        && DataManager.getInstance().getSelectList() >= 0) {
                    mSeekbar.setProgress(100);
                    // The next file in play order is the entry one index lower. startBtnNext moves
                    // the same way.
                    int selectListPos = DataManager.getInstance().getSelectList() - 1;
                    DataManager.getInstance().setSelectList(selectListPos);
                    setBtnOpacity(selectListPos);
                    if (!isEndFile) {
                        // A negative result means no playable entry exists at that index. The
                        // player then stays paused with the overlay shown, and a dialog reports
                        // the end of the list.
                        if (movePlayBackList(selectListPos) < 0) {
                            disconnect_count = 0;
                            mSeekbar.setProgress(100);
                            setToggleView(true);
                            isUiLock = true;
                            isPause = true;
                            playPause();
                            if (OEM.getOEM() == OEMID.OEM_IROAD) {
                                callLastDataDialog();
                            } else {
                                finishPlayBackDialog();
                            }
                        }
                        // Set even after a successful move, so the ticks before the move's
                        // Runnable runs (1.5 s later) do not advance again.
                        isEndFile = true;
                    }
                }
                mTimerHandler.sendEmptyMessageDelayed(0, 1000);

            }
            // Counted on every handled message, paused ones included. Paused ticks do not re-post,
            // though, so the count stalls until something restarts the loop.
            disconnect_count++;

            if (mAlive) {
                // The 301st counted tick sets the auto-disconnect flag and then finishes with
                // result 2.
                if (disconnect_count > 300) {
                    DataManager.getInstance().set_auto_disconnect(true);
                    resultFinish(2);
                }
            }
            LOGS.d("syd", "disconnect_count : " + disconnect_count);
            // A running save resets the count on each tick, so a long save never triggers the idle
            // disconnect.
            if(DataManager.getInstance().getManagerSocket().getSavingStart()){
                disconnect_count=0;
            }
            return false;
        }
    });

    @Override
    public void onReceiveWiFi(String action) {
        if (action.equals(WiFiState.WIFI_DISCONNECTED)) {
            disconnect_count = 0;
            resultFinish(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isBackup) {
            playPause();
        }
        mAlive = false;
        DataManager.getInstance().setPlayChannel(playChannelFlag);
    }

    @Override
    protected void onStop() {

        DataManager.getInstance().saveInstanceData(this);
        if (mTimerHandler != null) {
            mTimerHandler.removeMessages(0, null);
        }

        if (mSaveProgressHandler != null) {
            mSaveProgressHandler.removeMessages(0, null);
        }
        if (!BlackboxWifiManager.getInstance().isActivityChange()) {
            BlackboxWifiManager.getInstance().disconnectWiFi();
            LOGS.d("WIFI_CONNECT", "MAIN DISCONNECT");
            resultFinish(0);
        }

        // The activity-change flag is used up here, so the next stop is judged afresh.
        BlackboxWifiManager.getInstance().setActivityChange(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAlive = false;
        disconnect_count = 0;
        mView.clear();
        if (mTimerHandler != null) {
            mTimerHandler.removeMessages(0, null);
        }

        if (mSaveProgressHandler != null) {
            mSaveProgressHandler.removeMessages(0, null);
        }
        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }

        mView.clear();
        DataManager.getInstance().setPlayChannel(0);
    }

    /**
     * Draws only when encoded data is buffered, but always re-arms the one-second tick, which
     * restarts the timer loop after a pause.
     */
    protected void callDraw() {
        if (DataManager.getInstance().getAllEncodeData().size() > 0) {
            mView.callDraw();
        }
        mTimerHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * The device entry is read before the delay, so the folder name matches the device selected
     * when the capture was requested.
     */
    protected void startSaveScreenShot() {
        final int bb_idx = DataManager.getInstance().getSelectBB();
        final ArrayAdapters.BBListInfo info = DataManager.getInstance().getBbLists().get(bb_idx);
        mView.setNo_draw(true);

        // Drawing and the stream are stopped before the capture. The Runnable unlocks the UI but
        // leaves the stream paused.
        DataManager.getInstance().set_playback_play(false);
        DataManager.getInstance().getManagerSocket().set_playpause(0);
        isUiLock = true;
        startLoading();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                final int listpos = DataManager.getInstance().getSelectList();
                final String avi_date = DataManager.getInstance().getManagerSocket().bb_GetAviDate(listpos);
                final String avi_title = Utill.getEventText(mContext, listpos);
                if (OEM.getOEM() == OEMID.OEM_IROAD) {

                    mView.screenshotRecode(OEM.getOEMName(), avi_date, avi_title);

                } else {
                    // With an empty nickname the folder is OEM name + "/" + bbName; otherwise the
                    // nickname replaces bbName.
                    if (info.bbNickname.length() == 0) {
                        mView.screenshotRecode(OEM.getOEMName() + "/" + info.bbName, avi_date, avi_title);
                    } else {
                        mView.screenshotRecode(OEM.getOEMName() + "/" + info.bbNickname, avi_date, avi_title);
                    }
                }

                stopLoading();
                saveImageFinishDialog();

                mView.setNo_draw(false);
                isUiLock = false;
            }
        }, 1000);

    }

    /**
     * Returns -1 for a negative index or a missing list, -2 for an index past the end, -3 for an
     * entry whose fid and eid are both -1, and 0 when the switch is scheduled. The switch itself
     * runs 1.5 s later on the main looper, so getSelectList still returns the old index right
     * after this returns.
     */
    protected int movePlayBackList(final int listPos) {
        if (listPos < 0) return -1;

        ArrayList<PlayBackListItem> playListItems = DataManager.getInstance().getarbbList();
        if (playListItems == null) return -1;
        if (listPos >= playListItems.size()) return -2;

        final PlayBackListItem item = playListItems.get(listPos);

        // The entry is marked selected before the -3 check, so even an unplayable entry ends up
        // marked.
        playListItems.get(listPos).setSelect(true);
        if (item.getFid() == -1 && item.getEid() == -1) return -3;

        // Drawing, ticks and UI updates are frozen before the delay, so nothing reads frames while
        // the file changes.
        mView.setNo_draw(true);
        isPause = true;
        isUiLock = true;

        playPause();
        startLoading();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Zeroed counters stop the end-of-file test from matching until the new file
                // reports its frames.
                DataManager.getInstance().getManagerSocket().reset_total_frame();
                DataManager.getInstance().getManagerSocket().reset_frame_index();
                mSeekbar.setProgress(0);
                // Selects the recording by its fid, eid and channel count; the selection index is
                // stored only after this call.
                DataManager.getInstance().getManagerSocket().bb_SetRecSelect(item.getFid(), item.getEid(), item.getMaxch());
                DataManager.getInstance().setSelectList(listPos);

                if (OEM.getOEM() == OEMID.OEM_IROAD) {
                    String title = DataManager.getInstance().getManagerSocket().bb_GetRecData(listPos);
                    String timeStamp = Utill.getEventText(mContext, listPos);
                    setTitle(title + " " + timeStamp);
                    String avi_title = PlayBackList.getFileName(mContext, listPos);
                    DataManager.getInstance().setPlayBackTitle(avi_title);

                } else {
                    setTitle(DataManager.getInstance().getManagerSocket().bb_GetRecData(DataManager.getInstance().getSelectList()));
                }

                mAlive = true;
                disconnect_count = 0;
                mtimeBar = 0;
                // Order used here: flag the file change, mark playback on, move to frame 0 and
                // clear the stop flag, then set up the channel and start the socket if needed.
                DataManager.getInstance().getManagerSocket().setFileChange(true);
                DataManager.getInstance().set_playback_play(true);
                DataManager.getInstance().getManagerSocket().set_frame_index(0, false);
                DataManager.getInstance().getManagerSocket().set_playstop(false);
                // Channel buttons are hidden when the recording has a single channel.
                if (DataManager.getInstance().getManagerSocket().bb_GetRecMaxCh() == 1) {
                    setChannelLayout(false);
                } else {
                    setChannelLayout(true);
                }
                mView.setChannel(playChannelFlag);
                DataManager.getInstance().setPlayChannel(playChannelFlag);

                // A failed channel change is only logged here; the switch still completes on the
                // old channel.
                int re = DataManager.getInstance().getManagerSocket().changeChannel(playChannelFlag);
                if (re < 0) {
                    LOGS.e("Playback", "Manager Socket ERROR");
                }
                mView.setPlayMode(false);
                mView.setUIUpdate();
                mView.clear();
                // playback_start is called only when the socket has not started yet, so a running
                // stream is reused.
                if (!DataManager.getInstance().getManagerSocket().isStarted()) {
                    DataManager.getInstance().getManagerSocket().playback_start();
                }
                mView.setNo_draw(false);
                isUiLock = false;
                isPause = false;
                mView.setPause(false);
                setPlayLayout(true);
                setToggleView(true);
                setEndFile(false);
                // The first tick for the new file comes after 2 s instead of the usual 1 s.
                mTimerHandler.sendEmptyMessageDelayed(0, 2000);

            }
        }, 1500);

        return 0;
    }

    /**
     * Has to be called before the first timer tick, which sets the bar's progress.
     */
    protected void setSeekbar(SeekBar seekbar) {
        mSeekbar = seekbar;
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags change the target; progress set by the timer never moves it.
                if (fromUser) {
                    mSwitchPos = (progress);
                    disconnect_count = 0;
                }
            }

            // Pauses the stream and locks the UI on the first touch of a drag, and hides the
            // channel buttons until the seek finishes.
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A touch that does not move the thumb seeks to where it stands.
                mSwitchPos = seekBar.getProgress();

                if (!mSeeking) {
                    mSeeking = true;
                    setChannelLayout(false);
                    playPause();
                    mView.setPause(true);
                    isUiLock = true;
                    isPause = true;
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                //endFile이면 다음재생
                if (isEndFile) {
                    disconnect_count = 0;
                    mSeeking = false;
                    if (movePlayBackList(DataManager.getInstance().getSelectList() + 1) < 0) {
                        callLastDataDialog();
                        return;
                    }
                    isEndFile = false;
                } else {
                    // The seek runs 1 s after release: channel buttons come back, the view is
                    // cleared and unpaused, the frame index is set, play restarts and ticks resume
                    // 2 s later.
                    if (mSeeking) {
                        startLoading();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DataManager.getInstance().setRecordingMode(false, null, false);
                                if (DataManager.getInstance().getManagerSocket().bb_GetRecMaxCh() == 1) {
                                    setChannelLayout(false);
                                } else {
                                    setChannelLayout(true);
                                }
                                // A drag to 100 sends 99; with timeout_retry set, any target is
                                // sent one lower, e.g. 40 becomes 39.
                                if (mSwitchPos >= 100 || timeout_retry) {
                                    mSwitchPos = mSwitchPos - 1;
                                }
                                mView.clear();
                                mView.setPause(false);
                                DataManager.getInstance().getManagerSocket().set_frame_index(mSwitchPos, false);
                                playStart();
                                isUiLock = false;
                                isPause = false;
                                mTimerHandler.sendEmptyMessageDelayed(0, 2000);
                                setToggleView(true);
                                mSeeking = false;
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    /**
     * Picks a label for a channel flag from get_rear_camera: 1 has no buttons, 3 is the
     * three-channel layout, 4 is the four-channel layout with or without a rear camera, and any
     * other value is two-channel. Flags with no mapping give CHANNCEL_NONE; for example
     * rear_camera 4, no rear and flag 1. The device entry is read before the mode checks, so
     * getSelectBB has to index a valid entry even when the result is CHANNCEL_NONE.
     */
    protected PlayBackChannelButtonResult getChannelToButtonResult(int flag) {
        String name = DataManager.getInstance().getBbLists()
                .get(DataManager.getInstance().getSelectBB()).bbName;

        boolean isChannelLR = DataManager.getInstance().getBbLists()
                .get(DataManager.getInstance().getSelectBB()).isSupport_left_right();
        if (DataManager.getInstance().get_rear_camera() == 1) {
            return PlayBackChannelButtonResult.CHANNCEL_NONE;
        }
        if (DataManager.getInstance().get_rear_camera() == 3) {
            if (flag == 0) {
                // A device whose name matches this literal, ignoring case, gets passenger and
                // driver labels instead of inner/left and rear/right.
                if (name.equalsIgnoreCase("X3B")) {
                    return PlayBackChannelButtonResult.CHANNCEL_PASSENGER;
                } else {
                    if (isChannelLR)
                        return PlayBackChannelButtonResult.CHANNCEL_LEFT;
                    else
                        return PlayBackChannelButtonResult.CHANNCEL_INNER;
                }
            } else if (flag == 1) {
                if (name.equalsIgnoreCase("X3B")) {
                    return PlayBackChannelButtonResult.CHANNCEL_DRIVER;
                } else {
                    if (isChannelLR)
                        return PlayBackChannelButtonResult.CHANNCEL_RIGHT;
                    else
                        return PlayBackChannelButtonResult.CHANNCEL_REAR;
                }
            } else if (flag == 2) {
                return PlayBackChannelButtonResult.CHANNCEL_FRONT;
            }
        } else if (DataManager.getInstance().get_rear_camera() == 4) {
            if (DataManager.getInstance().get_no_rear()) {
                if (flag == 0) {
                    return PlayBackChannelButtonResult.CHANNCEL_LEFT;
                } else if (flag == 2) {
                    return PlayBackChannelButtonResult.CHANNCEL_RIGHT;
                } else if (flag == 3) {
                    return PlayBackChannelButtonResult.CHANNCEL_FRONT;
                }
            } else {
                if (flag == 0) {
                    return PlayBackChannelButtonResult.CHANNCEL_REAR;
                } else if (flag == 1) {
                    return PlayBackChannelButtonResult.CHANNCEL_LEFT;
                } else if (flag == 2) {
                    return PlayBackChannelButtonResult.CHANNCEL_RIGHT;
                } else if (flag == 3) {
                    return PlayBackChannelButtonResult.CHANNCEL_FRONT;
                }
            }
        } else {
            if (flag == 0) {
                // In two-channel mode, flag 0 is the interior camera when the device supports one,
                // otherwise the rear.
                if (DataManager.getInstance().getBbLists().get
                        (DataManager.getInstance().getSelectBB()).support_inside) {
                    return PlayBackChannelButtonResult.CHANNCEL_INNER;
                } else {
                    return PlayBackChannelButtonResult.CHANNCEL_REAR;
                }
            } else if (flag == 1) {
                return PlayBackChannelButtonResult.CHANNCEL_FRONT;
            }
        }
        return PlayBackChannelButtonResult.CHANNCEL_NONE;
    }

    /**
     * Does nothing for single-channel recordings, or when fewer than 75 frames are left. For
     * example, total 1000 and index 930 leave 70, so nothing happens.
     */
    protected void changeChannel() {
        if (DataManager.getInstance().getManagerSocket().bb_GetRecMaxCh() == 1)
            return;

        int total = DataManager.getInstance().getManagerSocket().get_total_frame();
        int index = DataManager.getInstance().getManagerSocket().get_frame_index();

        if (total - index < 75)
            return;
        disconnect_count = 0;
        startLoading();
        // The OEM_IROAD branch only toggles between 0 and 1 and never updates the channel button.
        if (OEM.getOEM() == OEMID.OEM_IROAD) {
            if (getPlayChannelFlag() == 0) {
                setPlayChannelFlag(1);
            } else {
                setPlayChannelFlag(0);
            }
        } else {
            if (DataManager.getInstance().get_rear_camera() == 3) {
                // The button cycles 0, 1, 2. With left/right support the flag equals the button;
                // without it, the flags come in the order 0, 2, 1.
                playChannelBtn++;
                if (playChannelBtn > 2)
                    playChannelBtn = 0;
                if (playChannelBtn < 0)
                    playChannelBtn = 0;

                if (DataManager
                        .getInstance().getBbLists().get(DataManager.getInstance()
                                .getSelectBB()).isSupport_left_right()) {
                    switch (playChannelBtn) {
                        case 0:
                            playChannelFlag = 0;
                            break;
                        case 1:
                            playChannelFlag = 1;
                            break;
                        case 2:
                            playChannelFlag = 2;
                            break;
                    }
                } else {
                    switch (playChannelBtn) {
                        case 0:
                            playChannelFlag = 0;
                            break;
                        case 1:
                            playChannelFlag = 2;
                            break;
                        case 2:
                            playChannelFlag = 1;
                            break;
                    }
                }
            } else if (DataManager.getInstance().get_rear_camera() == 4) {
                // Without a rear camera the button cycles 0, 1, 2, giving flags 0, 2, 3. With one
                // it cycles 0 to 3, giving flags 0, 2, 3, 1.
                playChannelBtn++;
                if (DataManager.getInstance().get_no_rear()) {
                    if (playChannelBtn > 2)
                        playChannelBtn = 0;
                    if (playChannelBtn < 0)
                        playChannelBtn = 0;

                    switch (playChannelBtn) {
                        case 0:
                            playChannelFlag = 0;
                            break;
                        case 1:
                            playChannelFlag = 2;
                            break;
                        case 2:
                            playChannelFlag = 3;
                            break;
                    }
                } else {
                    if (playChannelBtn > 3)
                        playChannelBtn = 0;
                    if (playChannelBtn < 0)
                        playChannelBtn = 0;

                    switch (playChannelBtn) {
                        case 0:
                            playChannelFlag = 0;
                            break;
                        case 1:
                            playChannelFlag = 2;
                            break;
                        case 2:
                            playChannelFlag = 3;
                            break;
                        case 3:
                            playChannelFlag = 1;
                            break;
                    }
                }
            } else {
                // Two-channel mode swaps 0 and 1; any other flag value is left unchanged.
                if (playChannelFlag == 0) {
                    playChannelFlag = 1;
                } else if (playChannelFlag == 1) {
                    playChannelFlag = 0;
                }
            }

            // The button is updated before the socket call, so a failure below has to reset it
            // from the stored channel.
            setChannelButton(getChannelToButtonResult(playChannelFlag));
        }
        mView.setNo_draw(true);
        DataManager.getInstance().set_playback_play(false);
        DataManager.getInstance().getManagerSocket().set_playpause(0);
        isUiLock = true;
        startLoading();

        // On failure the loading indicator is removed, the stored channel and its button stay,
        // and the stream plays on before the method returns.
        int re = DataManager.getInstance().getManagerSocket().changeChannel(playChannelFlag);
        if (re < 0) {
            stopLoading();
            LOGS.d("TEST", "CHANNEL ERROR");
            playChannelFlag = DataManager.getInstance().getPlayChannel();
            if (OEM.getOEM() != OEMID.OEM_IROAD)
                setChannelButton(getChannelToButtonResult(playChannelFlag));
            mView.setNo_draw(false);
            isUiLock = false;
            DataManager.getInstance().getManagerSocket().set_playpause(1);
            DataManager.getInstance().set_playback_play(true);
            return;
        }
        // The new channel is stored and shown only after the socket accepts it.
        DataManager.getInstance().setPlayChannel(playChannelFlag);
        mView.setChannel(playChannelFlag);

        // After 1 s, playback restarts at the seek bar's current position on the new channel (100
        // is sent as 99), and the view is reinitialised.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                DataManager.getInstance().setRecordingMode(false, null, false);
                int progress = mSeekbar.getProgress();
                if (progress == 100) {
                    progress -= 1;
                }
                mView.clear();
                DataManager.getInstance().getManagerSocket().set_frame_index(progress, false);
                isUiLock = false;
                DataManager.getInstance().getManagerSocket().set_playpause(1);
                DataManager.getInstance().getManagerSocket().set_playstop(false);
                DataManager.getInstance().set_playback_play(true);
                mView.init_view();
                mView.setUIUpdate();
                mView.setNo_draw(false);
            }
        }, 1000);

    }

    /**
     * True while a video save runs, so onPause does not pause the stream. onResume clears it, and
     * so does pressing OK on the save-complete dialog.
     */
    boolean isBackup = false;

    /**
     * Builds the GL view and makes it the whole content view. Full-screen mode passes the device
     * height as the third argument and the width as the fourth; small mode keeps the view's
     * default rect. The view is registered with DataManager so other code draws into it.
     */
    protected void initView(boolean smallview) {
        mView = new GL2JNIView(this);
        mView.setPlayMode(false);
        mView.init_view();
        setContentView(mView);
        if (!smallview) {
            mView.setViewRect(0, 0, DataManager.getInstance().getDeviceHeight(),
                    DataManager.getInstance().getDeviceWidth());
        }
        DataManager.getInstance().setGL2JNIView(mView);

        mView.set_small_view(smallview);
    }

    /**
     * Called with false on resume and with true once a list move has finished.
     */
    protected abstract void setPlayLayout(boolean isAuto);

    protected abstract void setTitle(final String title);

    /**
     * Receives the list index that is about to play, or that has just played when a file ends.
     */
    protected abstract void setBtnOpacity(int pos);

    protected abstract void startLoading();

    protected abstract void stopLoading();

    /**
     * Runs when mHandler gets arg1 0 and the UI is not locked.
     */
    protected abstract void updateUI();

    protected abstract void setChannelLayout(boolean show);

    protected abstract void setToggleView(boolean show);

    protected abstract void setChannelButton(PlayBackChannelButtonResult result);

    protected abstract void setDeviceResolution();

    protected abstract void loadResources();

    /**
     * Called with true when the save-complete and screenshot-complete dialogs are confirmed.
     */
    protected abstract void setViewEnable(boolean isEnable);

    /**
     * For OEM_IROAD, returns the top of the window's visible frame; the title-bar height is worked
     * out only for the log. Elsewhere, from API 17, returns real height minus usable height when
     * it is positive; for example 2340 - 2208 = 132. Otherwise returns 0.
     */
    protected int getStatusbarHeight() {
        int result = 0;
        if (OEM.getOEM() == OEMID.OEM_IROAD) {
            Rect rectgle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            int statusBarHeight = rectgle.top;
            int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
            int titleBarHeight = contentViewTop - statusBarHeight;

            LOGS.i("StatusBarTest", "StatusBar Height= " + statusBarHeight + " TitleBar Height = " + titleBarHeight);
            result = statusBarHeight;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int usableHeight = metrics.heightPixels;
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                int realHeight = metrics.heightPixels;
                if (realHeight > usableHeight) {
                    result = realHeight - usableHeight;
                }
            }
        }
        return result;
    }

    /**
     * Real width minus usable width, or 0. For example, 2340 real and 2208 usable give 132.
     */
    protected int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableWidth = metrics.widthPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realWidth = metrics.widthPixels;
        if (realWidth > usableWidth)
            return realWidth - usableWidth;
        else
            return 0;
    }

    /**
     * From API 28 on, returns 0 at once when real and usable heights match. Otherwise it decides
     * whether software keys are shown: from the platform's config_showNavigationBar flag if that
     * resource exists, or else from a missing hardware back or home key. It returns the platform's
     * navigation_bar_height in pixels, or 0 when either test fails.
     */
    protected int getNavigationBarHeight() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);
            int realHeight = realDisplayMetrics.heightPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int displayHeight = displayMetrics.heightPixels;

            boolean hasNavigationBar = (realHeight != displayHeight);
            if (!hasNavigationBar) return 0;
        }
        Boolean hasSoftwareKeys = false;
        int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasSoftwareKeys = getResources().getBoolean(id);
        } else {
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

            hasSoftwareKeys = !hasBackKey || !hasHomeKey;
        }

        if (hasSoftwareKeys) {
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return getResources().getDimensionPixelSize(resourceId);
            }
        }


        return 0;
    }

    /**
     * Starts saving the current file on the current channel in high or low quality. isBackup is
     * set first so leaving the screen does not pause playback. API 29 and later use save_video_Q.
     * mSaveProgressHandler feeds progress into the loading dialog.
     */
    protected void startSaveVideo(boolean high) {
        final int bb_idx = DataManager.getInstance().getSelectBB();
        isBackup = true;
        ArrayAdapters.BBListInfo info = DataManager.getInstance().getBbLists().get(bb_idx);
        mView.clear();
        // Unlocks the UI, clears isPause and unpauses the view before the save starts.
        setUiLock(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mView.save_video_Q(info, playChannelFlag, high);
        } else {
            mView.save_video_P(info, playChannelFlag, high);
        }
        // mSaveProgressHandler polls until getAviDialog turns true, so the flag this sets is read
        // on every poll.
        DataManager.getInstance().getManagerSocket().setAviDialog();
        mSaveProgressHandler.sendEmptyMessage(0);
        SaveLoadingDialog();
    }

    /**
     * Polls every 100 ms while the save runs. Below 100 total frames the frame index itself is
     * used, capped at 100. Otherwise it is a percentage: total 2500 and index 1250 give 1250/25 =
     * 50. The divisor there is at least 1, because that branch needs totalFrame ≥ 100. The bar is
     * left unchanged while getRecordingFile is true.
     */
    Handler mSaveProgressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int totalFrame = DataManager.getInstance().getManagerSocket().get_total_frame();
            int nowFrame = DataManager.getInstance().getManagerSocket().get_frame_index();
            if (!DataManager.getInstance().getManagerSocket().getAviDialog()) {
                int percent = 0;

                if (totalFrame < 100) {
                    if (nowFrame > 100) {
                        if (!DataManager.getInstance().getRecordingFile())
                            custom_Dialog.setProgressBar(100);
                    } else {
                        if (!DataManager.getInstance().getRecordingFile())
                            custom_Dialog.setProgressBar(nowFrame);
                    }
                } else {
                    percent = (nowFrame / (totalFrame / 100));
                    if (percent > 100) {
                        if (!DataManager.getInstance().getRecordingFile())
                            custom_Dialog.setProgressBar(100);
                    } else {
                        if (!DataManager.getInstance().getRecordingFile())
                            custom_Dialog.setProgressBar(percent);
                    }
                }
                mSaveProgressHandler.sendEmptyMessageDelayed(0, 100);
            } else {
                // Finishing the file and the media scan run on a worker thread, off the main
                // thread. API 29 and later register the file through saveRecode_Q; older versions
                // use MediaScanner.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            DataManager.getInstance().getManagerSocket().setSavingStart(false);
                            String fileStr = DataManager.getInstance().getRecordingPath();
                            mView.save_finish();
                            //media_scan
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                mView.saveRecode_Q(fileStr);
                            } else {
                                MediaScanner.newInstance(mContext).mediaScanning(fileStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The completion dialog is posted to the main looper even when finishing
                        // threw, since exceptions are only printed.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                saveVideoFinishDialog();
                            }
                        }, 500);
                    }
                }.start();

            }
            return false;
        }
    });

    /**
     * Turns recording mode off, then marks playback stopped before pausing the socket.
     */
    protected void playPause() {
        DataManager.getInstance().setRecordingMode(false, null, false);
        DataManager.getInstance().set_playback_play(false);
        DataManager.getInstance().getManagerSocket().set_playpause(0);
    }

    protected void playStart() {
        DataManager.getInstance().setRecordingMode(false, null, false);
        DataManager.getInstance().getManagerSocket().set_playpause(1);
        DataManager.getInstance().set_playback_play(true);
        DataManager.getInstance().getManagerSocket().set_playstop(false);
    }

    /**
     * Stops the socket and sets the selection to -1, which keeps the timer's end-of-file test from
     * matching.
     */
    protected void playStop() {
        DataManager.getInstance().setRecordingMode(false, null, false);
        DataManager.getInstance().set_playback_play(false);
        DataManager.getInstance().getManagerSocket().playback_stop();
        DataManager.getInstance().getManagerSocket().set_is_playback(0);
        DataManager.getInstance().setSelectList(-1);
        mView.clear();
    }

    /**
     * Registers this activity's view with DataManager again and restores the saved channel before
     * placing the view.
     */
    protected void resumeVideoView(int x, int y, int width, int height) {
        DataManager.getInstance().setGL2JNIView(mView);
        playChannelFlag = DataManager.getInstance().getPlayChannel();
        setVideoViewRect(x, y, width, height);
    }

    protected void setVideoViewRect(int x, int y, int width, int height) {
        mView.setViewRect(x, y, width, height);
    }

    /**
     * Stops both polling loops and closes the dialog. The socket call runs on its own thread;
     * exceptions are printed and not rethrown.
     */
    protected void stopRecode() {
        try {
            if (mTimerHandler != null) {
                mTimerHandler.removeMessages(0, null);
            }

            if (mSaveProgressHandler != null) {
                mSaveProgressHandler.removeMessages(0, null);
            }
            if (custom_Dialog != null) {
                custom_Dialog.dismiss();
            }
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    DataManager.getInstance().getManagerSocket().bb_SetRec(false);
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves to selectList + 1. movePlayBackList stores the new index only 1.5 s later, so the read
     * below still sees the old one: from 3, the move targets 4 and setBtnOpacity gets 4.
     */
    protected void startBtnPrev() {
        if (movePlayBackList(DataManager.getInstance().getSelectList() + 1) < 0) {
            finishPlayBackDialog();
            return;
        }
        setBtnOpacity(DataManager.getInstance().getSelectList() + 1);
    }

    /**
     * Same as startBtnPrev in the other direction: selectList - 1, the direction the timer uses at
     * the end of a file.
     */
    protected void startBtnNext() {
        if (movePlayBackList(DataManager.getInstance().getSelectList() - 1) < 0) {
            finishPlayBackDialog();
            return;
        }
        setBtnOpacity(DataManager.getInstance().getSelectList() - 1);
    }

    /**
     * Toggles on is_playback_play. While playing, it pauses, locks the UI and hides loading after
     * 1 s. While paused at the end of a file, it advances through startBtnPrev. Otherwise it
     * resumes after 1 s and callDraw restarts the tick loop.
     */
    protected void startBtnPlay() {
        if (DataManager.getInstance().is_playback_play()) {
            startLoading();
            setChannelLayout(false);
            setUiLock(true);
            playPause();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopLoading();
                    } catch (Exception e) {

                    }
                }
            }, 1000);

        } else {

            if (DataManager.getInstance().getManagerSocket().bb_GetRecMaxCh() == 1) {
                setChannelLayout(false);
            } else {
                setChannelLayout(true);
            }

            if (isEndFile()) {
                startBtnPrev();
                // Set again after the advance is scheduled; the move's Runnable clears it when the
                // new file starts.
                setEndFile(true);
            } else {
                startLoading();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playStart();
                        setToggleView(true);
                        setUiLock(false);
                        callDraw();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Pauses and locks the UI, then finishes with result 1 after 1 s.
     */
    protected void startBtnBack() {
        playPause();
        setUiLock(true);
        startLoading();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                resultFinish(1);
            }
        }, 1000);
    }

    /**
     * Same sequence as startBtnBack, finishing with result 7.
     */
    protected void startBtnHome() {
        playPause();
        setUiLock(true);
        startLoading();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                resultFinish(7);
            }
        }, 1000);
    }

    /**
     * Shows the end-of-list notice. Button index 2 or a cancel finishes with result 1.
     */
    protected void finishPlayBackDialog() {
        stopLoading();
        playPause();

        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }
        if (isFinishing()) return;

        custom_Dialog = new Dialog(mContext, Dialog.DIALOG_NOTIFY, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int index) {
                if (index == 2) {
                    resultFinish(1);
                }
            }
        });
        custom_Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                resultFinish(1);
            }
        });
        custom_Dialog.setMsg(getString(R.string.playback_search_list_end));
        custom_Dialog.setBtnOk(getString(R.string.popup_ok_btn_2));
        custom_Dialog.setCancelable(false);
        custom_Dialog.show();
    }

    /**
     * Same message as finishPlayBackDialog, but the button does nothing and the dialog already in
     * custom_Dialog is not dismissed first.
     */
    protected void callLastDataDialog() {
        stopLoading();
        playPause();

        if (isFinishing()) return;

        custom_Dialog = new Dialog(mContext, Dialog.DIALOG_NOTIFY, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int index) {

            }
        });
        custom_Dialog.setMsg(getString(R.string.playback_search_list_end));
        custom_Dialog.setBtnOk(getString(OEM.getOEM() == OEMID.OEM_IROAD ? R.string.popup_btn_ok : R.string.popup_ok_btn_2));
        custom_Dialog.setCancelable(false);
        custom_Dialog.show();

    }

    /**
     * Button index 2 finishes with result 0.
     */
    protected void callErrorDialog() {
        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }
        if (isFinishing()) return;

        custom_Dialog = new Dialog(mContext, Dialog.DIALOG_NOTIFY, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int index) {

                if (index == 2) {
                    resultFinish(0);
                }
            }
        });
        custom_Dialog.setMsg(getString(R.string.playback_search_list_error));
        custom_Dialog.setBtnOk(getString(OEM.getOEM() == OEMID.OEM_IROAD ? R.string.popup_btn_ok : R.string.popup_ok_btn_2));
        custom_Dialog.setCancelable(false);
        custom_Dialog.show();
    }

    /**
     * Button index 2 reloads the current list entry through movePlayBackList, restarting it from
     * frame 0, and ends the save state.
     */
    private void saveVideoFinishDialog() {
        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }
        if (isFinishing()) return;

        custom_Dialog = new Dialog(mContext, Dialog.DIALOG_NOTIFY, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int index) {
                if (index == 2) {
                    disconnect_count = 0;
                    setViewEnable(true);
                    movePlayBackList(DataManager.getInstance().getSelectList());
                    isBackup = false;
                }
            }
        });
        custom_Dialog.setMsg(OEM.getDCIMPath() + getString(R.string.playback_save_complete));
        custom_Dialog.setBtnOk(getString(OEM.getOEM() == OEMID.OEM_IROAD ? R.string.popup_btn_ok : R.string.popup_ok_btn_2));
        custom_Dialog.setCancelable(false);
        custom_Dialog.show();
    }

    /**
     * Any button re-enables the views.
     */
    private void saveImageFinishDialog() {
        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }
        if (isFinishing()) return;

        custom_Dialog = new Dialog(mContext, Dialog.DIALOG_NOTIFY, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int index) {
                setViewEnable(true);
            }
        });
        custom_Dialog.setMsg(OEM.getDCIMPath() + getString(R.string.playback_save_complete));
        custom_Dialog.setBtnOk(getString(OEM.getOEM() == OEMID.OEM_IROAD ? R.string.popup_btn_ok : R.string.popup_ok_btn_2));
        custom_Dialog.setCancelable(false);
        custom_Dialog.show();
    }

    protected void callnoSDCardDialog() {
        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }

        if (isFinishing()) return;

        custom_Dialog = new Dialog(mContext, Dialog.DIALOG_NOTIFY, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int index) {

            }
        });
        custom_Dialog.setMsg(getString(R.string.playback_save_no_sd));
        custom_Dialog.setBtnOk(getString(OEM.getOEM() == OEMID.OEM_IROAD ? R.string.popup_btn_ok : R.string.popup_ok_btn_2));
        custom_Dialog.setCancelable(false);
        custom_Dialog.show();

    }

    /**
     * Index 2 shows the overlay again, 3 asks for the video quality and 4 takes a screenshot.
     */
    protected void saveSelectDialog() {
        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }
        if (isFinishing()) return;

        custom_Dialog = new Dialog(mContext, 6, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int index) {
                switch (index) {
                    case 2:
                        setToggleView(true);
                        break;
                    case 3:
                        DownloadAVIDialog();
                        break;
                    case 4:
                        startSaveScreenShot();
                        break;
                }
            }
        });

        custom_Dialog.setCancelable(false);
        custom_Dialog.show();
    }

    /**
     * Dialog whose progress bar mSaveProgressHandler fills.
     */
    private void SaveLoadingDialog() {
        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }
        if (isFinishing()) return;

        custom_Dialog = new Dialog(mContext, Dialog.DIALOG_HORIZONTAL_PROGRESSBAR,
                new Dialog.onClickCustomButton() {
                    @Override
                    public void onClickButton(int index) {

                    }
                });
        if (OEM.getOEM() == OEMID.OEM_IROAD) {
            custom_Dialog.setMsg(getString(R.string.playback_saving_video));
        } else {
            String temp = DataManager.getInstance().getPlayBackTitle();
            String title = temp.split("_")[2];
            custom_Dialog.setMsg(DataManager.getInstance().getManagerSocket().bb_GetRecData(DataManager.getInstance().getSelectList()) + " | " + title);
        }
        custom_Dialog.setCancelable(false);
        custom_Dialog.setProgressBarMax();
        custom_Dialog.setProgressBar(0);
        custom_Dialog.show();
    }

    /**
     * Index 1 saves in low quality and 2 in high, and both set the saving flag that keeps the idle
     * count at zero. For any other index, high stays true and startSaveVideo still runs, but
     * without setting that flag.
     */
    private void DownloadAVIDialog() {
        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }
        if (isFinishing()) return;
        custom_Dialog = new Dialog(mContext, Dialog.DIALOG_OK_CANCEL, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int index) {

                boolean high = true;
                switch (index) {
                    case 1:
                        high = false;
                        DataManager.getInstance().getManagerSocket().setSavingStart(true);
                        break;
                    case 2:
                        DataManager.getInstance().getManagerSocket().setSavingStart(true);
                        break;
                }
                startSaveVideo(high);

            }
        });

        custom_Dialog.setTitle(getString(R.string.playbacklist_download));
        custom_Dialog.setMsg(getString(R.string.playback_save_audio));
        custom_Dialog.setBtnOk(getString(R.string.popup_ok_btn));
        custom_Dialog.setBtnCancel(getString(R.string.popup_cancel_btn));

        custom_Dialog.show();
    }
}
