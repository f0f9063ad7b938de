/*
 * Reacts to connectivity broadcasts that report a connection, at most once per five minutes as
 * measured from a stored timestamp. Each accepted change starts a background report. It also
 * re-arms the radar pull alarm if the pull service is waiting for network. When the network is
 * usable and pushes are enabled, it tries an app push notification. A broadcast with no
 * connectivity, or an unusable network, is passed to AppService instead.
 */
package com.mirora.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.collect.CollectConfig;
import com.mirora.AppConfig;
import com.mirora.service.PullService;
import com.mirora.service.download.AppService;

import java.util.Calendar;

public class ConnectivityChangeReceiver extends BroadcastReceiver
{

    public ConnectivityChangeReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean flag = intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION);
        if (flag)
        {
            flag = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!flag)
            {
                // Stored as milliseconds text; the default 0 lets the first change pass.
                long lastChangeTime = Long.parseLong(AppConfig.getPref(context, "prefs_last_net_change_time", "0"));
                long now = System.currentTimeMillis();
                long elapsed = now - lastChangeTime;
                // react at most once every five minutes
                if (elapsed <= 0L || elapsed >= 300000L)
                {
                    // The time is stamped before any work starts, so a second broadcast soon after
                    // is skipped.
                    AppConfig.setPref(context, "prefs_last_net_change_time", String.valueOf(now));
                    (new Thread(new NetworkChangeTask(this, context))).start();
                    if (PullService.STATE_WAITING_NETWORK.equals(PullService.getState(context)))
                    {
                        Calendar alarmTime = Calendar.getInstance();
                        alarmTime.setTimeInMillis(System.currentTimeMillis());
                        alarmTime = AlarmScheduler.addMinutes(alarmTime, AppConfig.netChangeAlarmMinutes);
                        AlarmScheduler.scheduleAlarm(context, alarmTime, PullService.radarPullAlarm);
                    }
                    if (com.weibo.sdk.android.util.Utility.isNetworkAvailable(context))
                    {
                        if (CollectConfig.pushEnabled)
                        {
                            int result = AppPushNotifier.tryPushAppNotification(context);
                            // Every nonzero code from the notifier, including 2 for too soon, is
                            // handed to AppService.
                            if (result != 0)
                            {
                                AppService.onPushResult(context, result);
                            }
                        }
                    } else
                    {
                        AppService.onNetworkUnavailable(context);
                    }
                }
            } else
            {
                // Broadcasts flagged as having no connectivity bypass the five-minute throttle.
                AppService.onNetworkUnavailable(context);
            }
        }
    }
}
