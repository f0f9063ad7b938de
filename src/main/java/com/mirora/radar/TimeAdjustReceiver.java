package com.mirora.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mirora.AppConfig;
import com.mirora.service.PullService;
import com.mirora.service.RadarPullAlarm;
import com.mirora.util.CacheUtil;

import java.util.Date;

public class TimeAdjustReceiver extends BroadcastReceiver
{

    public TimeAdjustReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // After a clock change, absolute times are rebuilt from the stored relative ones.
        String s = RadarPullAlarm.getPullAlarmAbsolute(context);
        String s1 = AppConfig.getPref(context, "prefs_radar_pull_alarm_reletive", "");
        Date date = new Date();
        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s1))
        {
            // The stored alarm is rebuilt as wall-clock text in DATE_FORMAT.
            long l = CacheUtil.toAbsoluteTime(Long.parseLong(s1));
            date.setTime(l);
            String time = AlarmScheduler.DATE_FORMAT.format(date);
            PullService.radarPullAlarm.saveAlarmTime(context, time, null);
        }
        // The recorded system time is rebuilt the same way and stored as epoch milliseconds.
        s1 = AppConfig.getPref(context, "prefs_recorded_sys_rel_time", null);
        if (!TextUtils.isEmpty(s1))
        {
            long l1 = CacheUtil.toAbsoluteTime(Long.parseLong(s1));
            date.setTime(l1);
            AppConfig.setPref(context, "prefs_recorded_sys_abs_time", String.valueOf(l1));
        }
    }
}
