package com.mirora.ui;

import android.content.DialogInterface;

/**
 * The user declined the error dialog of this panel's query: its items are not re-sent by a later
 * commitResult().
 */
final class NegativeListener implements DialogInterface.OnClickListener {

    final BasePanel panel;

    NegativeListener(BasePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        panel.hasResult = false;
        dialog.dismiss();
    }
}
