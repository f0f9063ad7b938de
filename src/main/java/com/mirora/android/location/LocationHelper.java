package com.mirora.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.mirora.AppConfig;
import com.mirora.map.LocationListener;
import com.mirora.map.MapEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide location source over the system LocationManager (GPS and network providers).
 * Each fix is kept as the last location, sets AppConfig.locationCityInfo and goes to every
 * registered listener as a Position; when both providers are off they get null.
 */
public class LocationHelper implements android.location.LocationListener {
    private static LocationHelper instance;

    private final LocationManager locationManager;
    private final List<LocationListener> listeners = new ArrayList<LocationListener>();
    private Location lastLocation;
    private boolean started;

    private LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** Asks both providers for updates, once until stop() ends them. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 5000L, 10f, this, Looper.getMainLooper());
            }
        }
    }

    /** Stops the updates once no listener is left attached. */
    public void stop() {
        if (!listeners.isEmpty()) {
            return;
        }
        started = false;
        locationManager.removeUpdates(this);
    }

    public void addListener(LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    public void addLocationListener(LocationListener listener) {
        addListener(listener);
    }

    public void removeLocationListener(LocationListener listener) {
        removeListener(listener);
    }

    /** The newest of the last fix received and the ones the providers know, or null. */
    public Location getLastLocation() {
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        Position position = new Position(location.getLatitude(), location.getLongitude());
        position.setAccuracy(location.getAccuracy());
        int cityId = MapEngine.getCityId(position);
        AppConfig.locationCityInfo = cityId < 0 ? null : MapEngine.getCityInfo(cityId);
        for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
            listener.onLocationChanged(position);
        }
    }

    /** With no provider left on, the location is lost: the listeners get null (the map reports status 400). */
    @Override
    public void onProviderDisabled(String provider) {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
                listener.onLocationChanged(null);
            }
        }
    }
}
