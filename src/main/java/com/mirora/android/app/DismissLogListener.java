/*
 * Logs the stats event "ZBZE" through the activity's StatManager each time the attached dialog is
 * dismissed.
 */
package com.mirora.android.app;

import android.content.DialogInterface;

final class DismissLogListener implements DialogInterface.OnDismissListener {

    final TKActivity activity;

    DismissLogListener(TKActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.statsCollector.log("ZBZE");
    }
}
