/*
 * A dialog button listener bound to a WeiboSendActivity: only the positive button calls clearImage
 * on it, and negative or neutral presses change nothing here.
 */
package com.mirora.share;

import android.content.DialogInterface;

/**
 * The "remove the picture" prompt: confirming clears the picture.
 */
final class WeiboConfirmListener implements DialogInterface.OnClickListener {

    final WeiboSendActivity activity;

    WeiboConfirmListener(WeiboSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.clearImage();
        }
    }
}
