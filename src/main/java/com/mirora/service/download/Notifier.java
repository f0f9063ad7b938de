package com.mirora.service.download;

import android.content.Context;

import java.io.File;

public interface Notifier {

    public void showInstallNotification(Context context, File file, String url, String fileName);
}
