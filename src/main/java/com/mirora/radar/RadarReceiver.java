package com.mirora.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirora.service.PullService;

/**
 * Target of the radar pull alarm: starts the pull.
 */
public class RadarReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, PullService.class));
    }
}
