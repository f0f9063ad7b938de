package com.mirora.service.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.mirora.AppConfig;
import com.mirora.model.AppInfo;
import com.mirora.model.AppList;
import com.mirora.model.DataQuery;
import com.mirora.model.ModelResponse;
import com.mirora.model.ResponseData;
import com.mirora.provider.AppDbHelper;
import com.mirora.provider.AppRecord;
import com.mirora.stats.StatManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a promoted app (its APK and icon) ahead of the push that offers it: runs
 * ApkDownloadTask as its ServiceTask (through TaskRunnable) on its own thread and stops when that
 * is done.
 */
public class AppService extends Service {

    public static AppDbHelper appDbHelper;

    public static StatManager statManager;

    /** Set when the service is stopped; the download thread then gives up. */
    volatile boolean stopRequested;

    private Thread downloadThread;

    /** Where the APKs and icons go (ends with a separator); needs mounted external storage. */
    public static String getDownloadDir() throws IOException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("external storage not mounted");
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/tigermap/apps/";
    }

    /** A push found no usable package (reason 1): download one. */
    public static void onPushResult(Context context, int reason) {
        if (reason == 1) {
            context.startService(new Intent(context, AppService.class));
        }
    }

    public static void onNetworkUnavailable(Context context) {
        context.stopService(new Intent(context, AppService.class));
    }

    static void initDownload(AppService service, Context context) throws IOException {
        File dir = new File(getDownloadDir());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }

    /** Removes partial files an interrupted download left. */
    static void clearStaleTasks() throws IOException {
        File[] files = new File(getDownloadDir()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".tmp")) {
                files[i].delete();
            }
        }
    }

    /** The wait for the first push starts with the first download. */
    static void checkPushTime(Context context) {
        if (AppConfig.getPref(context, "prefs_app_push_notify", "").length() == 0) {
            AppConfig.setPref(context, "prefs_app_push_notify", String.valueOf(System.currentTimeMillis() / 1000L));
        }
    }

    /** The promoted apps from the server (dty 40); null when there are none or no answer. */
    static AppList loadAppList(Context context) {
        DataQuery query = new DataQuery(context);
        query.addParameter("dty", "40");
        query.query();
        ModelResponse response = query.getResponse();
        if (response instanceof AppList && response.getCode() == 200 && !((AppList) response).getAppList().isEmpty()) {
            return (AppList) response;
        }
        return null;
    }

    /** The first app not downloaded yet. */
    static AppInfo pickAppInfo(List<AppInfo> apps) {
        List<AppRecord> stored = new ArrayList<AppRecord>();
        appDbHelper.queryApps(stored, 0, 0);
        for (AppInfo app : apps) {
            boolean known = app.getKey() == null;
            for (AppRecord record : stored) {
                known |= app.getKey().equals(record.key);
            }
            if (!known) {
                return app;
            }
        }
        return null;
    }

    /**
     * Fetches url (a path is taken on the server) into the download dir under its last path
     * segment; null on any failure or when the service stops, so the caller retries.
     */
    static File downloadFile(AppService service, String url) {
        HttpURLConnection conn = null;
        try {
            File file = new File(getDownloadDir(), url.substring(url.lastIndexOf('/') + 1));
            File part = new File(file.getPath() + ".tmp");
            conn = (HttpURLConnection) new URL(url.startsWith("/") ? ResponseData.serverAddress + url : url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0 && !service.stopRequested) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (service.stopRequested || !part.renameTo(file)) {
                part.delete();
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (downloadThread == null || !downloadThread.isAlive()) {
            downloadThread = new Thread(new TaskRunnable(this, new ApkDownloadTask(this)));
            downloadThread.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopRequested = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
