/*
 * Robolectric tests of the start: the first runs the application's onCreate with external storage
 * mounted, checks that three data files were written, then checks that a time-tick broadcast
 * starts LogService; the second launches through TestSupport and checks the map screen's visible
 * parts and open panel.
 */
package com.mirora;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.mirora.android.app.TKApplication;
import com.mirora.map.MapView;
import com.mirora.security.KeyStore;
import com.mirora.service.LogService;
import com.mirora.util.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application's start and the launch through to the map screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartWritesDataFilesAndTicksStartLogService() throws Exception {
        // Storage is reported mounted before onCreate runs, so the start sees external storage
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TKApplication);
        app.onCreate();
        assertNotNull(AppConfig.instance);
        for (String name : new String[] {"apppush.dat", "collectnetwork.dat", "collectgps.dat"}) {
            File file = new File(Environment.getExternalStorageDirectory(), "tigermap/" + name);
            byte[] data = DialogUtil.readFile(file);
            // The array is compared after load, so the assertion holds only if those bytes, once
            // passed to the key store, read as the package name.
            KeyStore.getInstance().load(data);
            assertEquals(app.getPackageName(), new String(data));
        }
        // Services started earlier are dropped, so the next started service is the one the tick
        // starts.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Runs the queued broadcast delivery before the check.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void launcherOpensTheMapScreenWithItsTitleBar() throws Exception {
        Sphinx sphinx = TestSupport.launch();
        MapView map = sphinx.getMapView();
        assertTrue(map.isShown());
        assertTrue(sphinx.findViewById(R.id.top_container).isShown());
        assertEquals(R.id.map_status_bar_fragment, sphinx.getCurrentPanelId());
    }
}
