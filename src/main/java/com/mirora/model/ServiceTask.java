package com.mirora.model;

/**
 * A job AppService runs on its worker thread.
 */
public interface ServiceTask {
    void execute();
}
