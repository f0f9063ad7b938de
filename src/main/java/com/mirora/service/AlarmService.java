/*
 * Keeps a location listener attached to the shared LocationHelper for as long as the service runs,
 * and rechecks alarms on demand. Callers start it with startAlarmService, whose reCheck flag
 * travels as EXTRA_RECHECK. onStart reads that flag and passes lastPosition to Alarm.checkAlarm.
 * onCreate starts the helper and then attaches the listener, and onDestroy detaches it and stops
 * the helper in the reverse order.
 */
package com.mirora.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mirora.android.app.TKService;
import com.mirora.android.location.LocationHelper;
import com.mirora.android.location.Position;
import com.mirora.model.Alarm;

public class AlarmService extends TKService{
    
    private LocationHelper locationClient;
    
    private LocationListener locationListener;
    
    /**
     * It starts null, so a recheck that comes before it is set passes null to Alarm.checkAlarm.
     */
    Position lastPosition;
    
    public static void stopAlarmService(Context context) {
        Intent intent = new Intent(context, AlarmService.class);
        context.stopService(intent);
    }

    public static void startAlarmService(Context context, boolean reCheck) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("EXTRA_RECHECK", reCheck);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service that clients cannot bind to.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationListener = new LocationListener(this);
        
        locationClient = LocationHelper.getInstance(getApplicationContext());
        locationClient.start();
        locationClient.addLocationListener(locationListener);
    }

    @Override
    public void onDestroy() {
        locationClient.removeLocationListener(locationListener);
        locationClient.stop();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        // A null intent, or one without the extra, skips the recheck because the flag defaults to
        // false.
        if (intent != null) {
            boolean reCheck = intent.getBooleanExtra("EXTRA_RECHECK", false);
            if (reCheck) {
                Alarm.checkAlarm(getApplicationContext(), lastPosition);
            }
        }
    }
    
}
