/*
 * Drives the radar pull cycle the way Android delivers it. Boot, time-change and connectivity
 * broadcasts schedule an AlarmManager alarm; firing that alarm starts PullService, whose
 * StatManager actions beginning with FF are collected. The local MapServer answers the pulls and
 * records uploads, and a GPS fix from TestSupport supplies the location. setUp clears
 * LocationHelper, releases the map engine so the stored city id 1 applies, and makes it noon by
 * shifting the default time zone, which tearDown restores. The assertions check the stored
 * absolute and relative alarm times, PullService's stored state and failure count, and the
 * notifications posted.
 */
package com.mirora.radar;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.mirora.AppConfig;
import com.mirora.LauncherActivity;
import com.mirora.Sphinx;
import com.mirora.TestSupport;
import com.mirora.android.location.LocationHelper;
import com.mirora.android.location.Position;
import com.mirora.map.MapEngine;
import com.mirora.service.PullService;
import com.mirora.service.RadarPullAlarm;
import com.mirora.stats.StatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import server.MapServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The radar's receivers, its alarm and PullService as Android delivers them. */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keeps the zone in place at construction so that tearDown can undo whatever hour changed.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.reset(LocationHelper.class);
        MapEngine.getInstance().release(); // no map shown: the current city is the stored one
        AppConfig.setPref(app, "prefs_current_city_id", "1");
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        hour(12);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The code reads the system clock: a time zone where it is now h o'clock stands in for the time. */
    private static void hour(int h) {
        // utc is the current UTC hour, and the offset is (h - utc) wrapped into -12..11, with +36
        // making negative remainders positive. For h = 12 and utc = 3: (9 + 36) % 24 - 12 = 9, so
        // GMT+9, where it is 12. For h = 3 and utc = 20: (-17 + 36) % 24 - 12 = 7, and 20 + 7
        // wraps to 3.
        long utc = System.currentTimeMillis() / 3600000L % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", ((h - utc) % 24 + 36) % 24 - 12)));
    }

    private void broadcast(String action) {
        // Idling runs the receivers, which Robolectric delivers through the main looper.
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    /** Fires the scheduled alarm, runs the PullService RadarReceiver starts, returns its radar actions. */
    private List<String> fireAlarm() throws Exception {
        StatManager stats = StatManager.getInstance(app);
        // Clearing the logged actions and the earlier service starts means both the returned list
        // and the started intent come from this alarm alone.
        stats.clear(Integer.MAX_VALUE);
        shadowOf(app).clearStartedServices();
        // Fires the alarm scheduled most recently, which sends its pending broadcast to the radar
        // receiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PullService.class.getName(), start.getComponent().getClassName());
        // The service is created and given one start command by hand; waitFor then lets its
        // background work run until it calls stopSelf.
        PullService service = Robolectric.buildService(PullService.class, start).create().startCommand(0, 1).get();
        assertTrue(TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        List<String> radar = new ArrayList<String>();
        for (String action : stats.getActions()) {
            if (action.startsWith("FF")) {
                radar.add(action);
            }
        }
        return radar;
    }

    private Calendar stored() {
        // The absolute alarm time is stored as a string in prefs and parsed back into a Calendar
        // here.
        return AlarmScheduler.parseTime(RadarPullAlarm.getPullAlarmAbsolute(app));
    }

    /**
     * A normal reschedule lands on the next calendar day between 9 and 20 o'clock inclusive, and
     * the relative time stored under prefs_radar_pull_alarm_reletive equals the AlarmManager
     * trigger time.
     */
    private void assertTomorrowInHours() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar at = stored();
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertTrue(at.get(Calendar.HOUR_OF_DAY) >= 9 && at.get(Calendar.HOUR_OF_DAY) <= 20);
        assertEquals(String.valueOf(alarms.peekNextScheduledAlarm().triggerAtTime),
                AppConfig.getPref(app, "prefs_radar_pull_alarm_reletive", ""));
    }

    private void assertDueIn(int minutes) {
        // Trigger times are elapsed-realtime values, so the expected one is the elapsed time now
        // plus the minutes, allowing 5 s either way.
        assertEquals(SystemClock.elapsedRealtime() + minutes * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime, 5000);
    }

    @Test
    public void bootSchedulesTheAlarmWhosePullPostsEachMessageAndTheTapShowsIt() throws Exception {
        // A fix in Beijing followed by a boot broadcast schedules the first pull for tomorrow.
        TestSupport.fix(39.91, 116.40);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertTomorrowInHours();

        // Pins the exact actions in order: one FFBE for the alarm pull answered with 200, followed
        // by six FFBA entries.
        assertEquals(Arrays.asList("FFBE,alarm,200", "FFBA,10,none", "FFBA,20,none", "FFBA,25,none", "FFBA,30,13",
                "FFBA,40,4", "FFBA,50,14"), fireAlarm());
        // Each received message id is stored, and the next pull sends this list.
        assertEquals("101,102,103,104,105,106,107", AppConfig.getPref(app, "prefs_radar_record_message_id_list", ""));
        assertTomorrowInHours();
        // one notification id: each message replaced the one before; 107 fits no shape
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("News nearby: Tonight at the Grand Theatre", shown.get(0).tickerText.toString());

        // Replays the notification's content intent through LauncherActivity into Sphinx, which
        // centres the map on the place the message names.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, tap).setup().get();
        Sphinx sphinx = Robolectric.buildActivity(Sphinx.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        Position center = sphinx.getMapView().getCenter();
        assertEquals(31.231, center.getLat(), 1e-6);
        assertEquals(121.47, center.getLon(), 1e-6);

        // the next pull sends the ids it has: nothing new comes
        assertEquals(Arrays.asList("FFBE,alarm,200"), fireAlarm());
    }

    @Test
    public void pullOutsideTheHoursOrWithoutAServedCityWaitsForTheNextDay() throws Exception {
        TestSupport.fix(29.65, 91.1); // Lhasa, a city the map does not serve
        hour(3);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // At 3 o'clock, outside the 9-to-20 window, the pull ends with FFBC,alarm,1 and waits for
        // tomorrow.
        assertEquals(Arrays.asList("FFBC,alarm,1"), fireAlarm());
        assertTomorrowInHours();
        hour(12);
        AppConfig.setPref(app, "prefs_current_city_id", "5");
        // City 5 gives FFBC,alarm,2; back in city 1, the fix in Lhasa gives FFBC,alarm,4.
        assertEquals(Arrays.asList("FFBC,alarm,2"), fireAlarm());
        AppConfig.setPref(app, "prefs_current_city_id", "1");
        assertEquals(Arrays.asList("FFBC,alarm,4"), fireAlarm());
        assertTomorrowInHours();
        // None of these skips counts as a failure: the state stays RUNNING and no notification is
        // posted.
        assertEquals(PullService.STATE_RUNNING, PullService.getState(app));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        TestSupport.fix(39.91, 116.40); // moved to Beijing: the next pull sends the new place
        assertEquals("FFBE,alarm,200", fireAlarm().get(0));
    }

    @Test
    public void failedPullWaitsForTheNetworkAndConnectivityBringsItForward() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // With neither a network nor a fix the pull fails. The state becomes WAITING_NETWORK, the
        // failure counter becomes 1, and the retry is due alarmRetryMinutes from now.
        assertEquals(Arrays.asList("FFBC,alarm,3"), fireAlarm()); // no location
        assertEquals(PullService.STATE_WAITING_NETWORK, PullService.getState(app));
        assertEquals("1", AppConfig.getPref(app, "prefs_radar_pull_failed_times", ""));
        assertDueIn(AppConfig.alarmRetryMinutes);

        TestSupport.fix(39.91, 116.40);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MapServer server = TestSupport.server();
        // posts marks how many uploads the server already holds, so the upload caused by the
        // connectivity broadcast is the one at that index.
        int posts = server.getPosts().size();
        // Regaining a network while waiting moves the pull forward to netChangeAlarmMinutes. It
        // also uploads the logged actions, which then leave StatManager.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertDueIn(AppConfig.netChangeAlarmMinutes);
        assertTrue(TestSupport.waitFor(() -> server.getPosts().size() > posts));
        Map<String, String> report = server.getPosts().get(posts);
        assertEquals("stats", report.get("path"));
        assertEquals(AppConfig.getPref(app, "prefs_ad_id", ""), report.get("adid"));
        assertTrue(report.get("actions").contains("FFBC,alarm,3"));
        assertTrue(TestSupport.waitFor(() -> !StatManager.getInstance(app).getActions().contains("FFBC,alarm,3")));
        // a second change within five minutes is let go
        long due = alarms.peekNextScheduledAlarm().triggerAtTime;
        // One minute later is inside that five-minute window, so the trigger time must stay the
        // same.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(due, alarms.peekNextScheduledAlarm().triggerAtTime);

        // The pull fired by the network alarm is labelled network, and its success sets the state
        // back to RUNNING and the failure counter to 0.
        assertEquals("FFBE,network,200", fireAlarm().get(0));
        assertEquals(PullService.STATE_RUNNING, PullService.getState(app));
        assertEquals("0", AppConfig.getPref(app, "prefs_radar_pull_failed_times", ""));
    }

    @Test
    public void bootMovesAPastTimeToTheRetryDelayAndTimeSetRebuildsIt() throws Exception {
        AppConfig.setPref(app, "prefs_radar_pull_state", PullService.STATE_WAITING_NETWORK);
        // While waiting for the network, a boot broadcast stores no absolute time.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals("", RadarPullAlarm.getPullAlarmAbsolute(app));
        AppConfig.setPref(app, "prefs_radar_pull_state", PullService.STATE_RUNNING);
        AppConfig.setPref(app, "prefs_radar_pull_alarm_absolute", "2020/01/01 10:00:00");
        broadcast(Intent.ACTION_TIME_CHANGED); // no relative time stored: nothing to rebuild
        assertEquals("2020/01/01 10:00:00", RadarPullAlarm.getPullAlarmAbsolute(app));
        // On boot, an absolute time already in the past is replaced by now plus alarmRetryMinutes,
        // both in the alarm and in the stored string.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertDueIn(AppConfig.alarmRetryMinutes);
        long due = stored().getTimeInMillis();
        assertEquals(System.currentTimeMillis() + AppConfig.alarmRetryMinutes * 60000L, due, 5000d);

        // the wall clock is set back two hours against the elapsed time the alarm keeps
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        broadcast(Intent.ACTION_TIME_CHANGED);
        // TIME_CHANGED recomputes the absolute time from the stored relative one, so it comes out
        // two hours earlier than before.
        assertEquals(due - 2 * 3600000L, stored().getTimeInMillis(), 5000d);
    }
}
