/*
 * Tests DataManager's saved state and its firmware version check. The first test saves two cameras
 * and the selection, then changes some state after saving. It then calls getInstance with a
 * context whose application context is itself, and expects the same object back, reloaded from
 * what was saved. The second test steps compVersion(1, 0, 3) through versions below, at and above
 * 1.0.3.
 */
package com.lib.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /** A context that DataManager takes for a new application (a restarted process). */
    private static Context restartedApp(Application app) {
        // Because the wrapper returns itself as its application context, it differs from the app
        // that DataManager was first given.
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }

    @Test
    public void savedCamerasSurviveRestartAndUnsavedStateDoesNot() {
        Application app = RuntimeEnvironment.getApplication();
        DataManager dm = DataManager.getInstance(app);
        ArrayAdapters.BBListInfo first = new ArrayAdapters.BBListInfo("DR760_A1", "DR760", "1234");
        ArrayAdapters.BBListInfo second = new ArrayAdapters.BBListInfo("DR760_B2", "DR760", "5678");
        second.setNickName("My car");
        second.setVer(1, 2, 0, 1);
        second.setSupport_obd(1);
        second.setConnect_history(true);
        dm.getBbLists().add(first);
        dm.getBbLists().add(second);
        dm.setSelectBB(1);
        dm.saveInstanceData(app);
        // These two changes come after saveInstanceData, and the asserts below show that neither
        // survives the reload.
        dm.setConnected(true);
        second.setNickName("not saved");

        DataManager reloaded = DataManager.getInstance(restartedApp(app));

        // Same object, so references other classes hold stay valid.
        assertTrue(reloaded == dm);
        assertEquals(2, reloaded.getBbLists().size());
        assertEquals(1, reloaded.getSelectBB());
        ArrayAdapters.BBListInfo info = reloaded.getBbLists().get(1);
        assertEquals("DR760_B2", info.bbName);
        assertEquals("My car", info.getNickName());
        assertEquals("5678", info.bbPassword);
        assertEquals("DR760", info.getDvrName());
        assertEquals(1, info.support_obd);
        assertTrue(info.isConnect_history());
        assertEquals(2, info.ver.getMinor());
        assertEquals(1, info.ver.getExt());
        // The connected flag is not kept across the reload, so it reads false again.
        assertFalse(reloaded.isConnected());
    }

    @Test
    public void compVersionTellsFirmwareFrom103On() {
        DataManager dm = DataManager.getInstance(RuntimeEnvironment.getApplication());
        // The check is false before any version is set, and it is still false after initVersion.
        assertFalse(dm.compVersion(1, 0, 3));
        dm.initVersion();
        assertFalse(dm.compVersion(1, 0, 3));
        dm.setVersion("1.0.2.9");
        assertFalse(dm.compVersion(1, 0, 3));
        dm.setVersion("1.0.3.0");
        assertTrue(dm.compVersion(1, 0, 3));
        dm.setVersion("1.1.0.0");
        assertTrue(dm.compVersion(1, 0, 3));
        dm.setVersion("0.9.9.9");
        assertFalse(dm.compVersion(1, 0, 3));
    }
}
