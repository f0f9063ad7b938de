/*
 * Logs a fixed action code through the fragment's stat manager each time the endpoint-choice
 * dialog it is attached to closes, whether by a pick or any other way.
 */
package com.mirora.ui.traffic;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final TrafficQueryFragment fragment;
    DialogDismissListener(TrafficQueryFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.statManager.logAction("BFZE");
    }
}
