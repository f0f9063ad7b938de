package com.mirora.android.task;

/**
 * Told on the UI thread how a QueryTask ended: exactly one of the two calls.
 */
public interface TaskListener {
    void onTaskCancelled(QueryTask queryTask);

    void onTaskFinished(QueryTask queryTask);
}
