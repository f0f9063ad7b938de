package com.mirora.service;

import com.mirora.android.location.Position;

/**
 * AlarmService's location observer: keeps the service's last position for its next alarm check.
 */
final class LocationListener implements com.mirora.map.LocationListener {

    final AlarmService service;

    LocationListener(AlarmService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Position position) {
        service.lastPosition = position;
    }
}
