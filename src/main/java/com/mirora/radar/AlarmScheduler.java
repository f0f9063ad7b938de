package com.mirora.radar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mirora.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public final class AlarmScheduler
{

    /**
     * SimpleDateFormat is not thread-safe; this shared instance must not be used from two threads
     * at once.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Field 6 is DAY_OF_YEAR; counts of zero or less and a null calendar pass through unchanged,
     * and the given calendar is changed in place.
     */
    public static Calendar addDays(Calendar calendar, int i)
    {
        if (i > 0 && calendar != null)
        {
            calendar.add(6, i);
        }
        return calendar;
    }

    /**
     * Field 12 is MINUTE; same rules as addDays.
     */
    public static Calendar addMinutes(Calendar calendar, int i)
    {
        if (i > 0 && calendar != null)
        {
            calendar.add(12, i);
        }
        return calendar;
    }

    /**
     * The intent must match the scheduled one for the cancel to find it; 0x10000000 is
     * FLAG_CANCEL_CURRENT.
     */
    public static void cancelAlarm(Context context, Intent intent)
    {
        ((AlarmManager)context.getSystemService("alarm")).cancel(PendingIntent.getBroadcast(context, 0, intent, 0x10000000));
    }

    /**
     * Null, empty or unparsable input gives one second in the past, which scheduleAlarm treats as
     * already due.
     */
    public static Calendar parseTime(String s)
    {
        long l = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(l - 1000L);
        new Date(l - 1000L);
        if (!TextUtils.isEmpty(s))
        {
            try
            {
                calendar.setTimeInMillis(DATE_FORMAT.parse(s).getTime());
            }
            catch (Exception exception)
            {
                // keep the fallback time on unparsable input
            }
        }
        return calendar;
    }

    /**
     * Fields 11, 12, 13 are hour, minute, second; the hour is 9 to 20, e.g. nextInt(12)=3 gives
     * 12:xx.
     */
    public static Calendar randomizeNextDay(Calendar calendar)
    {
        Random random = new Random(System.currentTimeMillis());
        int i = random.nextInt(12) + 9;
        int j = random.nextInt(60);
        int k = random.nextInt(60);
        if (calendar != null)
        {
            calendar.add(6, 1);
            calendar.set(12, j);
            calendar.set(11, i);
            calendar.set(13, k);
        }
        return calendar;
    }

    /**
     * A null or past time becomes now plus alarmRetryMinutes; the hook stores both the wall-clock
     * text and the trigger value.
     */
    public static void scheduleAlarm(Context context, Calendar calendar, RadarAlarmHook radaralarmhook)
    {
        AlarmManager alarmmanager = (AlarmManager)context.getSystemService("alarm");
        long l = System.currentTimeMillis();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(l);
        if (calendar == null)
        {
            calendar = calendar1;
        }
        if (calendar.compareTo(calendar1) <= 0)
        {
            calendar = addMinutes(calendar1, AppConfig.alarmRetryMinutes);
        }
        // trigger time on the elapsed-realtime clock
        long l1 = calendar.getTimeInMillis() - System.currentTimeMillis() + SystemClock.elapsedRealtime();
        radaralarmhook.saveAlarmTime(context, DATE_FORMAT.format(Long.valueOf(calendar.getTimeInMillis())), String.valueOf(l1));
        // Type 2 is ELAPSED_REALTIME_WAKEUP: it wakes the device and ignores wall-clock changes.
        alarmmanager.set(2, l1, PendingIntent.getBroadcast(context, 0, radaralarmhook.getAlarmIntent(context), 0x10000000));
    }
}
