/*
 * Dismisses the send dialog it was built with on any click, whatever view the listener is attached
 * to.
 */
package com.mirora.share;

import android.view.View;

/**
 * Closes the picture preview.
 */
final class WeiboCancelListener implements View.OnClickListener {

    final WeiboSendDialog dialog;

    WeiboCancelListener(WeiboSendDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
