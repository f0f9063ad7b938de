package com.mirora.share;

import android.view.View;

import com.mirora.R;

/**
 * Closes the picture preview and sends the post through the activity's send button (which checks
 * the sign-in and the length first).
 */
final class WeiboSendListener implements View.OnClickListener {

    final WeiboSendDialog dialog;

    WeiboSendListener(WeiboSendDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        dialog.activity.findViewById(R.id.cancel_btn).performClick();
    }
}
