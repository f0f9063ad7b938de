package com.mirora.stats;

import android.content.Context;
import android.content.Intent;

import com.analytics.agent.Analytics;
import com.mirora.AppConfig;
import com.mirora.service.LogService;
import com.mirora.service.MapStatsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Action log of the process: each action is a short code plus optional parameters, kept in memory
 * as one line "code,param,param" until LogService writes it out or Reporter uploads it.
 * log, addAction, logAction, logEvent and record are one operation under the names callers use.
 */
public class StatManager {

    private static StatManager instance;

    private final Context context;

    private final List<String> actions = new ArrayList<String>();

    private StatManager(Context context) {
        this.context = context;
    }

    public static synchronized StatManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatManager(context.getApplicationContext());
        }
        return instance;
    }

    public void log(String code, Object... params) {
        StringBuilder line = new StringBuilder(String.valueOf(code));
        if (params != null) {
            for (Object param : params) {
                line.append(',').append(param);
            }
        }
        synchronized (actions) {
            actions.add(line.toString());
        }
        if (AppConfig.analyticsEnabled) {
            Analytics.onEvent(context, line.toString());
        }
    }

    public void addAction(String code, Object... params) {
        log(code, params);
    }

    public void logAction(String code, Object... params) {
        log(code, params);
    }

    public void logEvent(String code, Object... params) {
        log(code, params);
    }

    public void record(String code) {
        log(code);
    }

    /** A copy of the actions kept so far, oldest first. */
    public List<String> getActions() {
        synchronized (actions) {
            return new ArrayList<String>(actions);
        }
    }

    /** Drops the first count actions, the ones a getActions() copy of that size held. */
    public void clear(int count) {
        synchronized (actions) {
            actions.subList(0, Math.min(count, actions.size())).clear();
        }
    }

    /**
     * Called as each activity is created: LogService writes out what was kept so far and
     * MapStatsService uploads the files written.
     */
    public void start() {
        context.startService(new Intent(context, LogService.class));
        context.startService(new Intent(context, MapStatsService.class));
    }

    /** At process end the remaining actions are written out at once. */
    public void stop() {
        LogService.writeActions(context);
    }
}
