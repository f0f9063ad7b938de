/*
 * Runnable started by the connectivity receiver that sends one report with the ad id, channel and
 * version, off the broadcast thread.
 */
package com.mirora.radar;

import android.content.Context;

import com.mirora.stat.AdConfig;
import com.mirora.stat.Reporter;
import com.mirora.stats.StatManager;

final class NetworkChangeTask
  implements Runnable
{

    final ConnectivityChangeReceiver receiver;
    final Context context;

    NetworkChangeTask(ConnectivityChangeReceiver receiver, Context context)
    {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void run()
    {
        Reporter.report(context, StatManager.getInstance(context), AdConfig.getAdId(context), AdConfig.getAdChannel(context), AdConfig.getAdVersion(context));
    }
}
