/*
 * Tests the settings screen end to end in Robolectric against a CameraStub started from
 * stubs/camera. setUp registers one camera in DataManager, logs the shared ManagerSocket into the
 * stub and builds the home activity, and each test opens settings through home's settings button.
 * The first test edits the volume row, saves, checks that the stub holds the new value and that a
 * reopened screen shows it. The second test checks that an empty volume is refused and never
 * reaches the stub. tearDown disconnects the socket before it stops the stub.
 */
package com.ixderia.gnet.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.ixderia.gnet.GnetHomeActivity;
import com.ixderia.gnet.R;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.network.socket.ManagerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.camera.CameraStub;

/** The settings screen, opened from home, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private CameraStub camera;
    private ManagerSocket ms;
    private GnetHomeActivity home;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        // The DHCP gateway is set on the shadowed Wi-Fi manager before DataManager and the socket
        // are made, so any code that reads the gateway finds this value rather than an empty
        // DhcpInfo.
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        DataManager dm = DataManager.getInstance(app);
        ArrayAdapters.BBListInfo info = new ArrayAdapters.BBListInfo("DR760_0001", "DR760", "000000");
        // The saved firmware version is set before connect, because the login path depends on the
        // camera's version.
        info.setVer(1, 1, 2, 0);
        dm.getBbLists().add(info);
        camera = CameraStub.start(new File("stubs/camera"));
        ms = dm.getManagerSocket();
        // connect returns 0 on success, so a stub that cannot be reached fails setUp here and not
        // later in the UI.
        assertEquals(0, ms.connect(info));
        home = Robolectric.buildActivity(GnetHomeActivity.class).setup().get();
        home.uiUpdate(true);
    }

    @After
    public void tearDown() {
        ms.disconnection();
        camera.stop();
    }

    /**
     * Polls for up to 10 s and idles the main looper before each check, so that posted UI work
     * such as toasts and list rows runs. The 20 ms sleeps give the socket's and the stub's own
     * threads time between checks. The test fails with "timed out" once the deadline passes and
     * done is still false.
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

    private SettingsActivity open() throws InterruptedException {
        // home ignores a tap within 500 ms of the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.btn_settings).performClick();
        // Robolectric does not start the next activity by itself. The started intent is taken from
        // home's shadow and built by hand with that same intent, so that its extras reach
        // SettingsActivity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The volume row is found by its view tag. Waiting for it means the list has been filled
        // from the camera's values, which arrive asynchronously.
        await(() -> settings.findViewById(R.id.settings_list).findViewWithTag("volume") != null);
        return settings;
    }

    @Test
    public void changedValueIsWrittenToTheCameraAndReadBack() throws Exception {
        SettingsActivity settings = open();
        EditText volume = settings.findViewById(R.id.settings_list).findViewWithTag("volume");
        // Before anything is written, the field must show what the stub holds, which proves the
        // read path.
        assertEquals(camera.setting("volume"), volume.getText().toString());
        // For example, a stub volume of "3" gives "4". parseInt throws if the stub's value is not
        // a number.
        String changed = String.valueOf(Integer.parseInt(camera.setting("volume")) + 1);
        volume.setText(changed);
        settings.findViewById(R.id.btn_save).performClick();
        // This waits twice: first until the stub has received the value, then until the success
        // toast posted on the main looper is shown.
        await(() -> changed.equals(camera.setting("volume")));
        await(() -> settings.getString(R.string.settings_saved).equals(ShadowToast.getTextOfLatestToast()));

        settings.onBackPressed();
        // Leaving after a save gives home a result with activityChange set to 1. The -1 default
        // makes a missing extra fail here.
        assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("activityChange", -1));

        // Reopening builds a new activity, so the field's value must come back from the camera and
        // not from the edited view.
        SettingsActivity again = open();
        EditText shown = again.findViewById(R.id.settings_list).findViewWithTag("volume");
        assertEquals(changed, shown.getText().toString());
    }

    @Test
    public void valueThatIsNoNumberIsNotSent() throws Exception {
        SettingsActivity settings = open();
        EditText volume = settings.findViewById(R.id.settings_list).findViewWithTag("volume");
        String before = camera.setting("volume");
        // An empty string is not a number. The failure toast is checked without await, so it must
        // be shown during the click itself, and the stub's value must still equal the one read
        // before.
        volume.setText("");
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals(settings.getString(R.string.settings_save_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(before, camera.setting("volume"));
    }
}
