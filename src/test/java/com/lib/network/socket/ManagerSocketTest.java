/*
 * Tests ManagerSocket over real sockets against a CameraStub from stubs/camera, with one camera
 * registered and selected in DataManager before each test. The expected values, such as the list
 * entries, settings, OBD answers and device info, are what the stub serves. The tests cover login
 * and device info, the paged recording list, and playback frames queued into DataManager's
 * encode-data queue with its pause and resume levels. They also cover settings read and write,
 * passwords, refused login codes, config, the ADAS guide line, OBD requests and firmware upload.
 * tearDown stops playback and disconnects before it stops the stub, and it checks for null in case
 * setUp failed partway.
 */
package com.lib.network.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.DataManagerStructure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.camera.CameraStub;

/** ManagerSocket against the stand-in camera of stubs/camera. */
@RunWith(RobolectricTestRunner.class)
public class ManagerSocketTest {
    private Application app;
    private DataManager dm;
    private CameraStub camera;
    private ArrayAdapters.BBListInfo info;
    private ManagerSocket ms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        dm = DataManager.getInstance(app);
        // The pair sets queue levels for playback. The slow-reader test lowers them to 3 and 1 and
        // expects the camera to pause above 3 queued frames. At 100 and 50, the 10-frame
        // recordings used here stay below the higher level.
        dm.set_queue_level(100, 50);
        info = new ArrayAdapters.BBListInfo("DR760_0001", "DR760", "000000");
        info.setVer(1, 1, 2, 0);
        dm.getBbLists().add(info);
        dm.setSelectBB(0);
        camera = CameraStub.start(new File("stubs/camera"));
        // This is the socket that DataManager holds, and each test reuses it across several
        // connects and logins.
        ms = dm.getManagerSocket();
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

