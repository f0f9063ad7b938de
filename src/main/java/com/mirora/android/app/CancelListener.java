package com.mirora.android.app;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling an error dialog counts as its negative button: the caller's listener (if any) gets
 * BUTTON_NEGATIVE, as LoginDialogListener forwards the non-login buttons.
 */
final class CancelListener implements DialogInterface.OnCancelListener {

    final DialogInterface.OnClickListener listener;

    CancelListener(DialogInterface.OnClickListener listener, Activity activity) {
        this.listener = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
