package com.mirora.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.mirora.ui.BasePanel;

/**
 * Dismissal of a message dialog from showMessageDialog. With finish set it closes the source by
 * its own type, as the toast path does: hide the panel, finish the activity or dismiss the dialog.
 */
final class OnDismissListener implements DialogInterface.OnDismissListener {

    final boolean finish;
    final Object source;

    OnDismissListener(Activity activity, boolean finish, Object source) {
        this.finish = finish;
        this.source = source;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (!finish) {
            return;
        }
        if (source instanceof BasePanel) {
            ((BasePanel) source).onHide();
        } else if (source instanceof Activity) {
            ((Activity) source).finish();
        } else if (source instanceof Dialog) {
            ((Dialog) source).dismiss();
        }
    }
}
