/*
 * Runs on the UI thread after a share completes and gives the activity's current shareTarget to
 * its shareListener, or does nothing when no listener is set.
 */
package com.mirora.android.app;

final class ShareNotifyRunnable implements Runnable {

    final ShareCallbackImpl owner;

    ShareNotifyRunnable(ShareCallbackImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.activity.shareListener != null) {
            owner.activity.shareListener.onShareEvent(owner.activity.shareTarget);
        }
    }
}
