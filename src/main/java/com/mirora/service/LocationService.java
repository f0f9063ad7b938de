/*
 * A bound location service whose callbacks list holds remote LocationServiceCallback listeners
 * that locate() reports to. locate() starts the shared LocationHelper and prefers the static
 * lastLocation over the helper's last fix. It then sends that location to each registered callback
 * or, when there is none, broadcasts a status instead. Both delivery paths poll once per second
 * until at least one callback is registered, and locate() then sleeps six more seconds, so the
 * calling thread is blocked for at least that long.
 */
package com.mirora.service;

import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.mirora.android.location.LocationHelper;

public class LocationService extends TKNetworkService {
	
    final RemoteCallbackList<LocationServiceCallback> callbacks 
            = new RemoteCallbackList<LocationServiceCallback>();
    
    private LocationHelper locationProvider;
    
    /**
     * Being static, a value set anywhere in the process overrides the helper's location on every
     * locate() call until it is cleared.
     */
    public static Location lastLocation;
    
    private final LocationServiceStub binder = new LocationServiceBinder(this);
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationProvider = LocationHelper.getInstance(getBaseContext());
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void locate() {
        if (locationProvider == null) {
            // Status 0 marks the missing-helper case and status 1 the no-location case, both under
            // the id SampleNav.
            broadcastStatus("SampleNav", 0);
            return;
        }
        
        locationProvider.start();
        
        Location location = locationProvider.getLastLocation();
        // A stored location takes precedence over the provider's one
        if (lastLocation != null) {
            location = lastLocation;
        }
        
        if(null == location){
            broadcastStatus("SampleNav", 1);
        } else {
            // Wait until at least one callback is registered
            int i = callbacks.beginBroadcast();
            while(i <= 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                i = callbacks.beginBroadcast();
            }
            // A RemoteException from one callback is swallowed, so the remaining callbacks still
            // receive the location.
            for(int j = 0; j < i; j++){
                try {
                    callbacks.getBroadcastItem(j).onLocationChanged(location);
                } catch (RemoteException e) {
                }
            }
            callbacks.finishBroadcast();
        }
        
        try {
            Thread.sleep(6000);
        } catch (InterruptedException e) {}
    }
    
    /**
     * Sends locateId and statusInt to each registered callback, with null as the third argument of
     * onStatusChanged.
     */
    private void broadcastStatus(String locateId, int statusInt){
        // Wait until at least one callback is registered
        int i = callbacks.beginBroadcast();
        while(i <= 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            i = callbacks.beginBroadcast();
        }
        for(int j = 0; j < i; j++){
            try {
                callbacks.getBroadcastItem(j).onStatusChanged(locateId, statusInt, null);
            } catch (RemoteException e) {
            }
        }
        callbacks.finishBroadcast();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
