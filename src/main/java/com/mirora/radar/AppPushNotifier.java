/*
 * Decides whether to show a notification for the first stored downloaded app, and shows it when
 * every check passes. The checks are: feature 7 is enabled; a stored app file exists and parses as
 * a package archive; more time has passed since the last push than the current interval; and the
 * local hour is from 9 to 20. Each push that is shown doubles the interval count kept in
 * preferences, up to 28. The integer result tells the caller what happened, with 0 meaning shown.
 */
package com.mirora.radar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.common.core.exception.RequestException;
import com.mirora.AppConfig;
import com.mirora.model.AppInfo;
import com.mirora.provider.AppDbHelper;
import com.mirora.provider.AppRecord;
import com.mirora.service.download.AppService;
import com.mirora.service.download.ShowAppReceiver;
import com.mirora.stats.StatManager;
import com.mirora.util.DialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class AppPushNotifier
{
  /**
   * Set on every enabled call before it is used, and read only inside tryPushAppNotification.
   */
  private static StatManager statsLogger;
  
  // length of one push interval unit in seconds: a minute in debug mode, a day otherwise
  public static int getPushInterval()
  {
    if (AppConfig.debugMode) {
      return 60;
    }
    return 86400;
  }
  
  // returns 0 when a notification was shown, otherwise a reason code
  public static int tryPushAppNotification(Context context)
  {
    int result;
    if (!AppConfig.isFeatureEnabled((byte) 7))
    {
      // 40003 means the feature is off; no preference or database is touched.
      result = 40003;
    }
    else
    {
      statsLogger = StatManager.getInstance(context);
      String lastNotify = AppConfig.getPref(context, "prefs_app_push_notify", "");
      int lastNotifyTime = (int) (System.currentTimeMillis() / 1000L);
      // The last push time is kept in seconds as text. The first call seeds it with now, so the
      // first push waits at least one full interval.
      if (!TextUtils.isEmpty(lastNotify)) {
        lastNotifyTime = Integer.parseInt(lastNotify);
      } else {
        AppConfig.setPref(context, "prefs_app_push_notify", String.valueOf(lastNotifyTime));
      }
      // The interval is the stored count times the unit, e.g. the default 7 × 86400 = 604800
      // seconds. It is then capped at 14 units, so a stored 28 still waits only 14 days outside
      // debug mode.
      int interval = Integer.parseInt(AppConfig.getPref(context, "prefs_app_push_t", "7")) * getPushInterval();
      int maxInterval = interval > getPushInterval() * 14 ? getPushInterval() * 14 : interval;
      long currentTimeMillis = System.currentTimeMillis();
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(currentTimeMillis);
      int now = (int) (currentTimeMillis / 1000L);
      List list = new ArrayList<>();
      // 40001 remains the result if a RequestException escapes the query or the update.
      result = 40001;
      try
      {
        try
        {
          AppDbHelper helper = AppDbHelper.getInstance(context);
          // Result 1 covers no stored app, a missing file, or a file that does not parse as a
          // package archive.
          if (helper.queryApps(list, 0, 0) == 0)
          {
            result = 1;
          }
          else
          {
            // Only the first row that queryApps fills in is considered.
            AppRecord record = (AppRecord) list.get(0);
            File file = new File(AppService.getDownloadDir() + record.fileName);
            if (!file.exists())
            {
              result = 1;
            }
            else if (context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 1) == null)
            {
              result = 1;
            }
            else
            {
              int hour = calendar.get(Calendar.HOUR_OF_DAY);
              // The wait must be strictly longer than the interval, and the hour window matches
              // the 9 to 20 range used by randomizeNextDay.
              if (now - lastNotifyTime > maxInterval && hour >= 9 && hour <= 20)
              {
                // double the waiting time for the next push, up to 28 units
                AppConfig.setPref(context, "prefs_app_push_t",
                    String.valueOf(Math.min(Integer.parseInt(AppConfig.getPref(context, "prefs_app_push_t", "7")) * 2, 28)));
                AppInfo app = record.app;
                Intent intent = new Intent(context, ShowAppReceiver.class);
                intent.setData(Uri.fromFile(file));
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new Notification();
                notification.icon = 2130838204;
                notification.tickerText = app.getDescription();
                notification.when = System.currentTimeMillis();
                // Tapping the notification dismisses it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                RemoteViews views = new RemoteViews(context.getPackageName(), 2130903123);
                // The fixed id makes each push replace the previous one; cancel removes the old
                // one first.
                int notificationId = "AppPush".hashCode();
                views.setTextViewText(2131099751, app.getTitle());
                views.setTextViewText(2131100128, app.getDescription());
                File iconFile = new File(AppService.getDownloadDir(), app.getIconName());
                // The downloaded icon file is preferred, and the archive's own icon is used when
                // that file is absent.
                if (iconFile.exists()) {
                  views.setImageViewBitmap(2131099885, BitmapFactory.decodeFile(iconFile.getAbsolutePath()));
                } else {
                  views.setImageViewBitmap(2131099885,
                      ((BitmapDrawable) DialogUtil.getApkIcon(context, file.getAbsolutePath())).getBitmap());
                }
                notification.contentView = views;
                notification.contentIntent = PendingIntent.getBroadcast(context, notificationId, intent, 0);
                manager.cancel(notificationId);
                manager.notify(notificationId, notification);
                statsLogger.logEvent("FIBK");
                // This push is recorded in seconds in preferences and in milliseconds on the
                // record, which updateApp stores.
                AppConfig.setPref(context, "prefs_app_push_notify", String.valueOf(now));
                record.lastPushTime = System.currentTimeMillis();
                helper.updateApp(record);
                result = 0;
              }
              else
              {
                // A last time in the future, e.g. after the clock moved back, is reset to now, so
                // the wait restarts instead of lasting until the clock catches up.
                if (now - lastNotifyTime < 0) {
                  AppConfig.setPref(context, "prefs_app_push_notify", String.valueOf(now));
                }
                // 2 means it is too soon or outside the hour window.
                result = 2;
              }
            }
          }
        }
        catch (RequestException requestException)
        {
          // result stays 40001
        }
      }
      catch (IOException ioException)
      {
        // 40002 reports an IOException from any step inside the outer try.
        result = 40002;
      }
    }
    return result;
  }
}
