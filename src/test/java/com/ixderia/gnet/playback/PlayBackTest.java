/*
 * Robolectric tests for the recordings list, the playback screen, saving a video or a picture, and
 * full screen, all against a CameraStub server. setUp fakes the Wi-Fi gateway, enables the GPS
 * provider and registers one camera. connect starts the server either on the checked-in data or on
 * a generated copy with longer recordings, then connects and sets the list event. Frames arrive on
 * socket threads, so waitFor and pass let real time pass while also advancing the main looper's
 * clock. Most tests open the list, choose a row through play, then act through taps and dialogs
 * and check what DataManager, the views and the content resolver hold. tearDown stops playback and
 * disconnects before stopping the server.
 */
package com.ixderia.gnet.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixderia.gnet.R;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.OEM;
import com.lib.network.socket.ManagerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.camera.CameraStub;

/** Recordings list, playback and saving against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTest {
    /**
     * Holds the generated camera data when connect is given frames > 0.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private DataManager dm;
    private CameraStub camera;
    /**
     * Set only by connect; tearDown skips the socket when a test never connected.
     */
    private ManagerSocket ms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        dm = DataManager.getInstance(app);
        // The only registered camera; connect connects to index 0.
        dm.getBbLists().add(new ArrayAdapters.BBListInfo("DR760_0001", "DR760", "000000"));
    }

    @After
    public void tearDown() {
        if (ms != null) {
            ms.playback_stop();
            ms.disconnection();
        }
        if (camera != null)
            camera.stop();
    }

    /** Starts the stand-in on data; frames > 0 replaces its recordings with longer ones. */
    private void connect(int frames) throws Exception {
        // With frames 0 the server runs on the checked-in data.
        File data = new File("stubs/camera");
        if (frames > 0) {
            File dir = tmp.newFolder();
            // Only these three files are copied; recordings.txt and the recordings folder are
            // written fresh below.
            for (String f : new String[]{"device.txt", "settings.txt", "password.txt"})
                Files.copy(new File(data, f).toPath(), new File(dir, f).toPath());
            // Two list entries with fids 4 and 3, matching the folders written below; the fid 3
            // entry is the 15:31 one that row 1 plays.
            Files.write(new File(dir, "recordings.txt").toPath(),
                    "4,1,2,202312011532,20231201,20\n3,0,2,202312011531,20231201,20\n".getBytes());
            for (int fid = 3; fid <= 4; fid++) {
                for (int ch = 0; ch < 2; ch++) {
                    StringBuilder sb = new StringBuilder();
                    // One line per frame, for example "rec3 ch1 frame7"; the save test expects the
                    // saved clip to hold these lines with their newlines dropped.
                    for (int i = 0; i < frames; i++)
                        sb.append("rec").append(fid).append(" ch").append(ch).append(" frame").append(i).append('\n');
                    File f = new File(dir, "recordings/" + fid + "/ch" + ch + ".txt");
                    f.getParentFile().mkdirs();
                    Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // From here on the server reads the generated folder.
            data = dir;
        }
        camera = CameraStub.start(data);
        ms = dm.getManagerSocket();
        assertEquals(0, ms.connect(dm.getBbLists().get(0)));
        // Set once per connection, before any list activity asks for recordings.
        ms.setGetListEvent("A");
    }

    /** Lets real time pass for the socket threads while the main looper's clock keeps up. */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 seconds, each also moving the looper clock by 50 ms
        // so timers posted on the main thread fire in step with the socket threads.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static void pass(long ms) throws InterruptedException {
        // Rounds up to whole 50 ms steps: pass(500) runs 10 rounds and pass(30) runs 1.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void click(PlayBackActivity pb, int id) {
        // Lets a second of looper time pass before each tap, so taps never follow one another too
        // quickly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pb.findViewById(id).performClick();
    }

    /** Drags the seek bar to pos and lets go. */
    private static void seek(SeekBar bar, int pos) {
        // Calls the listener as a drag would: start, a progress change marked as coming from the
        // user, then stop.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(pos);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, pos, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private PlayBackListActivity openList() throws InterruptedException {
        PlayBackListActivity list = Robolectric.buildActivity(PlayBackListActivity.class).setup().get();
        // Returns once the first page of the list has arrived in DataManager.
        waitFor("list", () -> dm.getarbbList().size() > 0);
        return list;
    }

    /** Opens the list and chooses row pos, as the user does. */
    private PlayBackActivity play(int pos) throws InterruptedException {
        PlayBackListActivity list = openList();
        shadowOf((ListView) list.findViewById(R.id.list_playback)).performItemClick(pos);
        // The list starts playback for a result, which is how later tests hand results back to it.
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(PlayBackActivity.class.getName(), next.getComponent().getClassName());
        // The chosen row is kept as the selected list index.
        assertEquals(pos, dm.getSelectList());
        PlayBackActivity pb = Robolectric.buildActivity(PlayBackActivity.class, next).setup().get();
        // Waits for frames first, then for the loading dialog to close.
        waitFor("frames", () -> pb.getView().getFrameindex() > 0);
        // the first frame drawn closes the loading dialog
        waitFor("loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        return pb;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Text of the showing latest dialog's view id, "" when there is none. */
    private static String dialogText(int id) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" both when there is no dialog and when the latest one is hidden or lacks that
        // view.
        TextView v = d == null || !d.isShowing() ? null : (TextView) d.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    @Test
    public void listShowsPagesWithDatesAndColouredEvents() throws Exception {
        connect(0);
        PlayBackListActivity list = openList();
        ListView lv = list.findViewById(R.id.list_playback);
        // Creates the row views, so that getChildAt returns them.
        shadowOf(lv).populateItems();
        // first page: three recordings, newest first, then "more"
        assertEquals(4, lv.getCount());
        String[] dates = {"2023-12-01 15:32", "2023-12-01 15:31", "2023-12-01 15:30"};
        int[] colours = {0xFFFF2F2F, Color.WHITE, 0xFF29DFFF};
        for (int i = 0; i < 3; i++) {
            assertEquals(dates[i], ((TextView) lv.getChildAt(i).findViewById(R.id.txt_date)).getText().toString());
            assertEquals(colours[i], ((TextView) lv.getChildAt(i).findViewById(R.id.txt_event)).getCurrentTextColor());
        }
        // The fourth row is the "more" entry, marked with fid -1.
        assertEquals(-1, dm.getarbbList().get(3).getFid());

        shadowOf(lv).performItemClick(3);
        // One more recording arrives: four recordings plus the "more" row makes five.
        waitFor("next page", () -> dm.getarbbList().size() == 5);
        assertEquals("2023-12-01 15:29", dm.getarbbList().get(3).Info_datetime);
        assertEquals(list.getString(R.string.Event_Normal), dm.getarbbList().get(3).Info_eventname);
        // a next page that adds nothing drops the "more" row
        shadowOf(lv).performItemClick(4);
        waitFor("end of list", () -> dm.getarbbList().size() == 4);
        // The fourth entry is now the 15:29 recording, fid 1, and no "more" row follows it.
        assertEquals(1, dm.getarbbList().get(3).getFid());
    }

    @Test
    public void listAnswersPlaybackResultsAndShowsReadErrors() throws Exception {
        connect(0);
        PlayBackListActivity list = openList();
        shadowOf((ListView) list.findViewById(R.id.list_playback)).performItemClick(0);
        Intent pb = shadowOf(list).getNextStartedActivityForResult().intent;
        // back from playback stays on the list; idle time-out (2) and Wi-Fi loss (0) pass up
        shadowOf(list).receiveResult(pb, -1, new Intent().putExtra("activityChange", 1));
        assertFalse(list.isFinishing());
        shadowOf(list).receiveResult(pb, -1, new Intent().putExtra("activityChange", 2));
        assertTrue(list.isFinishing());
        // A finishing list passes the same activityChange value up to its caller.
        assertEquals(2, shadowOf(list).getResultIntent().getIntExtra("activityChange", -1));

        // With the server stopped and the socket closed, a new list cannot read recordings.
        camera.stop();
        ms.disconnection();
        PlayBackListActivity failed = Robolectric.buildActivity(PlayBackListActivity.class).setup().get();
        waitFor("error", () -> failed.getString(R.string.playback_search_list_error).equals(dialogText(R.id.ok_msg)));
        assertEquals(0, dm.getarbbList().size());
    }

    @Test
    public void playbackRunsThroughTheListToItsEndDialog() throws Exception {
        connect(0);
        // Row 1 is the second-newest recording, so one newer entry remains to play after it.
        PlayBackActivity pb = play(1);
        assertEquals("2023-12-01 15:31", text(pb, R.id.txt_info));
        // the following entry (the newer one) plays next, then the list ends
        waitFor("next recording", () -> dm.getSelectList() == 0 && "2023-12-01 15:32".equals(text(pb, R.id.txt_info)));
        assertEquals(pb.getString(R.string.Event_Impact), text(pb, R.id.txt_event_info));
        waitFor("end dialog", () -> pb.getString(R.string.playback_search_list_end).equals(dialogText(R.id.ok_msg)));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn_ok).performClick();
        assertTrue(pb.isFinishing());
        // Closing at the end of the list reports 1, the same value as going back.
        assertEquals(1, shadowOf(pb).getResultIntent().getIntExtra("activityChange", -1));
    }

    @Test
    public void nextPrevAndPausePlay() throws Exception {
        // 400 frames per channel make the recordings long enough for the buttons to act mid-play.
        connect(400);
        PlayBackActivity pb = play(1);
        click(pb, R.id.btn_next);
        waitFor("next", () -> dm.getSelectList() == 0 && "2023-12-01 15:32".equals(text(pb, R.id.txt_info)));
        waitFor("playing", () -> pb.getView().getFrameindex() > 5);
        click(pb, R.id.btn_prev);
        waitFor("prev", () -> dm.getSelectList() == 1 && "2023-12-01 15:31".equals(text(pb, R.id.txt_info)));
        waitFor("playing", () -> pb.getView().getFrameindex() > 5);

        click(pb, R.id.btn_play);
        // The first Play tap pauses.
        assertFalse(dm.is_playback_play());
        pass(500);
        // Sampled after 500 ms, so frames already in flight are drawn before the paused index is
        // read.
        int paused = pb.getView().getFrameindex();
        pass(1000);
        assertEquals(paused, pb.getView().getFrameindex());
        click(pb, R.id.btn_play);
        waitFor("resumed", () -> pb.getView().getFrameindex() > paused + 5);
        assertTrue(dm.is_playback_play());
        // the frames drawn again close the loading dialog that Play opened
        waitFor("loading closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // a seek after Play stays in the resumed recording
        seek(pb.findViewById(R.id.seekbar), 50);
        // 50% of 400 frames is frame 200; the 60-frame window allows for frames played since the
        // seek.
        waitFor("seek after play", () -> pb.getView().getFrameindex() >= 200 && pb.getView().getFrameindex() < 260);
        // Row 1 is still selected, so the seek did not move to another recording.
        assertEquals(1, dm.getSelectList());
    }

    @Test
    public void seekMovesToThePositionDropped() throws Exception {
        connect(450);
        PlayBackActivity pb = play(1);
        SeekBar bar = pb.findViewById(R.id.seekbar);
        seek(bar, 50);
        // 50 of 100 on 450 frames is frame 225
        waitFor("seek", () -> pb.getView().getFrameindex() >= 200);
        assertTrue(pb.getView().getFrameindex() >= 225 && pb.getView().getFrameindex() < 260);
        // 225 of 450 frames is progress 50; the upper bound allows for playback continuing after
        // the seek.
        waitFor("bar", () -> bar.getProgress() >= 49 && bar.getProgress() < 65);
    }

    @Test
    public void channelChangeSwitchesTheStreamAndSavedClipHoldsItsFrames() throws Exception {
        connect(400);
        PlayBackActivity pb = play(1);
        // Channel 0 plays first, and the camera button's label names the other camera.
        assertEquals(pb.getString(R.string.settings_rear_cam), text(pb, R.id.txt_cam));
        click(pb, R.id.btn_rear);
        assertEquals(pb.getString(R.string.settings_front_cam), text(pb, R.id.txt_cam));
        // The rear-camera tap switches playback to channel 1, and the label flips.
        assertEquals(1, dm.getPlayChannel());
        waitFor("channel 1 plays", () -> pb.getView().getFrameindex() > 5 && dm.is_playback_play());

        // save: the download button, "save video", high quality; the clip goes to the shared videos
        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        // Output written to this uri is captured in shared; the video save is expected to insert
        // its entry at this uri.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), shared);
        click(pb, R.id.btn_download);
        // The first dialog offers a video or a picture; the next one asks for confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_download_avi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okcancel_btn_ok).performClick();
        // Taken before the wait, while the progress dialog is the latest one.
        ProgressBar saving = ShadowDialog.getLatestDialog().findViewById(R.id.progressbar_progress_dialog);
        waitFor("saved", () -> dialogText(R.id.ok_msg).endsWith(pb.getString(R.string.playback_save_complete)));
        assertTrue(saving.getProgress() > 0);
        StringBuilder sent = new StringBuilder();
        // Every one of the 400 frames of recording 3, channel 1, in order and without newlines.
        for (int i = 0; i < 400; i++)
            sent.append("rec3 ch1 frame").append(i);
        assertEquals(sent.toString(), shared.toString("UTF-8"));
        ContentValues entry = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The name joins the recording time, its event, CH2 for channel 1 and H.
        assertEquals("202312011531_Normal_CH2_H.avi", entry.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        // Saved under the DCIM path followed by the camera's name.
        assertEquals(OEM.getDCIMPath() + "DR760_0001", entry.getAsString(MediaStore.Video.Media.RELATIVE_PATH));
    }

    @Test
    public void leavingDuringAVideoSaveShowsNoSavedMessage() throws Exception {
        connect(400);
        PlayBackActivity pb = play(1);
        click(pb, R.id.btn_download);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_download_avi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okcancel_btn_ok).performClick();
        android.app.Dialog saving = ShadowDialog.getLatestDialog();
        // Fires the same call a Wi-Fi loss broadcast reaches; the screen finishes at once.
        pb.onReceiveWiFi("com.ixderia.gnet.WIFI_DISCONNECTED");
        assertTrue(pb.isFinishing());
        waitFor("save ends", () -> !saving.isShowing());
        // An extra second, so a completion message that came late would already be showing.
        pass(1000);
        assertFalse(dialogText(R.id.ok_msg).endsWith(pb.getString(R.string.playback_save_complete)));
    }

    @Test
    public void savePictureWritesPngIntoTheCameraFolder() throws Exception {
        connect(0);
        PlayBackActivity pb = play(1);
        click(pb, R.id.btn_download);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_download_png).performClick();
        waitFor("saved", () -> dialogText(R.id.ok_msg).endsWith(pb.getString(R.string.playback_save_complete)));
        // Unlike the video, the picture is checked as a file in the public DCIM folder, under the
        // OEM name and the camera name.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                OEM.getOEMName() + "/DR760_0001");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertEquals("202312011531_Normal.png", files[0].getName());
        byte[] png = Files.readAllBytes(files[0].toPath());
        // A PNG file starts with byte 0x89 followed by "PNG".
        assertEquals((byte) 0x89, png[0]);
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
    }

    @Test
    public void fullScreenAndBack() throws Exception {
        connect(400);
        PlayBackActivity pb = play(1);
        click(pb, R.id.btn_full_view);
        Intent full = shadowOf(pb).getNextStartedActivityForResult().intent;
        assertEquals(PlayBackFullscreenActivity.class.getName(), full.getComponent().getClassName());
        PlayBackFullscreenActivity fs = Robolectric.buildActivity(PlayBackFullscreenActivity.class, full).setup().get();
        waitFor("full screen plays", () -> fs.getView().getFrameindex() > 5);
        assertEquals("2023-12-01 15:31", text(fs, R.id.txt_info));
        // a touch on the video shows or hides the controls
        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            // A touch-up at (10,10) on the video view; after two touches the controls are hidden.
            fs.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, fs.findViewById(R.id.fullscreen_control_view).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fs.findViewById(R.id.btn_back).performClick();
        // Gives the back tap real time to finish the screen.
        pass(1500);
        assertTrue(fs.isFinishing());
        // Robolectric does not pass results between separately built activities, so the
        // full-screen result is handed to the playback screen by hand.
        shadowOf(pb).receiveResult(full, shadowOf(fs).getResultCode(), shadowOf(fs).getResultIntent());
        waitFor("playing again", () -> pb.getView().getFrameindex() > 5 && dm.is_playback_play());
    }
}
