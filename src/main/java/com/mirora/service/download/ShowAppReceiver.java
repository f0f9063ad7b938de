package com.mirora.service.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirora.AppConfig;
import com.mirora.stats.StatManager;

public class ShowAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getData() != null) {
            // a quarter of the stored value, but at least 2
            String siltentDuration = AppConfig.getString(context, "prefs_app_push_t", "7");
            int siltentDurationInt = Integer.parseInt(siltentDuration);
            siltentDurationInt = Math.max(siltentDurationInt / 4, 2);
            siltentDuration = String.valueOf(siltentDurationInt);

            AppConfig.setString(context, "prefs_app_push_t", siltentDuration);
            StatManager statManager = StatManager.getInstance(context);
            statManager.log("FIBL");

            // hand the package to the installer
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setAction(Intent.ACTION_VIEW);
            intent2.setDataAndType(intent.getData(),
                    "application/vnd.android.package-archive");
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        }
    }
}
