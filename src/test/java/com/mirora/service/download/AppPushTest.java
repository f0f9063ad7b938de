/*
 * Robolectric tests for the promoted-app flow: a connectivity broadcast makes AppPushNotifier
 * either start AppService or post a notification for a package it already holds. AppService
 * downloads the next unrecorded package and its icon, and a tap on the notification hands the file
 * to the installer. setUp resets shared state before each test: the local test server, the
 * AppConfig singleton, every row of the "apps" table and the StatManager actions. Results are read
 * from logged action codes, stored records, files in the download dir, and the preferences
 * "prefs_app_push_t" and "prefs_app_push_notify". Tests that call at() rely on tearDown to restore
 * the time zone.
 */
package com.mirora.service.download;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.collect.CollectConfig;
import com.mirora.AppConfig;
import com.mirora.TestSupport;
import com.mirora.model.AppInfo;
import com.mirora.model.ResponseData;
import com.mirora.provider.AppDbHelper;
import com.mirora.provider.AppRecord;
import com.mirora.radar.AppPushNotifier;
import com.mirora.stats.StatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download of a promoted app (server app list: "notes" good, "weather" wrong md5) and its push. */
@RunWith(RobolectricTestRunner.class)
public class AppPushTest {

    /**
     * Seconds in one day, because the "prefs_app_push_notify" values are compared with now(),
     * which is also in seconds.
     */
    private static final long DAY = 86400L;
    /**
     * Captured when the test instance is created, so tearDown can restore it after at() replaced
     * the default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private StatManager stats;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Mounted storage matters: at the end of pushAnswersItsReasons, removed storage makes the
        // push answer 40002.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.server();
        CollectConfig.pushEnabled = true;
        // Clearing the instance before initialize makes each test initialize AppConfig again
        // instead of reusing the one from an earlier test.
        AppConfig.instance = null;
        AppConfig.initialize(app);
        // With no rows left, no package counts as stored, which is what lets the first push answer
        // 1.
        AppDbHelper.getInstance(app).getWritableDatabase().delete("apps", null, null);
        stats = StatManager.getInstance(app);
        // Clearing the actions keeps codes from earlier tests from satisfying the contains checks
        // below.
        stats.clear(Integer.MAX_VALUE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void networkChangeStartsTheDownloadOfTheGoodPackageAndDropsTheWrongOne() throws Exception {
        // no stored package: the push answers 1 and the app service is started
        networkChange();
        // With nothing stored, the broadcast must have started AppService, and this intent is
        // reused for both starts below.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), intent.getComponent().getClassName());

        // startId 1 here and 2 for the second start. The download runs off the main thread, so
        // every check waits through await.
        AppService service = Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1).get();
        assertTrue(await(() -> stats.getActions().contains("FIBF,notes")));
        assertTrue(await(() -> shadowOf(service).isStoppedBySelf()));
        List<AppRecord> records = records();
        assertEquals(1, records.size());
        assertEquals("notes.apk", records.get(0).fileName);
        String dir = AppService.getDownloadDir();
        // Parsing the archive proves the downloaded file is a real package with the expected
        // package name.
        assertEquals("com.example.notes", app.getPackageManager().getPackageArchiveInfo(dir + "notes.apk", 0).packageName);
        assertTrue(new File(dir, "notes.png").isFile());
        // A finished download leaves the push interval at "7", the value that the notification
        // test doubles to 14.
        assertEquals("7", AppConfig.getPref(app, "prefs_app_push_t", null));

        // the next start takes "weather", whose md5 is wrong: both files are deleted
        AppService second = Robolectric.buildService(AppService.class, intent).create().startCommand(0, 2).get();
        // "FIBD,weather" is the code for the package whose md5 does not match.
        assertTrue(await(() -> stats.getActions().contains("FIBD,weather")));
        assertTrue(await(() -> shadowOf(second).isStoppedBySelf()));
        assertFalse(new File(dir, "weather.apk").exists());
        assertFalse(new File(dir, "weather.png").exists());
        // Still one record, so the rejected package was never recorded.
        assertEquals(1, records().size());
    }

    @Test
    public void downloadStopsWithItsCodes() throws Exception {
        // no app list: the server does not answer
        ResponseData.serverAddress = "http://127.0.0.1:1";
        assertStopsWith("FIBB");
        // Restores the server address for the cases that follow.
        TestSupport.server();
        // both apps stored already: none left to pick
        AppDbHelper.getInstance(app).insert(new AppRecord("notes", "notes.apk", null));
        AppDbHelper.getInstance(app).insert(new AppRecord("weather", "weather.apk", null));
        assertStopsWith("FIBA");
        // stopped while downloading: no file is kept
        AppDbHelper.getInstance(app).getWritableDatabase().delete("apps", null, null);
        ServiceController<AppService> controller = Robolectric.buildService(AppService.class).create();
        // Destroying right after the start interrupts the download, which must log "FIBC,notes"
        // and leave no file and no record.
        controller.startCommand(0, 1).destroy();
        assertTrue(await(() -> stats.getActions().contains("FIBC,notes")));
        assertEquals(0, new File(AppService.getDownloadDir()).list().length);
        assertEquals(0, records().size());
    }

    @Test
    public void pushShowsTheStoredPackageAndTheTapHandsItToTheInstaller() throws Exception {
        File apk = storeNotes();
        // Noon local time falls inside the push hours. A last push 8 days ago with an interval of
        // 7 makes the push due.
        at(12);
        AppConfig.setPref(app, "prefs_app_push_notify", String.valueOf(now() - 8 * DAY));
        AppConfig.setPref(app, "prefs_app_push_t", "7");
        // Taken before the broadcast so the new stamp can be bounded on both sides.
        long before = now();
        networkChange();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push notification is posted under the id "AppPush".hashCode().
        Notification notification = shadowOf(manager).getNotification("AppPush".hashCode());
        assertEquals("Quick notes for your trips", notification.tickerText);
        // Applying the RemoteViews inflates the custom layout, so its text views can be read by
        // id.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Notes", ((TextView) view.findViewById(2131099751)).getText().toString());
        assertEquals("Quick notes for your trips", ((TextView) view.findViewById(2131100128)).getText().toString());
        // A stored package means the broadcast starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        // A push doubles the interval, 7 to 14.
        assertEquals("14", AppConfig.getPref(app, "prefs_app_push_t", null));
        long stamp = Long.parseLong(AppConfig.getPref(app, "prefs_app_push_notify", "0"));
        assertTrue(stamp >= before && stamp <= now());
        assertTrue(records().get(0).lastPushTime > 0);

        // the tap
        notification.contentIntent.send();
        // Idling the main looper delivers the broadcast that the pending intent sent.
        ShadowLooper.idleMainLooper();
        // A tap shortens the interval: 14 becomes 3 here, while 7 becomes 2 in
        // pushAnswersItsReasons.
        assertEquals("3", AppConfig.getPref(app, "prefs_app_push_t", null));
        assertTrue(stats.getActions().contains("FIBL"));
        // The tap opens the stored file with ACTION_VIEW and the package archive MIME type, which
        // hands it to the installer.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void pushAnswersItsReasons() throws Exception {
        AppConfig.setPref(app, "config_feature7", "0");
        // With "config_feature7" set to "0", the push refuses with 40003 before it looks at any
        // package.
        assertEquals(40003, AppPushNotifier.tryPushAppNotification(app));
        AppConfig.setPref(app, "config_feature7", "1");
        // Feature on and nothing stored answers 1, the case that starts the download service.
        assertEquals(1, AppPushNotifier.tryPushAppNotification(app));
        File apk = storeNotes();
        // a stored file that is no package
        Files.copy(new File("stubs/server/files/weather.apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AppConfig.setPref(app, "prefs_app_push_notify", String.valueOf(now() - 8 * DAY));
        at(12);
        // A file that does not parse as a package is treated like no stored package and answers 1,
        // even at noon with a due stamp.
        assertEquals(1, AppPushNotifier.tryPushAppNotification(app));
        // Stores the valid package and icon again for the time checks.
        storeNotes();
        // outside 9:00-20:59, then not due yet, then a stored time in the future (reset to now)
        at(3);
        assertEquals(2, AppPushNotifier.tryPushAppNotification(app));
        at(12);
        AppConfig.setPref(app, "prefs_app_push_notify", String.valueOf(now() - 6 * DAY));
        assertEquals(2, AppPushNotifier.tryPushAppNotification(app));
        AppConfig.setPref(app, "prefs_app_push_notify", String.valueOf(now() + DAY));
        // A stamp one day ahead still answers 2, and the next assertion shows it was written back
        // to the present.
        assertEquals(2, AppPushNotifier.tryPushAppNotification(app));
        assertTrue(Long.parseLong(AppConfig.getPref(app, "prefs_app_push_notify", "0")) <= now());
        // doubling stops at 28; 28 units wait only 14 days; without the icon file the package's icon is used
        new File(AppService.getDownloadDir(), "notes.png").delete();
        AppConfig.setPref(app, "prefs_app_push_t", "20");
        AppConfig.setPref(app, "prefs_app_push_notify", String.valueOf(now() - 15 * DAY));
        // With 20 units, a gap of 15 days is already due. The doubled value, 40, is stored as 28.
        assertEquals(0, AppPushNotifier.tryPushAppNotification(app));
        assertEquals("28", AppConfig.getPref(app, "prefs_app_push_t", null));
        AppConfig.setPref(app, "prefs_app_push_notify", String.valueOf(now() - 15 * DAY));
        // With 28 units, the same 15-day gap pushes again.
        assertEquals(0, AppPushNotifier.tryPushAppNotification(app));
        // a tap on a short interval keeps at least 2
        AppConfig.setPref(app, "prefs_app_push_t", "7");
        // Calls the receiver directly with the file URI, the same data the notification tap
        // delivers.
        new ShowAppReceiver().onReceive(app, new Intent().setData(Uri.fromFile(apk)));
        assertEquals("2", AppConfig.getPref(app, "prefs_app_push_t", null));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(40002, AppPushNotifier.tryPushAppNotification(app));
    }

    @Test
    public void installNotifierPostsTheInstallNotification() throws Exception {
        File apk = storeNotes();
        // The install notification is keyed by the file name, so its id and ticker both come from
        // "notes.apk".
        ApkInstallNotifier.getInstance().showInstallNotification(app, apk, "/files/notes.apk", "notes.apk");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("notes.apk".hashCode());
        assertEquals("notes.apk", notification.tickerText);
        // The saved intent inside the PendingIntent is what the installer would receive.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    private void networkChange() {
        // Setting this time to "0" before each broadcast gives every call the same starting state,
        // however recently the previous broadcast was sent.
        AppConfig.setPref(app, "prefs_last_net_change_time", "0");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receiver and anything it posts to the main thread before the caller makes its
        // checks.
        ShadowLooper.idleMainLooper();
    }

    private void assertStopsWith(String code) throws Exception {
        // Starts without an intent and waits both for the given code and for the service to stop
        // itself.
        AppService service = Robolectric.buildService(AppService.class).create().startCommand(0, 1).get();
        assertTrue(await(() -> stats.getActions().contains(code)));
        assertTrue(await(() -> shadowOf(service).isStoppedBySelf()));
    }

    /** The package aapt built and its icon in the download dir, with their record. */
    private File storeNotes() throws Exception {
        File dir = new File(AppService.getDownloadDir());
        dir.mkdirs();
        File apk = new File(dir, "notes.apk");
        Files.copy(new File("target/server-files/notes.apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File("stubs/server/files/notes.png").toPath(), new File(dir, "notes.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The description is the text that the push notification shows as its ticker and body.
        AppInfo info = AppInfo.fromJson("{key:'notes',title:'Notes',description:'Quick notes for your trips',icon:'notes.png'}");
        AppDbHelper.getInstance(app).insert(new AppRecord("notes", "notes.apk", info));
        return apk;
    }

    private List<AppRecord> records() {
        List<AppRecord> out = new ArrayList<AppRecord>();
        AppDbHelper.getInstance(app).queryApps(out, 0, 0);
        return out;
    }

    /** The local time of day becomes about hour:00 (the code reads Calendar.getInstance()). */
    private static void at(int hour) {
        // Current UTC hour taken from epoch milliseconds. At 17:40 UTC, at(12) gives an offset of
        // -5 h, so local time reads 12:40, and at(3) at 22:10 UTC gives -19 h.
        long utcHour = System.currentTimeMillis() / 3600000L % 24;
        TimeZone.setDefault(new SimpleTimeZone((int) (hour - utcHour) * 3600000, "test"));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** The download thread sleeps 6 s after each of its two files: waits up to 30 s. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The || chain stops at the first wait that sees the condition true, so a condition
        // already met returns at once.
        return TestSupport.waitFor(condition) || TestSupport.waitFor(condition) || TestSupport.waitFor(condition);
    }
}
