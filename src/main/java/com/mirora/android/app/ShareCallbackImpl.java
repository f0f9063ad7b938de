/*
 * Moves a share-completion callback onto the activity's UI thread, where ShareNotifyRunnable
 * notifies the activity's share listener.
 */
package com.mirora.android.app;

import com.mirora.share.ShareCallback;

final class ShareCallbackImpl implements ShareCallback {

    final TKActivity activity;

    ShareCallbackImpl(TKActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShareDone() {
        activity.activityContext.runOnUiThread(new ShareNotifyRunnable(this));
    }
}
