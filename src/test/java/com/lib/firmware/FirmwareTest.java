/*
 * Tests the FTP download at start-up and the firmware upload offered on joining a camera, with a
 * VendorFtpServer serving stubs/ftp and a CameraStub from stubs/camera. register saves a known
 * camera with a given version in DataManager. downloadAll runs FtpControl's download-all step and
 * waits for its finish callback. The connect tests tap home's connect button, join SSID through
 * CameraWifi and then read the latest dialog. The downloaded copy and what the stub camera
 * receives are compared byte for byte with FIRMWARE and its .txt companion. tearDown stops both
 * servers.
 */
package com.lib.firmware;

import static com.ixderia.gnet.home.CameraWifi.tap;
import static com.ixderia.gnet.home.CameraWifi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ixderia.gnet.GnetHomeActivity;
import com.ixderia.gnet.R;
import com.ixderia.gnet.home.CameraWifi;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.network.ftp.FtpControl;
import com.lib.network.wifi.BlackboxWifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubs.camera.CameraStub;
import stubs.ftp.VendorFtpServer;

/** Jobs 2 and 14: files from the maker's FTP server, and the firmware upload on connect. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    /**
     * The connect tests join the network with this SSID, which matches the entry that register
     * saves.
     */
    private static final String SSID = "DR760_1A2B3C";
    private static final File FIRMWARE = new File("stubs/ftp/BlackBox/Firmware/DR760/DR760_1.2.0.0.bin");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private CameraStub camera;

    @Before
    public void setUp() throws Exception {
        VendorFtpServer.start(new File("stubs/ftp"));
        camera = CameraStub.start(new File("stubs/camera"));
        CameraWifi.gatewayToStandIn();
        CameraWifi.phoneOn("HomeNetwork");
        BlackboxWifiManager.getInstance(context);
    }

    @After
    public void tearDown() {
        camera.stop();
        VendorFtpServer.stop();
    }

    /** A camera connected before, as saved: model, firmware prefix and the version it reported. */
    private static ArrayAdapters.BBListInfo register(String version) {
        ArrayAdapters.BBListInfo info = new ArrayAdapters.BBListInfo(SSID, "DR760", "000000");
        info.setConnect_history(true);
        info.setFWPreFix("DR760");
        info.setVersion(version);
        DataManager.getInstance(RuntimeEnvironment.getApplication()).getBbLists().add(info);
        return info;
    }

    /** Runs the start's FTP step and returns what onFtpFinished got. */
    private boolean downloadAll() throws Exception {
        // A null value means the finish callback has not run yet, which is what waitFor polls on.
        // The AtomicReference holds the value even if the callback runs on another thread.
        AtomicReference<Boolean> updated = new AtomicReference<>();
        FtpControl ftp = new FtpControl(context);
        ftp.setOnFinishListener(updated::set);
        ftp.startDownloadAll();
        waitFor("FTP step finished", () -> updated.get() != null);
        // This is the value onFtpFinished got. The first test gets true when the server's app
        // version is newer and false when it is older.
        return updated.get();
    }

    /**
     * The external Downloads folder of the app is where the start step stores firmware, and it is
     * where ManagerSocketTest's upload reads its files from.
     */
    private static File downloads(Context context, String name) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }

    private static String dialogText(Dialog dialog, int id) {
        // When there is no dialog or no view with that id, the result is null, so callers call
        // equals on the expected string and never on this result.
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static String dialogText(int id) {
        return dialogText(ShadowDialog.getLatestDialog(), id);
    }

    /** Progress and result come as delayed handler messages: the main looper's clock moves on. */
    private static boolean told(Context home, int msg) {
        // Each check moves the main looper's clock on by 200 ms. When waitFor calls this
        // repeatedly, delayed messages come due one after another; a plain idle would never run
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return home.getString(msg).equals(dialogText(R.id.ok_msg));
    }

    private static boolean offered(Context home) {
        return home.getString(R.string.fw_update_msg, "1.2.0.0").equals(dialogText(R.id.okcancel_msg));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startComparesAppVersionAndFetchesModelPictures() throws Exception {
        register("1.1.2.0");
        // the stand-in's version.txt says 3.0, newer than 2.2.0
        assertTrue(downloadAll());
        // decoded for the home page: DR760.png is solid 0x285AA0
        assertEquals(0xFF285AA0, FtpControl.getDrawDeviceQ(context, "DR760").getPixel(0, 0));
        assertNotNull(FtpControl.getDrawDeviceQ(context, "txt_DR760"));

        // A second FTP root is built that holds only a version.txt reading 2.1, which is older
        // than the app.
        File older = tmp.newFolder("BlackBox", "App_Version");
        Files.write(new File(older, "version.txt").toPath(), "version=2.1\n".getBytes(StandardCharsets.US_ASCII));
        // The server is started again on the temporary root, so the next downloadAll reads the
        // older version file and reports false.
        VendorFtpServer.start(tmp.getRoot());
        assertFalse(downloadAll());
    }

    @Test
    public void olderFirmwareIsFetchedAtStartOfferedOnConnectAndUploaded() throws Exception {
        register("1.1.2.0");
        downloadAll();
        // The start step alone has already put a byte-equal copy of the firmware into Downloads,
        // before any connect.
        assertArrayEquals(Files.readAllBytes(FIRMWARE.toPath()), Files.readAllBytes(downloads(context, FIRMWARE.getName()).toPath()));

        GnetHomeActivity home = Robolectric.buildActivity(GnetHomeActivity.class).setup().get();
        // The connect flow begins first, and then the phone joins the camera's network, in that
        // order.
        tap(home, R.id.btn_connect);
        CameraWifi.join(SSID);
        waitFor("update offered", () -> offered(home));
        // Accepting the offer puts up the progress dialog, which is read as the latest dialog
        // right after the click.
        ShadowDialog.getLatestDialog().findViewById(R.id.okcancel_btn_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.txt_percentage));

        waitFor("result told", () -> told(home, R.string.fw_update_success));
        // On success the progress reads 100% and is closed.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.txt_percentage)).getText().toString());
        assertFalse(progress.isShowing());
        assertArrayEquals(Files.readAllBytes(FIRMWARE.toPath()), camera.firmware());
        assertArrayEquals(Files.readAllBytes(new File(FIRMWARE.getPath() + ".txt").toPath()), camera.firmwareText());
        assertEquals("version=01.02.00.00\nfilename=DR760_1.2.0.0.bin\nmodel=DR760", camera.firmwareRequest());
    }

    @Test
    public void firmwareNotNewerThanTheCameraIsNeitherFetchedNorOffered() throws Exception {
        register("1.2.0.0");
        // The saved version and the camera's reported version both equal FIRMWARE's version, so it
        // is not newer.
        camera.setDeviceInfo("ver", "1.2.0.0");
        downloadAll();
        assertFalse(downloads(context, FIRMWARE.getName()).exists());

        // even if a file is there already, a camera on that version is not offered it
        Files.copy(FIRMWARE.toPath(), downloads(context, FIRMWARE.getName()).toPath());
        // Both the .bin and its .txt are in place, so only the version check can hold the offer
        // back.
        Files.copy(new File(FIRMWARE.getPath() + ".txt").toPath(), downloads(context, FIRMWARE.getName() + ".txt").toPath());
        GnetHomeActivity home = Robolectric.buildActivity(GnetHomeActivity.class).setup().get();
        tap(home, R.id.btn_connect);
        CameraWifi.join(SSID);
        // The test waits for the connection instead of a dialog, then checks every dialog shown,
        // because an offer need not be the latest one.
        waitFor("connected", () -> DataManager.getInstance().isConnected());
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(home.getString(R.string.fw_update_msg, "1.2.0.0").equals(dialogText(dialog, R.id.okcancel_msg)));
    }

    @Test
    public void uploadRefusedByTheCameraTellsTheFailure() throws Exception {
        register("1.1.2.0");
        downloadAll();
        GnetHomeActivity home = Robolectric.buildActivity(GnetHomeActivity.class).setup().get();
        tap(home, R.id.btn_connect);
        CameraWifi.join(SSID);
        waitFor("update offered", () -> offered(home));
        // the camera takes firmware for its own model only
        camera.setDeviceInfo("model", "DR900");
        // The model changes after the offer appears and before it is accepted, so the refusal
        // comes from the upload itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.okcancel_btn_ok).performClick();

        waitFor("result told", () -> told(home, R.string.fw_update_fail));
        // A refused upload leaves no firmware stored in the stub.
        assertEquals(null, camera.firmware());
    }
}
