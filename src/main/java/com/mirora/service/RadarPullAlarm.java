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
  public final Intent getAlarmIntent(Context paramContext)
  {
    return new Intent(paramContext, RadarReceiver.class);
  }

  /**
   * Null or empty values are skipped, keeping the previously stored value; each key is written
   * independently.
   */
  public final void saveAlarmTime(Context paramContext, String paramString1, String paramString2)
  {
    if ((paramString1 != null) && (!TextUtils.isEmpty(paramString1)))
      AppConfig.putString(paramContext, "prefs_radar_pull_alarm_absolute", paramString1);
    if ((paramString2 != null) && (!TextUtils.isEmpty(paramString2)))
      AppConfig.putString(paramContext, "prefs_radar_pull_alarm_reletive", paramString2);
  }

  /**
   * Returns an empty string when nothing has been saved.
   */
  public static String getPullAlarmAbsolute(Context paramContext)
  {
    return AppConfig.getString(paramContext, "prefs_radar_pull_alarm_absolute", "");
  }
}
