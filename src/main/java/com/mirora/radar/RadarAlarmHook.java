package com.mirora.radar;

import android.content.Context;
import android.content.Intent;

/**
 * What AlarmScheduler needs of an alarm: the broadcast to fire, and a place to keep the scheduled
 * time (wall-clock text and elapsed-realtime trigger).
 */
public interface RadarAlarmHook {

    Intent getAlarmIntent(Context context);

    void saveAlarmTime(Context context, String absolute, String relative);
}
