package com.mirora.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirora.AppConfig;
import com.mirora.util.DialogUtil;

/**
 * SD card mounted or unmounted: the config and the map data may live there, so they are loaded
 * again as onResume does, and a screen that can no longer load them shows the same toast and
 * finishes.
 */
final class MediaReceiver extends BroadcastReceiver {

    final TKActivity activity;

    MediaReceiver(TKActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            AppConfig.initialize(activity.activityContext);
            activity.mapManager.attach(activity.activityContext);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showToast(activity.activityContext, activity.getString(2131296634));
            activity.finish();
        }
    }
}
