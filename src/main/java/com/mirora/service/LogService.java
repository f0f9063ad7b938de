package com.mirora.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mirora.stats.StatManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Started each minute (TimeTickReceiver) and as activities are created: appends the actions
 * StatManager kept to files/stats/actions.log, one per line, and drops them from memory.
 * MapStatsService uploads the files of that folder.
 */
public class LogService extends Service {

    public static File getStatsDir(Context context) {
        return new File(context.getFilesDir(), "stats");
    }

    public static synchronized void writeActions(Context context) {
        StatManager statManager = StatManager.getInstance(context);
        List<String> actions = statManager.getActions();
        if (actions.isEmpty()) {
            return;
        }
        File dir = getStatsDir(context);
        dir.mkdirs();
        try {
            FileWriter writer = new FileWriter(new File(dir, "actions.log"), true);
            try {
                for (String action : actions) {
                    writer.write(action + "\n");
                }
            } finally {
                writer.close();
            }
            statManager.clear(actions.size());
        } catch (IOException e) {
            // kept in memory for the next run
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        writeActions(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
