/*
 * Initializes CollectConfig with its base context before the framework's onCreate runs; onBind
 * returns null, so the service cannot be bound.
 */
package com.mirora.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.collect.CollectConfig;

public class TKService extends Service {
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        CollectConfig.initialize(getBaseContext());
        super.onCreate();
    }
}
