/*
 * Reads the system airplane-mode setting on each service-state broadcast to its TKActivity. It
 * calls AppConfig only when the setting differs from the cached airplaneMode flag, then stores the
 * new value. While airplane mode stays on, every broadcast shows a long toast unless the activity
 * is finishing.
 */
package com.mirora.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.mirora.AppConfig;

final class AirplaneModeReceiver extends BroadcastReceiver {

    final TKActivity activity;

    AirplaneModeReceiver(TKActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean airplaneOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        if (airplaneOn != activity.airplaneMode) {
            AppConfig.updateAirplaneMode(activity.activityContext);
            activity.airplaneMode = airplaneOn;
        }
        
        if (activity.airplaneMode == true && !activity.isFinishing()) {
            Toast.makeText(activity.activityContext, 2131296361, Toast.LENGTH_LONG).show();
        }
    }
}
