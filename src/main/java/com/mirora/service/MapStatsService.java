package com.mirora.service;

import android.content.Intent;

import com.mirora.android.app.TKService;
import com.mirora.stat.Reporter;

import java.io.File;

/**
 * Uploads the stats files LogService wrote (files/stats), deleting each one the server took, and
 * stops.
 */
public class MapStatsService extends TKService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            File[] files = LogService.getStatsDir(this).listFiles(new MapStatsFileFilter(this));
            if (files != null) {
                for (File file : files) {
                    // LogService appends under the same lock
                    synchronized (LogService.class) {
                        if (Reporter.upload(this, file)) {
                            file.delete();
                        }
                    }
                }
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }
}
