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
            String silentDuration = AppConfig.getString(context, "prefs_app_push_t", "7");
            int silentDurationInt = Integer.parseInt(silentDuration);
            silentDurationInt = Math.max(silentDurationInt / 4, 2);
            silentDuration = String.valueOf(silentDurationInt);

            AppConfig.setString(context, "prefs_app_push_t", silentDuration);
            StatManager statManager = StatManager.getInstance(context);
            statManager.log("FIBL");

            // hand the package to the installer
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setAction(Intent.ACTION_VIEW);
            installIntent.setDataAndType(intent.getData(),
                    "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
        }
    }
}
