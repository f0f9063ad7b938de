/*
 * Keeps the alarm service running only while the alarm table has rows, and turns a position fix
 * into notifications for the alarms whose place lies within range of that fix. init counts rows by
 * querying just the id column. checkAlarm reads each row's JSON data, measures the distance from
 * the fix and raises one notification per matching row.
 */
package com.mirora.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;

import com.mirora.LauncherActivity;
import com.mirora.R;
import com.mirora.android.location.Position;
import com.mirora.provider.AlarmColumns;
import com.mirora.service.AlarmService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place alarms, stored as AlarmColumns rows: name, and data = {"x":lon,"y":lat,"range":metres}.
 */
public final class Alarm {

    private Alarm() {
    }

    /** Runs the alarm service (with a check) while alarms are stored, stops it otherwise. */
    public static void init(Context context) {
        // Only the id column is fetched, since just the row count matters; a null cursor counts as
        // no alarms, so the service is stopped.
        Cursor cursor = context.getContentResolver().query(AlarmColumns.CONTENT_URI, new String[] {"_id"}, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        if (count > 0) {
            AlarmService.startAlarmService(context, true);
        } else {
            AlarmService.stopAlarmService(context);
        }
    }

    /** Raises the notification of each stored alarm whose place is within its range of position. */
    public static void checkAlarm(Context context, Position position) {
        if (position == null) {
            return;
        }
        Cursor cursor = context.getContentResolver().query(AlarmColumns.CONTENT_URI, new String[] {"_id", "name", "data"}, null, null, null);
        if (cursor == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reused output array: Location.distanceBetween writes the distance in metres into index
        // 0.
        float[] distance = new float[1];
        while (cursor.moveToNext()) {
            try {
                JSONObject data = new JSONObject(cursor.getString(2));
                // The stored x is the longitude and y the latitude, so they are passed as y then
                // x. A fix 150 m from a place with range 200 gets a notification; at 250 m the row
                // is skipped.
                Location.distanceBetween(position.getLat(), position.getLon(), data.getDouble("y"), data.getDouble("x"), distance);
                if (distance[0] > data.getDouble("range")) {
                    continue;
                }
            } catch (JSONException e) {
                // A row whose data is not JSON, or lacks x, y or range, is skipped and the loop
                // goes on to the next row.
                continue;
            }
            Intent intent = new Intent(context, LauncherActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.notification_app))
                    .setContentText(cursor.getString(1))
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .build();
            // The tag plus the row id gives each alarm its own notification; a later check for the
            // same row replaces it rather than adding another.
            manager.notify("alarm", cursor.getInt(0), notification);
        }
        cursor.close();
    }
}
