package com.mirora.share;

/**
 * Told when a share sign-in has completed; may be called off the UI thread.
 */
public interface ShareCallback {

    void onShareDone();
}
