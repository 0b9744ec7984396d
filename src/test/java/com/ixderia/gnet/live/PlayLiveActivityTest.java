/*
 * Runs the live screen's guide-line editor against a CameraStub server, with the session opened
 * directly through ManagerSocket in setUp rather than through home. The camera starts with its
 * guide point at 960,540. The tests read the on-screen guide, the toasts and the camera's stored
 * adas_guide_line to check moving, the limit and saving, and a last test checks the result codes
 * for back and for Wi-Fi loss.
 */
package com.ixderia.gnet.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixderia.gnet.R;
import com.lib.adas.AdasGuideView;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.network.socket.ManagerSocket;
import com.lib.network.wifi.WiFiState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.camera.CameraStub;

/** The live screen's ADAS guide editor against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h270dp")
public class PlayLiveActivityTest {
    private Application app;
    private CameraStub camera;
    private ManagerSocket ms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        DataManager dm = DataManager.getInstance(app);
        ArrayAdapters.BBListInfo info = new ArrayAdapters.BBListInfo("DR760_0001", "DR760", "000000");
        info.setVer(1, 1, 2, 0);
        dm.getBbLists().add(info);
        camera = CameraStub.start(new File("stubs/camera"));
        // a point inside the limits of the camera's 1080p frame
        camera.setDeviceInfo("adas_guide_line", "960,540");
        ms = dm.getManagerSocket();
        // connect must answer 0 here; any other value fails setUp before a screen is built.
        assertEquals(0, ms.connect(info));
    }

    @After
    public void tearDown() {
        // Disconnects before stopping the stub, so the session is closed while the server is still
        // there to answer.
        ms.disconnection();
        camera.stop();
    }

    /**
     * Alternates running the main looper and checking, every 20 ms for up to 10 s; work that the
     * socket's threads post to the main thread only runs during these idles.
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

    /**
     * The guide is found by type among the edit container's direct children, not by id.
     */
    private static AdasGuideView guideView(PlayLiveActivity live) {
        ViewGroup edit = live.findViewById(R.id.adas_guide_edit_view);
        for (int i = 0; i < edit.getChildCount(); i++) {
            if (edit.getChildAt(i) instanceof AdasGuideView)
                return (AdasGuideView) edit.getChildAt(i);
        }
        throw new AssertionError("no guide view");
    }

    /**
     * Down time and event time are the same instant and the position is 0,0; only the action
     * matters to these tests.
     */
    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test
    public void heldRightArrowStopsAtTheLimitAndSaveSendsThePoint() throws Exception {
        PlayLiveActivity live = Robolectric.buildActivity(PlayLiveActivity.class).setup().get();
        View edit = live.findViewById(R.id.btn_adas_guide_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.adas_guide_edit_view).getVisibility());

        AdasGuideView guide = guideView(live);
        // Camera x 960 of a 1920-column frame maps to 960 × width / 1920, half the screen width.
        assertEquals(live.getWidth() / 2f, guide.guide_x, 0f);
        View right = live.findViewById(R.id.btn_adas_guide_edit_right);
        touch(right, MotionEvent.ACTION_DOWN);
        // Ten seconds of looper time while the arrow is held is enough to reach the limit; the
        // guide must then sit at 1240 × width / 1920 and no further.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        touch(right, MotionEvent.ACTION_UP);
        // the right limit of a 1080p frame is 1240 of its 1920 columns
        assertEquals(1240f * live.getWidth() / 1920f, guide.guide_x, 0f);

        // A second click leaves edit mode and sends the new point: x becomes 1240 while y stays
        // 540, and the saved toast shows.
        edit.performClick();
        assertEquals(View.GONE, live.findViewById(R.id.adas_guide_edit_view).getVisibility());
        await(() -> "1240,540".equals(camera.deviceInfo("adas_guide_line")));
        assertEquals(live.getString(R.string.play_live_adas_guide_saved), ShadowToast.getTextOfLatestToast());

        // the saved point is now the camera's, so saving again without a move changes nothing
        edit.performClick();
        // This is the second click of the pair; the point already equals the camera's, so the
        // not-changed toast shows.
        edit.performClick();
        assertEquals(live.getString(R.string.play_live_adas_guide_not_change), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutMoveSaysNotChangeAndSendsNothing() throws Exception {
        PlayLiveActivity live = Robolectric.buildActivity(PlayLiveActivity.class).setup().get();
        View edit = live.findViewById(R.id.btn_adas_guide_edit);
        // Enters and leaves edit mode without a touch; the 200 ms sleep gives any send time to
        // reach the stub before the stored point is checked as unchanged.
        edit.performClick();
        edit.performClick();
        assertEquals(live.getString(R.string.play_live_adas_guide_not_change), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertEquals("960,540", camera.deviceInfo("adas_guide_line"));
    }

    @Test
    public void backAndWifiLossCloseWithTheirCodes() throws Exception {
        PlayLiveActivity live = Robolectric.buildActivity(PlayLiveActivity.class).setup().get();
        // Back must finish the screen with activityChange 1; a default of -1 tells a missing extra
        // apart from either code.
        live.onBackPressed();
        assertTrue(live.isFinishing());
        assertEquals(1, shadowOf(live).getResultIntent().getIntExtra("activityChange", -1));

        live = Robolectric.buildActivity(PlayLiveActivity.class).setup().get();
        // The broadcast on the application reaches the new screen only once the main looper idles;
        // Wi-Fi loss must finish it with code 0.
        app.sendBroadcast(new Intent(WiFiState.WIFI_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isFinishing());
        assertEquals(0, shadowOf(live).getResultIntent().getIntExtra("activityChange", -1));
    }
}
