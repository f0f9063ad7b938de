package com.mirora.widget;

/**
 * Callback of a RetryView: the user asked to load again.
 */
public interface OnSpringbackListener {
    void onRetry();
}
