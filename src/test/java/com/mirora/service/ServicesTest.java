/*
 * Checks the background services under Robolectric. AlarmService, started by Sphinx's startup,
 * follows fixes and notifies for a stored alarm in range. LocationService reports a location or a
 * status to bound callbacks and tracks connectivity. LogService writes logged actions to a file,
 * and MapStatsService uploads that file to the local MapServer. setUp clears the LocationHelper
 * and StatManager singletons and LocationService's static last location, so each test starts with
 * neither. Services are built with ServiceController from the intents the app itself started,
 * found through the application shadow.
 */
package com.mirora.service;

import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.engine.map.layer.MapLayer;
import com.mirora.Sphinx;
import com.mirora.TestSupport;
import com.mirora.android.location.LocationHelper;
import com.mirora.provider.AlarmColumns;
import com.mirora.stats.StatManager;
import com.mirora.util.DialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.MapServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background services as Android starts or binds them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clearing these makes the next getInstance build them with this test's application;
        // lastLocation is static and would otherwise carry a fix from one test into the next.
        TestSupport.reset(LocationHelper.class);
        TestSupport.reset(StatManager.class);
        LocationService.lastLocation = null;
    }

    /** The first started service of that class. */
    private Intent started(Class<?> service) {
        // Searches every start recorded so far, oldest first, so later starts of the same class do
        // not change the result.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    private void addAlarm(String name, double lat, double lon) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The alarm data is JSON with x as longitude, y as latitude and a range of 500. It is
        // inserted through the content provider so the app reads it like any saved alarm.
        values.put("data", "{\"x\":" + lon + ",\"y\":" + lat + ",\"range\":500}");
        app.getContentResolver().insert(AlarmColumns.CONTENT_URI, values);
    }

    @Test
    public void startupAlarmServiceFollowsLocationsAndNotifiesTheAlarmInRange() throws Exception {
        addAlarm("National Art Museum", 39.925, 116.4105);
        addAlarm("Grand Theatre", 31.231, 121.47);
        Sphinx sphinx = TestSupport.launch(); // Sphinx's startup task runs Alarm.init
        // Sphinx's startup work runs off the main thread, so the test waits until the AlarmService
        // start shows up.
        assertTrue(TestSupport.waitFor(() -> started(AlarmService.class) != null));
        Intent start = started(AlarmService.class);
        assertTrue(start.getBooleanExtra("EXTRA_RECHECK", false));

        // At first only create runs: the service follows the fix but raises nothing until
        // startCommand runs the check.
        ServiceController<AlarmService> controller = Robolectric.buildService(AlarmService.class, start).create();
        AlarmService service = controller.get();
        TestSupport.fix(39.9262, 116.4100); // about 130 m from the museum
        assertEquals(39.9262, service.lastPosition.getLat(), 1e-9);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(android.app.NotificationManager.class));
        assertEquals(0, notifications.size()); // a fix alone raises nothing
        controller.startCommand(0, 1);
        // Only the museum alarm is near the fix; the Grand Theatre alarm, in another city, stays
        // silent, so exactly one notification appears.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("National Art Museum", shadowOf(shown).getContentText().toString());

        AlarmService.stopAlarmService(app);
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // After the stop request and destroy, a new fix leaves lastPosition unchanged, while the
        // open Sphinx map still adds it as the last base-layer item.
        controller.destroy();
        TestSupport.fix(31.231, 121.47); // no longer followed, but the open map still is
        assertEquals(39.9262, service.lastPosition.getLat(), 1e-9);
        MapLayer base = sphinx.getMapView().getLayer(MapLayer.BASE_LAYER);
        assertEquals(121.47, base.getItem(base.size() - 1).getPosition().getLon(), 1e-9);
    }

    /** A client of LocationService: keeps what the service reports. */
    static final class Client extends Binder implements LocationServiceCallback {
        final List<Object> reports = new ArrayList<Object>();

        @Override
        public synchronized void onLocationChanged(Location location) {
            reports.add(location);
        }

        @Override
        public synchronized void onStatusChanged(String locateId, int status, Bundle extras) {
            reports.add(locateId + " " + status);
        }

        synchronized Object first() {
            return reports.isEmpty() ? null : reports.get(0);
        }

        @Override
        public IBinder asBinder() {
            // Returning itself lets the service hold the client as its binder with no real IPC.
            return this;
        }
    }

    /** Binds the client to a new LocationService and waits for the service's first report to it. */
    private ServiceController<LocationService> bindAndLocate(Client client) throws Exception {
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create();
        ((LocationServiceStub) controller.get().onBind(new Intent(app, LocationService.class))).registerCallback(client);
        assertTrue(TestSupport.waitFor(() -> client.first() != null));
        return controller;
    }

    @Test
    public void locationServiceReportsToItsClientsAndFollowsTheNetworkState() throws Exception {
        Client none = new Client();
        bindAndLocate(none).destroy();
        // With no fix yet, the first report is a status string: the locate id SampleNav followed
        // by status 1.
        assertEquals("SampleNav 1", none.first());
        Location fix = TestSupport.fix(39.91, 116.40);
        Client located = new Client();
        bindAndLocate(located).destroy();
        assertEquals(fix.getLatitude(), ((Location) located.first()).getLatitude(), 1e-9);
        // A stored lastLocation is reported on bind instead of the fix simulated earlier, as the
        // 31.23 latitude shows.
        LocationService.lastLocation = new Location("stored");
        LocationService.lastLocation.setLatitude(31.23);
        Client stored = new Client();
        // This controller stays alive so its service can follow the connectivity broadcasts below.
        ServiceController<LocationService> controller = bindAndLocate(stored);
        assertEquals(31.23, ((Location) stored.first()).getLatitude(), 1e-9);

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(DialogUtil.NETWORK_WIFI, controller.get().networkState);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(DialogUtil.NETWORK_NONE, controller.get().networkState);
        controller.destroy();
    }

    @Test
    public void screensStartTheStatsServicesThatWriteAndUploadTheLoggedActions() throws Exception {
        MapServer server = TestSupport.server();
        TestSupport.launch();
        StatManager.getInstance(app).log("ZZ", "test", 1);
        ServiceController<LogService> log = Robolectric.buildService(LogService.class, started(LogService.class));
        // The launch started LogService. Its start command appends the logged action to
        // actions.log in the stats directory and removes it from StatManager.
        log.create().startCommand(0, 1);
        File file = new File(LogService.getStatsDir(app), "actions.log");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("ZZ,test,1\n"));
        assertFalse(StatManager.getInstance(app).getActions().contains("ZZ,test,1"));

        int posts = server.getPosts().size();
        Intent start = started(MapStatsService.class);
        assertNotNull(start);
        // MapStatsService uploads the file and stops itself. Its upload is the post at index
        // posts, and afterwards the file is gone.
        MapStatsService stats = Robolectric.buildService(MapStatsService.class, start).create().startCommand(0, 1).get();
        assertTrue(TestSupport.waitFor(() -> shadowOf(stats).isStoppedBySelf()));
        Map<String, String> upload = server.getPosts().get(posts);
        assertEquals("actions.log", upload.get("file"));
        assertTrue(upload.get("actions").contains("ZZ,test,1\n"));
        assertFalse(file.exists());
    }
}
