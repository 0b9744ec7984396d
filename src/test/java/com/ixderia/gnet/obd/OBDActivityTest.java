/*
 * Robolectric tests that drive the home screen's OBD button against a CameraStub server running on
 * a per-test copy of the camera data folder. setUp copies that folder into a temporary directory
 * and starts the server on the copy, so a test may rewrite a file first. connectHome points the
 * Wi-Fi gateway at the server, then registers and connects one camera, builds the home activity
 * and lets its tap guard expire. clickObd taps the button and waits for either a started activity
 * or a showing dialog. The tests then compare what the screens show with values read back from the
 * copied files.
 */
package com.ixderia.gnet.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixderia.gnet.GnetHomeActivity;
import com.ixderia.gnet.R;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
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

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.camera.CameraStub;

/** Home's OBD button and the two OBD screens against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class OBDActivityTest {
    /**
     * Each test gets a new folder that is deleted afterwards, so a file a test rewrites, such as
     * reset_count.txt, never carries over to the next test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Root of the copied camera data; both the server and file() read from it, so assertions
     * follow whatever a test wrote there.
     */
    private File data;
    private CameraStub camera;
    /**
     * Set by connectHome; tearDown checks it for null so that it works even when a test fails
     * before connecting.
     */
    private ManagerSocket ms;
    private GnetHomeActivity home;

    /** A copy of the stand-in camera's data, so a test can change it. */
    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("camera");
        Path from = Paths.get("stubs/camera");
        // Files.walk yields a directory before its contents, so each parent folder exists before
        // its files are copied; try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Maps a source path onto the copy, e.g. stubs/camera/obd/value.txt becomes
                // <data>/obd/value.txt; the root itself relativizes to an empty path and resolves
                // to data, which createDirectories accepts because it already exists.
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(to);
                else
                    Files.copy(p, to);
            }
        }
        // The server starts only after the copy is complete, so it serves the copied files rather
        // than the checked-in ones.
        camera = CameraStub.start(data);
    }

    @After
    public void tearDown() {
        // The socket is closed before the server stops.
        if (ms != null)
            ms.disconnection();
        camera.stop();
    }

    private void connectHome() {
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        // The gateway is set on the shadowed WifiManager before any socket is made.
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        DataManager dm = DataManager.getInstance(app);
        ArrayAdapters.BBListInfo info = new ArrayAdapters.BBListInfo("DR760_0001", "DR760", "000000");
        info.setVer(1, 1, 2, 0);
        dm.getBbLists().add(info);
        ms = dm.getManagerSocket();
        // 0 is the result this test treats as a successful connection; the test fails here if the
        // server cannot be reached.
        assertEquals(0, ms.connect(info));
        home = Robolectric.buildActivity(GnetHomeActivity.class).setup().get();
        home.uiUpdate(true);
        // home ignores taps in the first 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Polls for up to 10 seconds of wall time, idling the main looper on each round so callbacks
     * posted from socket threads can run. The condition is checked before the deadline, so a
     * condition that becomes true in the last round still passes; the 20 ms sleep gives background
     * threads time to make progress.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private String file(String name) throws Exception {
        // trim drops the trailing newline of a data file so that it compares equal to the text
        // shown in a view.
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8).trim();
    }

    /**
     * Returns the started Intent, or null when a dialog appeared instead. getNextStartedActivity
     * removes the Intent it returns, so the lambda keeps it in a one-element array, the only way a
     * lambda can write back to a local.
     */
    private Intent clickObd() throws InterruptedException {
        home.findViewById(R.id.btn_obd).performClick();
        Intent[] started = new Intent[1];
        // && binds tighter than ||, so this means: an activity started, or a dialog exists and is
        // showing.
        await(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return started[0];
    }

    @Test
    public void resetCountOtherThanSevenOpensInfoWithTheCameraValues() throws Exception {
        connectHome();
        Intent intent = clickObd();
        // By the time the activity starts, the count read from the camera is already stored in
        // DataManager.
        assertEquals(Integer.parseInt(file("obd/reset_count.txt")), DataManager.getInstance().getOBDResetCount());
        assertEquals(OBDInfoActivity.class.getName(), intent.getComponent().getClassName());

        OBDInfoActivity info = Robolectric.buildActivity(OBDInfoActivity.class, intent).setup().get();
        TextView value = info.findViewById(R.id.txt_obd_value);
        // The values arrive after setup() returns, so the test waits until the field is non-empty.
        await(() -> value.getText().length() > 0);
        assertEquals(file("obd/value.txt"), value.getText().toString());
        assertEquals(file("obd/statistics.txt"), ((TextView) info.findViewById(R.id.txt_obd_statistics)).getText().toString());
        assertEquals(file("obd/diagnosis.txt"), ((TextView) info.findViewById(R.id.txt_obd_diagnosis)).getText().toString());
    }

    @Test
    public void resetCountSevenPromptsThenSettingsListTheMenusAndSendAChoice() throws Exception {
        // Written before connectHome, so the camera reports 7 for this test only.
        Files.write(new File(data, "obd/reset_count.txt").toPath(), "7".getBytes(StandardCharsets.UTF_8));
        connectHome();
        // null means a dialog, not an activity, followed the tap.
        assertNull(clickObd());
        ShadowDialog.getLatestDialog().findViewById(R.id.okcancel_btn_ok).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OBDSettingsActivity.class.getName(), intent.getComponent().getClassName());

        OBDSettingsActivity settings = Robolectric.buildActivity(OBDSettingsActivity.class, intent).setup().get();
        android.view.ViewGroup list = settings.findViewById(R.id.obd_menu_list);
        // The menu views are added asynchronously, so the test waits for the first child.
        await(() -> list.getChildCount() > 0);
        // one title and one group of choices per menu list the camera has
        int menus = 0;
        // Counts menu_1.txt, menu_2.txt and so on, stopping at the first missing number; with two
        // files menus is 2 and the list must have 4 children.
        while (new File(data, "obd/menu_" + (menus + 1) + ".txt").exists())
            menus++;
        assertEquals(menus * 2, list.getChildCount());
        for (int t = 1; t <= menus; t++) {
            // Titles sit at even indexes and choice groups at odd ones: menu 1 is at index 1 and
            // menu 2 at index 3.
            RadioGroup group = (RadioGroup) list.getChildAt(t * 2 - 1);
            String[] items = file("obd/menu_" + t + ".txt").split(",");
            assertEquals(items.length, group.getChildCount());
            for (int i = 0; i < items.length; i++)
                assertEquals(items[i], ((RadioButton) group.getChildAt(i)).getText().toString());
        }

        RadioButton second = (RadioButton) ((RadioGroup) list.getChildAt(1)).getChildAt(1);
        second.performClick();
        await(() -> second.getText().toString().equals(camera.obdChoice("1")));
    }

    @Test
    public void cameraWithoutObdIgnoresTheButton() throws Exception {
        // Changed before connectHome, so the connection already sees the camera without OBD
        // support.
        camera.setDeviceInfo("support_obd", "0");
        connectHome();
        View obd = home.findViewById(R.id.btn_obd);
        assertEquals(View.GONE, obd.getVisibility());
        obd.performClick();
        // Gives any background work 300 ms of real time to start before the test checks that
        // nothing happened.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(View.GONE, home.findViewById(R.id.close_bg).getVisibility());
        // -1 shows that no reset count was fetched from the camera.
        assertEquals(-1, DataManager.getInstance().getOBDResetCount());
    }
}
