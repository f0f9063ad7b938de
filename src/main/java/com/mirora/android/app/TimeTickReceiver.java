package com.mirora.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by TKApplication for ACTION_TIME_TICK: each minute it starts LogService with the
 * intent it was given.
 */
final class TimeTickReceiver extends BroadcastReceiver {

    final TKApplication application;
    final Intent intent;

    TimeTickReceiver(TKApplication application, Intent intent) {
        this.application = application;
        this.intent = intent;
    }

    @Override
    public final void onReceive(Context context, Intent tick) {
        application.startService(intent);
    }
}
