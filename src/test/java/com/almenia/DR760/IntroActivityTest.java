/*
 * Runs the launcher under Robolectric with a permission shadow that the test switches. Permissions
 * are first refused, so the intro must request them; they are then granted and fed back as the
 * request's result, after which the intro should start home and finish. A second test starts the
 * network watcher on its own thread. Through the shadow ConnectivityManager's callback list, it
 * checks that the watcher registers one callback and removes it again once interrupted.
 */
package com.almenia.DR760;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ixderia.gnet.GnetHomeActivity;
import com.ixderia.gnet.StartApp;
import com.lib.global.DataManager;
import com.lib.network.wifi.NetworkCheckThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Job 1: the launcher asks for permissions, runs the FTP step (no server here) and opens home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.UserGrantedPermissions.class)
public class IntroActivityTest {

    @Test
    public void launcherAsksPermissionsThenOpensHome() throws Exception {
        // GlobalApplication chose the frame rate from /proc/meminfo.
        assertTrue(DataManager.getInstance().get_frame_rate() > 0);

        // Refusing first is what makes setup issue a request; the last recorded request must
        // include fine location.
        StartApp.grantPermissions(false); // a new install
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertNotNull(request);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Grants are switched on before the result arrives, so the permission state and the
        // delivered result agree.
        StartApp.grantPermissions(true);
        // One PERMISSION_GRANTED for each requested permission, giving an array of the same length
        // as the request, as a real callback would.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent next = StartApp.nextScreen(intro);
        assertNotNull("home was not opened", next);
        assertEquals(GnetHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // Built with the intent the intro sent, so home gets the same extras; the version text is
        // read from its info label.
        Activity home = Robolectric.buildActivity(GnetHomeActivity.class, next).setup().get();
        assertEquals("Ver 2.2.0", ((TextView) home.findViewById(com.ixderia.gnet.R.id.txt_gnet_info)).getText().toString());
    }

    @Test
    public void networkWatchEndsWhenInterruptedAndLetsGoOfItsCallback() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        int before = shadowOf(cm).getNetworkCallbacks().size();
        // Handed to a plain Thread as its Runnable, so the interrupt below reaches the thread that
        // runs it.
        Thread watch = new Thread(new NetworkCheckThread(RuntimeEnvironment.getApplication()));
        watch.start();
        // 300 ms lets the watcher register before the count is read; the count must then be one
        // above the baseline.
        Thread.sleep(300);
        assertEquals(before + 1, shadowOf(cm).getNetworkCallbacks().size());
        watch.interrupt();
        // The join is bounded, so a watcher that ignores the interrupt fails the test instead of
        // hanging it; afterwards the count must be back at the baseline.
        watch.join(3000);
        assertFalse(watch.isAlive());
        assertEquals(before, shadowOf(cm).getNetworkCallbacks().size());
    }
}
