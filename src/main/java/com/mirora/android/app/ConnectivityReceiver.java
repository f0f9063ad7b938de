package com.mirora.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mirora.util.DialogUtil;

/**
 * Network change on this screen: when no network is left connected, the network toast is shown
 * (while the screen is not finishing).
 */
final class ConnectivityReceiver extends BroadcastReceiver {

    final TKActivity activity;

    ConnectivityReceiver(TKActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (DialogUtil.checkNetworkState(context) == DialogUtil.NETWORK_NONE && !activity.isFinishing()) {
            Toast.makeText(activity.activityContext, activity.getString(2131296548), Toast.LENGTH_LONG).show();
        }
    }
}
