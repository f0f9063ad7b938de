package com.mirora.service;

import android.content.Intent;

import com.mirora.android.app.TKService;

/**
 * Uploads the stats files LogService wrote (files/stats), deleting each one the server took, and
 * stops.
 */
public class MapStatsService extends TKService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new StatsUploadRunnable(this, startId)).start();
        return START_NOT_STICKY;
    }
}
