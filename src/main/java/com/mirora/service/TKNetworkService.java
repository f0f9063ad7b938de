package com.mirora.service;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.mirora.android.app.TKService;
import com.mirora.util.DialogUtil;

/**
 * A service that keeps networkState current and calls locate() over and over on a worker thread
 * (locate may block) from the end of onCreate until onDestroy.
 */
public abstract class TKNetworkService extends TKService {

    int networkState;

    private NetworkStateReceiver networkStateReceiver;

    volatile boolean running;

    public abstract void locate();

    @Override
    public void onCreate() {
        super.onCreate();
        networkState = DialogUtil.checkNetworkState(this);
        networkStateReceiver = new NetworkStateReceiver(this);
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        running = true;
        // posted, so a subclass's onCreate has finished before the first locate()
        new Handler(Looper.getMainLooper()).post(new LocateTask(this));
    }

    @Override
    public void onDestroy() {
        running = false;
        unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }
}
