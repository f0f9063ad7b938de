package com.mirora.service.download;

import android.app.Notification;
import android.widget.RemoteViews;

/**
 * 通知栏的显示信息
 */
public final class NotificationInfo {
    String title;
    String text;
    RemoteViews contentView;
    Notification notification;
    int notifyId = 0;
    boolean finished = false;
    long timestamp = 0;

    NotificationInfo(String title, String text, RemoteViews contentView, Notification notification, int notifyId) {
        this.title = title;
        this.text = text;
        this.contentView = contentView;
        this.notification = notification;
        this.notifyId = notifyId;
    }
}
