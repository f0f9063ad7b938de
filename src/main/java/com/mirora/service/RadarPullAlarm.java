/*
 * Implements the radar alarm hook: alarms fire an intent aimed at RadarReceiver, and the absolute
 * and relative alarm times are stored as preferences.
 */
package com.mirora.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mirora.AppConfig;
import com.mirora.radar.RadarAlarmHook;
import com.mirora.radar.RadarReceiver;

public final class RadarPullAlarm
  implements RadarAlarmHook
{
  public final Intent getAlarmIntent(Context context)
  {
    return new Intent(context, RadarReceiver.class);
  }

  public final void saveAlarmTime(Context context, String absolute, String relative)
  {
    // Null or empty values are skipped, so an earlier stored time stays in place.
    if ((absolute != null) && (!TextUtils.isEmpty(absolute)))
      AppConfig.putString(context, "prefs_radar_pull_alarm_absolute", absolute);
    if ((relative != null) && (!TextUtils.isEmpty(relative)))
      AppConfig.putString(context, "prefs_radar_pull_alarm_reletive", relative);
  }

  public static String getPullAlarmAbsolute(Context context)
  {
    // Returns empty when no absolute time has been saved.
    return AppConfig.getString(context, "prefs_radar_pull_alarm_absolute", "");
  }
}
