package com.mirora.android.app;

import com.mirora.android.location.Position;

/**
 * The activity's location observer, attached to the LocationHelper between onResume and onPause:
 * each new position goes to the map engine, so the map's own location stays current on every
 * screen (Sphinx attaches its own listener in its place).
 */
final class LocationListener implements com.mirora.map.LocationListener {

    final TKActivity activity;

    LocationListener(TKActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocationChanged(Position position) {
        activity.mapManager.updateLocation(position);
    }
}