    /**
     * Unlike the UI tests, this does not idle the looper, because the conditions depend only on
     * the socket's and the stub's threads. It checks every 20 ms for up to 10 s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void loginsReadDeviceInfoAndPing() {
        // connect returns 0 and fills both the info entry and DataManager from the camera's device
        // info.
        assertEquals(0, ms.connect(info));
        assertEquals("1.1.2.0", info.getVersion());
        assertEquals("1.1.2.0", dm.getVersion());
        assertTrue(info.support_adas_guide);
        assertEquals(1, info.support_obd);
        assertArrayEquals(new int[]{640, 360}, info.adas_guide_line);
        assertEquals(2, dm.get_rear_camera());
        // firmware 1.0.3 and later gets the frame rate, a firmware prefix the phone's time
        assertEquals(dm.get_frame_rate(), camera.frameRate());
        // The stub records the time it was sent, which must have the form yyyy-MM-dd HH:mm:ss.
        assertTrue(camera.systemTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(0, ms.sendPingCommand());

        Protocol.BBSEARCHLIST search = new Protocol.BBSEARCHLIST();
        // connectlist fills a BBSEARCHLIST from the camera, including its version parts, and
        // connect_register then succeeds with that entry.
        assertEquals(0, ms.connectlist(search));
        assertEquals("DR760", search.getModel());
        assertEquals(2, search.getVer().getPatch());
        assertEquals(1, search.getSupport_obd());
        assertEquals(0, ms.connect_register(search));
    }

    @Test
    public void recordingListGivesPagesAndFilter() {
        assertEquals(0, ms.connect(info));
        // The filter must be set before the first page is requested. With "N" the stub gives 3
        // entries; with "E" it gives 2 entries with other file ids.
        ms.setGetListEvent("N");
        assertEquals(3, ms.bb_GetFirstRecList());
        // The same entry is given in three forms: a display date, a file name, and digits only.
        assertEquals("2023-12-01 15:32", ms.bb_GetRecData(0));
        assertEquals("20231201_1532", ms.bb_GetAviFileName(0));
        assertEquals("202312011532", ms.bb_GetAviDate(0));
        assertEquals(1, ms.bb_GetRecEventId(0));
        assertEquals(2, ms.bb_GetRecmaxch(0));
        assertEquals(3, ms.bb_GetRecEventId(2));
        assertEquals(1, ms.bb_GetRecmaxch(2));
        // the next page repeats the last entry, which the app drops
        assertEquals(1, ms.bb_GetNextRecList());
        // Indexes continue across pages: the second page's only new entry is at index 3, and a
        // third request returns 0 at the end of the list.
        assertEquals(1, ms.bb_GetRecfid(3));
        assertEquals(0, ms.bb_GetNextRecList());

        ms.setGetListEvent("E");
        assertEquals(2, ms.bb_GetFirstRecList());
        assertEquals(4, ms.bb_GetRecfid(0));
        assertEquals(2, ms.bb_GetRecfid(1));
    }

    @Test
    public void playbackQueuesFramesToTheEndAndFollowsTheChannel() throws Exception {
        assertEquals(0, ms.connect(info));
        ms.setGetListEvent("N");
        ms.bb_GetFirstRecList();
        // The entry is selected by file id, event id and channel count before playback_start,
        // which then streams that recording.
        ms.bb_SetRecSelect(ms.bb_GetRecfid(0), ms.bb_GetReceid(0), ms.bb_GetRecmaxch(0));
        ms.playback_start();
        // Playback is done once the total is known to be 10 and the index has reached 10.
        await(() -> ms.get_total_frame() == 10 && ms.get_frame_index() == 10);
        // The stub does not record while playback runs; it records again after playback_stop.
        assertFalse(camera.isRecording());
        List<DataManagerStructure.EncodeDataAllInfo> frames = new ArrayList<>(dm.getAllEncodeData());
        assertEquals(10, frames.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(i, frames.get(i).getHeader().getframeIdx());
            // Each frame header carries its index, the total and the channel. The first payload is
            // the stub's text for recording 4, channel 0, frame 1.
            assertEquals(10, frames.get(i).getHeader().getTotalFrame());
            assertEquals(0, frames.get(i).getHeader().getframechannel());
        }
        assertEquals("rec4 ch0 frame01", new String(frames.get(0).getData()));

        // channel 1 as the screen selects it, then a seek to the start
        ms.changeChannel(1);
        // Channel index 1 is stored in the video channel flags as the value 2, not 1.
        assertEquals(2, ms.getDvrPC().getNscpObj().getVideoChFlags());
        // Clearing the queue, setting the index back to 0 and clearing playstop restarts streaming
        // from the first frame, now on channel 1.
        dm.getAllEncodeData().clear();
        ms.set_frame_index(0, false);
        ms.set_playstop(false);
        await(() -> dm.getAllEncodeData().size() == 10 && ms.get_frame_index() == 10);
        DataManagerStructure.EncodeDataAllInfo first = dm.getAllEncodeData().peek();
        assertEquals(1, first.getHeader().getframechannel());
        assertEquals("rec4 ch1 frame01", new String(first.getData()));

        ms.playback_stop();
        await(() -> camera.isRecording());
    }

    @Test
    public void fullQueuePausesTheCameraWithoutLosingFrames() throws Exception {
        // The lower levels are set before connect, so they apply to this playback.
        dm.set_queue_level(3, 1);
        assertEquals(0, ms.connect(info));
        ms.setGetListEvent("N");
        ms.bb_GetFirstRecList();
        ms.bb_SetRecSelect(ms.bb_GetRecfid(1), ms.bb_GetReceid(1), ms.bb_GetRecmaxch(1));
        ms.playback_start();
        // a slow reader: the camera is paused above 3 queued frames and resumed once drained
        List<Integer> seen = new ArrayList<>();
        // This reader wakes once a second and drains the whole queue, and most keeps the largest
        // queue size seen at a wake-up. The asserts below require that all 10 frames are never
        // queued at once, yet every index from 0 to 9 arrives exactly once and in order, so
        // pausing the camera loses no frames.
        int most = 0;
        long end = System.currentTimeMillis() + 10000;
        while (seen.size() < 10 && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
            most = Math.max(most, dm.getAllEncodeData().size());
            DataManagerStructure.EncodeDataAllInfo frame;
            while ((frame = dm.getAllEncodeData().poll()) != null)
                seen.add(frame.getHeader().getframeIdx());
        }
        assertTrue("most queued " + most, most < 10);
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), seen);
        // The socket's frame index still reaches the end once the queue has been drained.
        await(() -> ms.get_frame_index() == 10);
    }

    @Test
    public void settingsReadAndWrittenBack() {
        // connectsetup logs in and loads the settings into dm.getBBSetup().
        assertEquals(0, ms.connectsetup(info));
        Protocol.BBSETUP setup = dm.getBBSetup();
        assertEquals(3, setup.get_volume());
        assertEquals("04:00", setup.get_auto_reboot());
        assertEquals(30, setup.get_1080Pframe(1));
        assertEquals(30, setup.get_720Pframe(0));
        // the camera orders parking sensitivity the other way round
        assertEquals(2, setup.get_parking_sensitivity());
        assertEquals(1, setup.get_buzzer());

        setup.set_volume(5);
        setup.set_car_info("12GA3456");
        assertEquals(0, ms.setsetup(setup, 2));
        assertEquals("5", camera.setting("volume"));
        assertEquals("12GA3456", camera.setting("car_info"));
        // The parking sensitivity of 2 read earlier goes back to the stub as "0", in the camera's
        // reversed order.
        assertEquals("0", camera.setting("parking_sensitivity"));

        // A fresh read shows that the written values came back from the stub.
        assertEquals(0, ms.connectsetup(info));
        assertEquals(5, dm.getBBSetup().get_volume());
        assertEquals("12GA3456", dm.getBBSetup().get_car_info());
        // firmware 1.2 and later logs in with the fixed account
        info.setVer(1, 2, 0, 0);
        assertEquals(0, ms.connectsetup(info));
    }

    @Test
    public void passwordChangeThenLoginWithIt() {
        // A wrong current password returns -5 and leaves the stub's password unchanged.
        assertEquals(-5, ms.connectpass(1, "4321", "1234"));
        assertEquals("000000", camera.password());
        assertEquals(0, ms.connectpass(1, "000000", "1234"));
        assertEquals("1234", camera.password());

        // The saved info still holds the old password after the change, so login fails with -50
        // until bbPassword is updated.
        assertEquals(-50, ms.connectsetup(info));
        info.bbPassword = "1234";
        assertEquals(0, ms.connectsetup(info));
        // the factory password also allows a change
        assertEquals(0, ms.connectpass(0, null, "000000"));
        assertEquals("000000", camera.password());
    }

    @Test
    public void refusedLoginCodesAndClosedConnection() {
        // The stub's login result is passed through, with -30 and -50 returned as they are by
        // connectcheck and connect. connectlist turns -30 into 1, and connect_register turns -80
        // into 3.
        assertEquals(0, ms.connectcheck(info));
        camera.setLoginResult(-30);
        assertEquals(-30, ms.connectcheck(info));
        assertEquals(-30, ms.connect(info));
        assertEquals(1, ms.connectlist(new Protocol.BBSEARCHLIST()));
        camera.setLoginResult(-50);
        assertEquals(-50, ms.connect(info));
        camera.setLoginResult(-80);
        assertEquals(3, ms.connect_register(new Protocol.BBSEARCHLIST()));

        camera.setLoginResult(0);
        assertEquals(0, ms.connect(info));
        // Once the stub has stopped, ping returns a negative code and a list request returns -9.
        camera.stop();
        assertTrue(ms.sendPingCommand() < 0);
        assertEquals(-9, ms.bb_GetFirstRecList());
    }

    @Test
    public void eventNoticeIsTakenOnce() {
        // The first call returns the stub's pending notice and the second returns null, so reading
        // a notice uses it up.
        assertEquals("impact 2023-12-01 15:32:10", ms.EVENT_NOTIFY());
        assertNull(ms.EVENT_NOTIFY());
    }

    @Test
    public void configRecordAndAdasGuideLine() {
        assertEquals(0, ms.connect(info));
        // bb_GetConfig returns the config size. Setting item 1 to 5 adds the line "GOTO=5\n", so
        // the size grows by its 7 characters.
        int size = ms.bb_GetConfig();
        assertTrue(size > 0);
        assertTrue(ms.bb_SetConfig(1, 5) >= 0);
        assertEquals("5", camera.setting("GOTO"));
        assertEquals(size + "GOTO=5\n".length(), ms.bb_GetConfig());

        // true leaves the stub not recording, and false starts it recording again.
        ms.bb_SetRec(true);
        assertFalse(camera.isRecording());
        ms.bb_SetRec(false);
        assertTrue(camera.isRecording());

        // The argument must carry the "adas_guide_line=" key; the bare "700,380" returns -1. The
        // next connect reads the new line back into info.
        assertEquals(0, ms.ADAS_Guide_Line("adas_guide_line=700,380"));
        assertEquals("700,380", camera.deviceInfo("adas_guide_line"));
        assertEquals(-1, ms.ADAS_Guide_Line("700,380"));
        assertEquals(0, ms.connect(info));
        assertArrayEquals(new int[]{700, 380}, info.adas_guide_line);
    }

    @Test
    public void obdRequests() {
        assertEquals(0, ms.connect(info));
        // The reset count is the return value itself, not a status code.
        assertEquals(3, ms.OBD_get_reset_count());
        // Menu 1 with "list" stores 3 entries in DataManager. Menu 9 with a key=value pair sets
        // that choice in the stub and stores a single "SUCCESS" entry.
        assertEquals(0, ms.OBD_get_setting_menu_list(1, "list"));
        assertEquals(3, dm.get_obd_menu_count(1));
        assertEquals("Kia", dm.get_obd_menu(1, 1));
        assertEquals(0, ms.OBD_get_setting_menu_list(9, "maker=Kia"));
        assertEquals("Kia", camera.obdChoice("maker"));
        assertEquals(1, dm.get_obd_menu_count(9));
        assertEquals("SUCCESS", dm.get_obd_menu(9, 0));
        assertEquals(0, ms.OBD_get_value("all"));
        assertTrue(dm.get_obd_info().contains("rpm=2100"));
        assertEquals(0, ms.OBD_get_statistics("all"));
        assertTrue(dm.get_obd_statistics().contains("distance=1234.5"));
        assertEquals(0, ms.OBD_get_etc("all"));
        assertTrue(dm.get_obd_diagnosis().contains("P0301"));
    }

    @Test
    public void firmwareUploadKeepsTheFile() throws Exception {
        // The firmware and its .txt are written into the app's Downloads folder, where
        // connectupdate finds the file named in BBUPDATE. The 2500 bytes follow a pattern of i
        // times 7 cut to a byte, so a shift or a missing block fails the compare.
        File folder = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        byte[] fw = new byte[2500];
        for (int i = 0; i < fw.length; i++)
            fw[i] = (byte) (i * 7);
        Files.write(new File(folder, "DR760_1.2.0.0.bin").toPath(), fw);
        Files.write(new File(folder, "DR760_1.2.0.0.bin.txt").toPath(), "ver=1.2.0.0".getBytes());
        Protocol.BBUPDATE update = new Protocol.BBUPDATE();
        update.setVersion(ms.make_update_version("1.2.0.0"));
        update.setFilename("DR760_1.2.0.0.bin");
        update.setModel("DR760");
        Handler handler = new Handler(Looper.getMainLooper());

        assertEquals(0, ms.connectupdate(update, info, app, handler));
        assertArrayEquals(fw, camera.firmware());
        assertEquals("ver=1.2.0.0", new String(camera.firmwareText()));
        assertTrue(camera.firmwareRequest().contains("version=01.02.00.00"));

        update.setModel("OTHER");
        // With a model that differs from the camera's, the same upload is refused with -30.
        assertEquals(-30, ms.connectupdate(update, info, app, handler));
    }
}
