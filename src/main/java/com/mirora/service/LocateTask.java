/*
 * Posted to the main looper by TKNetworkService.onCreate; starts the daemon thread that runs the
 * locate loop.
 */
package com.mirora.service;

final class LocateTask implements Runnable {
    final TKNetworkService service;

    LocateTask(TKNetworkService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Thread thread = new Thread(new LocateRunnable(service));
        thread.setDaemon(true);
        thread.start();
    }
}
