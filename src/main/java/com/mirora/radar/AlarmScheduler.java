/*
 * Date helpers and one-shot alarm scheduling for the radar pull. Times move around as Calendar
 * objects and are formatted with the shared DATE_FORMAT. scheduleAlarm turns a wall-clock target
 * into an elapsed-realtime trigger, records both through the hook, and then sets a wakeup alarm.
 * Its PendingIntent uses FLAG_CANCEL_CURRENT, so a new alarm with the same intent replaces the
 * previous one.
 */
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
import java.util.Random;

public final class AlarmScheduler
{

    /**
     * Format of the absolute alarm times that scheduleAlarm saves through the hook and that
     * parseTime reads back.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Counts of zero or less and a null calendar pass through unchanged,
     * and the given calendar is changed in place.
     */
    public static Calendar addDays(Calendar calendar, int days)
    {
        if (days > 0 && calendar != null)
        {
            calendar.add(Calendar.DAY_OF_YEAR, days);
        }
        return calendar;
    }

    /**
     * Same rules as addDays.
     */
    public static Calendar addMinutes(Calendar calendar, int minutes)
    {
        if (minutes > 0 && calendar != null)
        {
            calendar.add(Calendar.MINUTE, minutes);
        }
        return calendar;
    }

    /**
     * The intent must match the scheduled one for the cancel to find it.
     */
    public static void cancelAlarm(Context context, Intent intent)
    {
        ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    public static Calendar parseTime(String text)
    {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // The fallback is one second in the past, so an empty or unparsable text makes
        // scheduleAlarm treat the target as already passed and retry after alarmRetryMinutes.
        calendar.setTimeInMillis(now - 1000L);
        if (!TextUtils.isEmpty(text))
        {
            try
            {
                calendar.setTimeInMillis(DATE_FORMAT.parse(text).getTime());
            }
            catch (Exception exception)
            {
                // keep the fallback time on unparsable input
            }
        }
        return calendar;
    }

    /**
     * The hour is 9 to 20, e.g. nextInt(12)=3 gives 12:xx.
     */
    public static Calendar randomizeNextDay(Calendar calendar)
    {
        Random random = new Random(System.currentTimeMillis());
        int hour = random.nextInt(12) + 9;
        int minute = random.nextInt(60);
        int second = random.nextInt(60);
        if (calendar != null)
        {
            // The day is added before the time fields are set, so from 23:50 today the result
            // lands on tomorrow at the random hour; milliseconds are left as they were.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.SECOND, second);
        }
        return calendar;
    }

    public static void scheduleAlarm(Context context, Calendar calendar, RadarAlarmHook alarmHook)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long nowMillis = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis);
        if (calendar == null)
        {
            calendar = now;
        }
        // A target equal to or before now, including a null calendar replaced by now, becomes now
        // plus alarmRetryMinutes; if that setting is zero or less, addMinutes leaves it at now.
        if (calendar.compareTo(now) <= 0)
        {
            calendar = addMinutes(now, AppConfig.alarmRetryMinutes);
        }
        // trigger time on the elapsed-realtime clock
        long triggerAtMillis = calendar.getTimeInMillis() - System.currentTimeMillis() + SystemClock.elapsedRealtime();
        // A target 600000 ms ahead with elapsedRealtime 5000 gives a trigger near 605000. The
        // wall-clock text and the elapsed trigger are both saved before the alarm is armed.
        alarmHook.saveAlarmTime(context, DATE_FORMAT.format(Long.valueOf(calendar.getTimeInMillis())), String.valueOf(triggerAtMillis));
        // It wakes the device and ignores wall-clock changes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, PendingIntent.getBroadcast(context, 0, alarmHook.getAlarmIntent(context), PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
