package com.mirora.service.download;

import com.mirora.model.ServiceTask;

final class TaskRunnable implements Runnable {
    final AppService service;
    final ServiceTask model;
    
    TaskRunnable(AppService service, ServiceTask model) {
        this.service = service;
        this.model = model;
    }
    
    @Override
    public final void run() {
        model.execute();
    }
}
