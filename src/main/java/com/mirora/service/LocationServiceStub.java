package com.mirora.service;

import android.os.Binder;

/**
 * What LocationService.onBind hands to its clients: they register the callbacks it reports to.
 */
public abstract class LocationServiceStub extends Binder {

    public abstract void registerCallback(LocationServiceCallback callback);

    public abstract void unregisterCallback(LocationServiceCallback callback);
}
