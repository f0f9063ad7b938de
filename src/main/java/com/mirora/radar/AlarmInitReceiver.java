/*
 * Re-arms the radar pull alarm when its broadcast arrives, but only while the pull service state
 * is running. The alarm goes to the stored absolute time when one is saved, and otherwise to a
 * random time from 9:00 to 20:59 on the next day. A target that has already passed is moved
 * forward by the scheduler.
 */
package com.mirora.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mirora.AppConfig;
import com.mirora.service.PullService;
import com.mirora.service.RadarPullAlarm;

import java.util.Calendar;

public class AlarmInitReceiver extends BroadcastReceiver
{

    public AlarmInitReceiver()
    {
    }

    static void initAlarms(Context context)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // randomizeNextDay changes calendar in place, so calendar and nextDay are the same object;
        // it is computed even when a stored time wins.
        Calendar nextDay = AlarmScheduler.randomizeNextDay(calendar);
        String absoluteTime = RadarPullAlarm.getPullAlarmAbsolute(context);
        // a stored alarm time wins over a random time on the next day
        AlarmScheduler.scheduleAlarm(context, !TextUtils.isEmpty(absoluteTime) ? AlarmScheduler.parseTime(absoluteTime) : nextDay, PullService.radarPullAlarm);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (PullService.STATE_RUNNING.equals(PullService.getState(context)))
        {
            AppConfig.initRadar();
            initAlarms(context);
        }
    }
}
