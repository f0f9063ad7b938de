package com.mirora.service;

import com.mirora.android.location.Position;
import com.mirora.model.Alarm;

/**
 * AlarmService's location observer: keeps the service's last position and checks the stored
 * alarms against each new one.
 */
final class LocationListener implements com.mirora.map.LocationListener {

    final AlarmService service;

    LocationListener(AlarmService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Position position) {
        service.lastPosition = position;
        Alarm.checkAlarm(service.getApplicationContext(), position);
    }
}
