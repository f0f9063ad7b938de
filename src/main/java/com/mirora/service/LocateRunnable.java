/*
 * Worker loop that calls the service's locate() back to back until onDestroy clears running.
 */
package com.mirora.service;

final class LocateRunnable implements Runnable {
    final TKNetworkService service;

    LocateRunnable(TKNetworkService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        while (service.running) {
            service.locate();
        }
    }
}
