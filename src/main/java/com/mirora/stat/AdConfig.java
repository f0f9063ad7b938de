package com.mirora.stat;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mirora.AppConfig;

import java.util.UUID;

/**
 * The identifiers sent with stats: an install id made on first use, the installer the app came
 * from (its channel) and the app version.
 */
public final class AdConfig {

    public static String getAdId(Context context) {
        String id = AppConfig.getPref(context, "prefs_ad_id", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            AppConfig.setPref(context, "prefs_ad_id", id);
        }
        return id;
    }

    public static String getAdChannel(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public static String getAdVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
