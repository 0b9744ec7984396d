/*
 * Robolectric tests for adding a camera found by a Wi-Fi scan, using the CameraWifi helpers and a
 * CameraStub server on the checked-in data. setUp starts the server, routes the Wi-Fi gateway to
 * it and puts the phone on "HomeNetwork". scanFinds fixes what the next scan returns. Each test
 * builds SearchActivity, waits for its list, picks a camera and reports the join through
 * CameraWifi.join. It then checks what DataManager registered, or which failure message the latest
 * dialog shows.
 */
package com.ixderia.gnet.search;

import static com.ixderia.gnet.home.CameraWifi.tap;
import static com.ixderia.gnet.home.CameraWifi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderia.gnet.GnetHomeActivity;
import com.ixderia.gnet.R;
import com.ixderia.gnet.home.CameraWifi;
import com.ixderia.gnet.home.ChildFragment;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.util.Arrays;

import stubs.camera.CameraStub;

/** Job 4: registering a camera found by a Wi-Fi scan. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Started fresh for each test; the registration test reads its device info back, and the login
     * test changes its login answer.
     */
    private CameraStub camera;

    @Before
    public void setUp() throws Exception {
        camera = CameraStub.start(new File("stubs/camera"));
        CameraWifi.gatewayToStandIn();
        CameraWifi.phoneOn("HomeNetwork");
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    private static void scanFinds(String... ssids) {
        ScanResult[] results = new ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++)
            results[i] = ShadowScanResult.newInstance(ssids[i], "00:11:22:33:44:0" + i, "[ESS]", -40, 2412);
        shadowOf(CameraWifi.wifi()).setScanResults(Arrays.asList(results));
    }

    private static ListView list(Activity search) {
        return search.findViewById(R.id.list_search);
    }

    private static String dialogMsg() {
        // Gives "" when there is no dialog or it has no ok_msg view; unlike the playback helper,
        // it does not check whether the dialog is showing.
        TextView msg = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.ok_msg);
        return msg == null ? "" : msg.getText().toString();
    }

    @Test
    public void scanListsTheCamerasAndChoosingOneRegistersIt() throws Exception {
        scanFinds("DR760_1A2B3C", "HomeNetwork", "DR760_4D5E6F");
        GnetHomeActivity home = Robolectric.buildActivity(GnetHomeActivity.class).setup().get();
        tap(home, R.id.btn_add_bb_top);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        // Three networks were scanned, but only the two camera names are listed; HomeNetwork is
        // left out.
        waitFor("cameras listed", () -> list(search).getCount() == 2);
        assertEquals("DR760_1A2B3C", list(search).getItemAtPosition(0));
        assertEquals("DR760_4D5E6F", list(search).getItemAtPosition(1));

        // Chooses position 1 with id 1, the second camera.
        list(search).performItemClick(null, 1, 1);
        // Reported after the tap, as the phone would join the chosen camera's network only after
        // the user picks it.
        CameraWifi.join("DR760_4D5E6F");
        waitFor("registered", search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        ArrayAdapters.BBListInfo info = DataManager.getInstance().getBbLists().get(0);
        assertEquals("DR760_4D5E6F", info.bbName);
        // The model and OBD support that were registered must match what the server reports for
        // the device.
        assertEquals(camera.deviceInfo("model"), info.getDvrName());
        assertEquals(Integer.parseInt(camera.deviceInfo("support_obd")), info.support_obd);

        // Robolectric does not deliver the search result to home, so it is passed back by hand and
        // the looper is idled so that home rebuilds its pages.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, home.getViewpageApater().getCount());
        assertTrue(home.getViewpageApater().getItem(0) instanceof ChildFragment);
        View page = home.getViewpageApater().getItem(0).getView();
        assertTrue(((TextView) page.findViewById(R.id.txt_bb_name)).getText().toString().endsWith("DR760_4D5E6F"));
    }

    @Test
    public void scanWithoutCameraShowsTheFailure() throws Exception {
        scanFinds("HomeNetwork");
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor("failure shown", () -> search.getString(R.string.search_not_found).equals(dialogMsg()));
        assertEquals(0, list(search).getCount());
    }

    @Test
    public void cameraRefusingTheListLoginIsNotRegistered() throws Exception {
        scanFinds("DR760_1A2B3C");
        // The server answers logins with -70 instead of its usual answer.
        camera.setLoginResult(-70);
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor("camera listed", () -> list(search).getCount() == 1);

        list(search).performItemClick(null, 0, 0);
        CameraWifi.join("DR760_1A2B3C");
        waitFor("failure shown", () -> search.getString(R.string.search_register_fail).equals(dialogMsg()));
        // A refused login leaves no camera registered, and the search stays open.
        assertEquals(0, DataManager.getInstance().getBbLists().size());
        assertTrue(!search.isFinishing());
    }
}
