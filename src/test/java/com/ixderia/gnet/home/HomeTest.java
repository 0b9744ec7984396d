package com.ixderia.gnet.home;

import static com.ixderia.gnet.home.CameraWifi.tap;
import static com.ixderia.gnet.home.CameraWifi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderia.gnet.GnetHomeActivity;
import com.ixderia.gnet.R;
import com.ixderia.gnet.help.CustomerServiceActivity;
import com.ixderia.gnet.obd.OBDInfoActivity;
import com.ixderia.gnet.playback.PlayBackListActivity;
import com.lib.dialog.BlackBoxInfoPopup;
import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.camera.CameraStub;

/** Jobs 3, 5, 6, 13 and 15: home, connecting, nickname, help and the location prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String SSID = "DR760_1A2B3C";
    private CameraStub camera;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own CameraStub, started from the stubs/camera folder and stopped in
        // tearDown, so settings such as a login result apply to one test only.
        camera = CameraStub.start(new File("stubs/camera"));
        CameraWifi.gatewayToStandIn();
        CameraWifi.phoneOn("HomeNetwork");
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    /**
     * Adds a camera straight to DataManager's registered list with its model and the fixed value
     * "000000"; it must be called before home is built, so that the pages reflect it.
     */
    private static ArrayAdapters.BBListInfo register(String ssid) {
        ArrayAdapters.BBListInfo info = new ArrayAdapters.BBListInfo(ssid, "DR760", "000000");
        DataManager.getInstance(RuntimeEnvironment.getApplication()).getBbLists().add(info);
        return info;
    }

    private static GnetHomeActivity startHome() {
        return Robolectric.buildActivity(GnetHomeActivity.class).setup().get();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Reads the name label of the fragment at that pager position; the fragment must already have
     * a view, so this only works after setup.
     */
    private static String pageName(GnetHomeActivity home, int page) {
        View view = home.getViewpageApater().getItem(page).getView();
        return ((TextView) view.findViewById(R.id.txt_bb_name)).getText().toString();
    }

    /**
     * Reads a text view of whichever dialog Robolectric saw last; earlier dialogs cannot be
     * inspected this way.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Tapping connect must show the overlay before the system answers. join then fires
     * BlackboxWifiManager's callback, and the wait allows up to 150 polls of 100 ms, about 15 s,
     * for the live button to appear.
     */
    private static void connect(GnetHomeActivity home) throws InterruptedException {
        tap(home, R.id.btn_connect);
        assertEquals(View.VISIBLE, visibility(home, R.id.close_bg));
        CameraWifi.join(SSID);
        waitFor("connected layout", () -> visibility(home, R.id.btn_live) == View.VISIBLE);
    }

    @Test
    public void twoCamerasGiveTwoPagesAndArrowsMoveTheSelection() {
        // Page 0 shows the nickname; page 1 has none, so it shows the model and the SSID joined by
        // a space.
        register(SSID).setNickName("Family car");
        register("DR760_4D5E6F");
        GnetHomeActivity home = startHome();

        assertEquals(2, home.getViewpageApater().getCount());
        assertEquals("Family car", pageName(home, 0));
        // The arrows hide at the ends: on page 0 only the right one shows, and on page 1, the last
        // of two, only the left one does.
        assertEquals(View.GONE, visibility(home, R.id.btn_bb_register_list_left));
        assertEquals(View.VISIBLE, visibility(home, R.id.btn_bb_register_list_right));

        // The arrow moves both DataManager's selected index and the pager's current item, so the
        // two must agree.
        tap(home, R.id.btn_bb_register_list_right);
        assertEquals(1, DataManager.getInstance().getSelectBB());
        assertEquals(1, home.getViewPager().getCurrentItem());
        assertEquals("DR760 DR760_4D5E6F", pageName(home, 1));
        assertEquals(View.VISIBLE, visibility(home, R.id.btn_bb_register_list_left));
        assertEquals(View.GONE, visibility(home, R.id.btn_bb_register_list_right));

        tap(home, R.id.btn_bb_register_list_left);
        assertEquals(0, DataManager.getInstance().getSelectBB());
    }

    @Test
    public void connectWithNoCameraShowsTheNotice() {
        GnetHomeActivity home = startHome();
        // With nothing registered, the only page is AddFragment, and connect shows the no-camera
        // notice instead of trying to join.
        assertTrue(home.getViewpageApater().getItem(0) instanceof AddFragment);

        tap(home, R.id.btn_connect);
        assertEquals(home.getString(R.string.no_registered_bb), dialogText(R.id.ok_msg));
        // a colour given to the OK button is the one it shows
        com.lib.dialog.Dialog notice = (com.lib.dialog.Dialog) ShadowDialog.getLatestDialog();
        // setBtnOkColor(10, 20, 30) must reach the OK button's background as a ColorDrawable of
        // exactly Color.rgb(10, 20, 30).
        notice.setBtnOkColor(10, 20, 30);
        shadowOf(Looper.getMainLooper()).idle(); // lays it out again, as a frame would
        assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) notice.findViewById(R.id.ok_btn_ok).getBackground()).getColor());
    }

    @Test
    public void connectJoinsTheCameraAndLosingWifiDisconnects() throws Exception {
        register(SSID);
        GnetHomeActivity home = startHome();
        assertEquals(View.GONE, visibility(home, R.id.btn_live));

        // After joining, the layout swaps: connect and the overlay hide, playlist becomes enabled,
        // and the camera's list entry records that it has connected once.
        connect(home);
        assertTrue(DataManager.getInstance().isConnected());
        assertEquals(View.GONE, visibility(home, R.id.btn_connect));
        assertEquals(View.GONE, visibility(home, R.id.close_bg));
        assertTrue(home.findViewById(R.id.btn_playlist).isEnabled());
        // The stand-in reports support_obd=1: the OBD button shows and its reset count leads on.
        assertEquals(View.VISIBLE, visibility(home, R.id.btn_obd));
        assertTrue(DataManager.getInstance().getBbLists().get(0).isConnect_history());

        // The OBD tap fetches the reset count from the camera, 3 as the stub answers, before
        // OBDInfoActivity starts; the wait ends as soon as any activity start is recorded.
        tap(home, R.id.btn_obd);
        waitFor("OBD info opened", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(3, DataManager.getInstance().getOBDResetCount());
        assertEquals(OBDInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The phone drops off the camera's network: WiFiCheckThread notices.
        CameraWifi.phoneOn("HomeNetwork");
        // Switching the reported SSID back is enough, because WiFiCheckThread checks once a
        // second, well inside the 15 s wait; the live and OBD buttons must hide again.
        waitFor("disconnected layout", () -> visibility(home, R.id.btn_connect) == View.VISIBLE);
        assertEquals(View.GONE, visibility(home, R.id.btn_live));
        assertEquals(View.GONE, visibility(home, R.id.btn_obd));
        assertTrue(!DataManager.getInstance().isConnected());
    }

    @Test
    public void playlistAsksForTheEventFilterAndScreenResultsAreAnswered() throws Exception {
        register(SSID);
        GnetHomeActivity home = startHome();
        connect(home);

        tap(home, R.id.btn_playlist);
        // The middle button of the filter dialog picks the event list, which the socket keeps as
        // "E", and then the list screen starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_middle).performClick();
        assertEquals("E", DataManager.getInstance().getManagerSocket().getGetListEvent());
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayBackListActivity.class.getName(), list.getComponent().getClassName());

        // Back from a screen (1) keeps the connection; idle for 5 minutes (2) ends it with a notice.
        shadowOf(home).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("activityChange", 1));
        // Each idle delivers the posted result before the state is read: activityChange 1 leaves
        // the session open, while 2 disconnects it and shows the auto_disconnect notice.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DataManager.getInstance().isConnected());
        shadowOf(home).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("activityChange", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!DataManager.getInstance().isConnected());
        assertEquals(View.VISIBLE, visibility(home, R.id.btn_connect));
        assertEquals(home.getString(R.string.auto_disconnect), dialogText(R.id.ok_msg));
    }

    @Test
    public void connectRefusedByTheCameraShowsTheFailure() throws Exception {
        register(SSID);
        // The stub answers the login with -80, so the Wi-Fi join happens but the session is
        // refused; connect_fail shows and the connect button comes back.
        camera.setLoginResult(-80);
        GnetHomeActivity home = startHome();

        tap(home, R.id.btn_connect);
        CameraWifi.join(SSID);
        waitFor("failure shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.connect_fail), dialogText(R.id.ok_msg));
        assertEquals(View.VISIBLE, visibility(home, R.id.btn_connect));
        assertTrue(!DataManager.getInstance().isConnected());
    }

    @Test
    public void nicknameIsSavedAcrossLoads() {
        register(SSID);
        // The controller is kept so the same activity can be paused and resumed, which must redraw
        // page 0 with the saved nickname.
        ActivityController<GnetHomeActivity> controller = Robolectric.buildActivity(GnetHomeActivity.class).setup();
        GnetHomeActivity home = controller.get();

        // The info button on the camera's page opens BlackBoxInfoPopup, which is built here from
        // that intent; saving must close it.
        home.getViewpageApater().getItem(0).getView().findViewById(R.id.btn_bb_info).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BlackBoxInfoPopup.class.getName(), intent.getComponent().getClassName());
        Activity popup = Robolectric.buildActivity(BlackBoxInfoPopup.class, intent).setup().get();
        ((EditText) popup.findViewById(R.id.edit_bb_info_nickname)).setText("Work van");
        popup.findViewById(R.id.btn_bb_info_save).performClick();
        assertTrue(popup.isFinishing());

        controller.pause().resume();
        assertEquals("Work van", pageName(home, 0));

        // A new process: DataManager reads the registered cameras back from its file.
        Context newProcess = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        assertEquals("Work van", DataManager.getInstance(newProcess).getBbLists().get(0).getNickName());
    }

    @Test
    public void helpOpens() {
        GnetHomeActivity home = startHome();
        // Help needs no camera; its back button must finish the screen.
        tap(home, R.id.btn_cs);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomerServiceActivity.class.getName(), intent.getComponent().getClassName());

        Activity help = Robolectric.buildActivity(CustomerServiceActivity.class, intent).setup().get();
        assertEquals(help.getString(R.string.customer_service_msg),
                ((TextView) help.findViewById(R.id.txt_cs_msg)).getText().toString());
        help.findViewById(R.id.btn_cs_back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void locationOffAsksAndOkOpensLocationSettings() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers off counts as location off, so home asks at start, and OK must start the
        // system location settings screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GnetHomeActivity home = startHome();

        assertEquals(home.getString(R.string.popup_location_setting_msg), dialogText(R.id.okcancel_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.okcancel_btn_ok).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }
}
