package com.mirora.service.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.mirora.R;

import java.io.File;

public final class ApkInstallNotifier implements Notifier {

    private static ApkInstallNotifier instance = null;

    public static ApkInstallNotifier getInstance() {
        if (instance == null) {
            instance = new ApkInstallNotifier();
        }
        return instance;
    }

    @Override
    final public void showInstallNotification(Context context, File file, String url, String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        // to install the app
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher_notification;
        notification.tickerText = fileName;

        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        RemoteViews contentView;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            contentView = new RemoteViews(context.getPackageName(), R.layout.mini_download_notification_layout);
        } else {
            contentView = new RemoteViews(context.getPackageName(), R.layout.mini_download_notification_layout_app);
            contentView.setTextViewText(R.id.download_title, context.getString(R.string.down_success));
            
        }
        
        int notifyId = fileName.hashCode();
        
        contentView.setTextViewText(R.id.filename, fileName);
        contentView.setTextViewText(R.id.status, context.getString(R.string.download_complete_install));

        contentView.setProgressBar(R.id.downloading_progressbar, 100, 100, false);
        
        notification.contentView = contentView;
        notification.contentIntent = PendingIntent.getActivity(context, notifyId, intent, 0);

        notificationManager.cancel(url.hashCode());
        notificationManager.cancel(notifyId);
        notificationManager.notify(notifyId, notification);
    }
}
