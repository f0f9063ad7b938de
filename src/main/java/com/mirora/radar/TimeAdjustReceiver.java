/*
 * Rebuilds stored absolute times from stored relative ones when its broadcast arrives. If both an
 * absolute and a relative pull alarm time exist, the absolute one is recomputed from the relative
 * value through CacheUtil and saved through the hook. A recorded relative system time likewise
 * refreshes its stored absolute time.
 */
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
        String absoluteTime = RadarPullAlarm.getPullAlarmAbsolute(context);
        String relativeTime = AppConfig.getPref(context, "prefs_radar_pull_alarm_reletive", "");
        Date date = new Date();
        if (!TextUtils.isEmpty(absoluteTime) && !TextUtils.isEmpty(relativeTime))
        {
            // The relative value is stored as text and parsed as a long, so non-numeric text
            // throws here.
            date.setTime(CacheUtil.toAbsoluteTime(Long.parseLong(relativeTime)));
            String time = AlarmScheduler.DATE_FORMAT.format(date);
            // Only the absolute text is passed; the relative argument is null.
            PullService.radarPullAlarm.saveAlarmTime(context, time, null);
        }
        relativeTime = AppConfig.getPref(context, "prefs_recorded_sys_rel_time", null);
        if (!TextUtils.isEmpty(relativeTime))
        {
            long recordedTime = CacheUtil.toAbsoluteTime(Long.parseLong(relativeTime));
            date.setTime(recordedTime);
            // The recomputed value is stored in milliseconds as text.
            AppConfig.setPref(context, "prefs_recorded_sys_abs_time", String.valueOf(recordedTime));
        }
    }
}
