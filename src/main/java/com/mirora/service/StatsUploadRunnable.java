/*
 * Upload loop that MapStatsService runs on its own thread. Each stats file the filter accepts is
 * deleted only after Reporter.upload succeeds, and then the service stops.
 */
package com.mirora.service;

import com.mirora.stat.Reporter;

import java.io.File;

final class StatsUploadRunnable implements Runnable {
    final MapStatsService service;
    final int startId;

    StatsUploadRunnable(MapStatsService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    @Override
    public final void run() {
        File[] files = LogService.getStatsDir(service).listFiles(new MapStatsFileFilter(service));
        // listFiles gives null when the folder is missing or cannot be read.
        if (files != null) {
            for (File file : files) {
                // LogService appends under the same lock
                synchronized (LogService.class) {
                    if (Reporter.upload(service, file)) {
                        file.delete();
                    }
                }
            }
        }
        // Stopping by startId leaves the service running if a newer start command has arrived
        // since.
        service.stopSelf(startId);
    }
}
