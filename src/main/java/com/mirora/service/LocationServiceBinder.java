/*
 * Binder that LocationService returns to its clients; registering or unregistering adds or removes
 * a callback in the service's callbacks list.
 */
package com.mirora.service;

final class LocationServiceBinder extends LocationServiceStub {

    final LocationService service;

    LocationServiceBinder(LocationService service) {
        this.service = service;
    }

    @Override
    public void registerCallback(LocationServiceCallback callback) {
        service.callbacks.register(callback);
    }

    @Override
    public void unregisterCallback(LocationServiceCallback callback) {
        service.callbacks.unregister(callback);
    }
}
