package com.mirora.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mirora.AppConfig;
import com.mirora.model.PullMessage;
import com.mirora.radar.AlarmScheduler;
import com.mirora.radar.PullMessageNotifier;
import com.mirora.radar.RadarAlarmHook;
import com.mirora.stats.StatManager;
import com.mirora.util.DialogUtil;

import java.util.Calendar;

/**
 * The radar pull: started by the radar alarm (RadarReceiver), runs PullRunnable on its own thread,
 * posts the pulled messages and schedules the next pull.
 */
public class PullService extends Service {

    public static final String STATE_RUNNING = "running";
    public static final String STATE_WAITING_NETWORK = "waiting_network";

    public static final String PUSH_TYPE_ALARM = "alarm";
    public static final String PUSH_TYPE_NETWORK = "network";

    public static final int REASON_OUT_OF_TIME = 1;
    public static final int REASON_NO_CITY = 2;
    public static final int REASON_NO_LOCATION = 3;
    public static final int REASON_LOCATION_CITY_UNAVAILABLE = 4;
    public static final int REASON_QUERY_FAILED = 5;

    public static StatManager actionLog;

    public static String pullType = PUSH_TYPE_ALARM;

    public static RadarAlarmHook radarPullAlarm = new RadarPullAlarm();

    /** 1 while a pull runs. */
    volatile int pullState;

    int pullFailedTimes;

    public static String getState(Context context) {
        return AppConfig.getPref(context, "prefs_radar_pull_state", STATE_RUNNING);
    }

    /** A pull that waited for the network is a network pull. */
    public static String getPullType(Context context) {
        return STATE_WAITING_NETWORK.equals(getState(context)) ? PUSH_TYPE_NETWORK : PUSH_TYPE_ALARM;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        actionLog = StatManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (pullState != 1) {
            new Thread(new PullRunnable(this)).start();
        }
        return START_NOT_STICKY;
    }

    /** Posts each message and records its id, so the next pull asks only for newer ones. */
    void handleMessage(Context context, PullMessage pullMessage, Calendar calendar) {
        String ids = AppConfig.getPref(context, "prefs_radar_record_message_id_list", "");
        for (PullMessage.Message message : pullMessage.getMessages()) {
            PullMessageNotifier.showPullNotification(context, message);
            ids = ids.length() == 0 ? String.valueOf(message.getId()) : ids + "," + message.getId();
        }
        AppConfig.setPref(context, "prefs_radar_record_message_id_list", ids);
    }

    /**
     * result: 0 success, 1 no current city, 2 no location or failed query, 3 outside hours or
     * city unavailable. A failure (2) is counted and retried after AppConfig.alarmRetryMinutes
     * (moved up by ConnectivityChangeReceiver when it waits for the network); otherwise the count
     * is cleared and the next pull falls on the next day.
     */
    void onPullFinished(int result, Calendar calendar) {
        Context context = getApplicationContext();
        String state = STATE_RUNNING;
        Calendar next = null;
        if (result == 0) {
            AppConfig.setPref(context, "prefs_radar_record_last_succeed_time", String.valueOf(calendar.getTimeInMillis()));
        }
        if (result == 2) {
            pullFailedTimes++;
            if (DialogUtil.checkNetworkState(this) == DialogUtil.NETWORK_NONE) {
                state = STATE_WAITING_NETWORK;
            }
        } else {
            pullFailedTimes = 0;
            next = AlarmScheduler.randomizeNextDay(calendar);
        }
        AppConfig.setPref(context, "prefs_radar_pull_failed_times", String.valueOf(pullFailedTimes));
        AppConfig.setPref(context, "prefs_radar_pull_state", state);
        AlarmScheduler.scheduleAlarm(context, next, radarPullAlarm);
        pullState = 0;
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
