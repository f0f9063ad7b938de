package com.mirora.service;

import android.location.Location;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A client of LocationService; the service reports each location or a status (0 no provider,
 * 1 no location) to every registered callback.
 */
public interface LocationServiceCallback extends IInterface {

    void onLocationChanged(Location location) throws RemoteException;

    void onStatusChanged(String locateId, int status, Bundle extras) throws RemoteException;
}
