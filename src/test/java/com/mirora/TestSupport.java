package com.mirora;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.mirora.model.ResponseData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.MapServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the map-service stand-in and the app's start through LauncherActivity. */
public final class TestSupport {

    private static MapServer server;

    private TestSupport() {
    }

    /** Starts the stand-in once per test JVM and points the app's server setting at it. */
    public static synchronized MapServer server() throws Exception {
        if (server == null) {
            server = MapServer.start(0);
        }
        ResponseData.serverAddress = "http://127.0.0.1:" + server.getPort();
        return server;
    }

    /** Launches the app as the launcher does and returns the Sphinx screen it opens. */
    public static Sphinx launch() throws Exception {
        server();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Sphinx sphinx = Robolectric.buildActivity(Sphinx.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return sphinx;
    }

    /** Drops a singleton's static instance, so the next one is made with this test's application. */
    public static void reset(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A GPS fix delivered through the application's LocationManager. */
    public static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(20f);
        location.setTime(System.currentTimeMillis());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // the app takes a fix at most every 5 s
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
        return location;
    }

    /** Runs the main looper (and waits for background threads) until the condition holds, for 10 s at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
