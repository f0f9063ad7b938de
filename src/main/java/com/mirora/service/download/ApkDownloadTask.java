package com.mirora.service.download;

import android.content.Context;
import android.text.TextUtils;

import com.common.core.exception.RequestException;
import com.mirora.AppConfig;
import com.mirora.stats.StatManager;
import com.mirora.model.AppList;
import com.mirora.model.AppInfo;
import com.mirora.model.ServiceTask;
import com.mirora.provider.AppDbHelper;
import com.mirora.provider.AppRecord;
import com.mirora.util.DialogUtil;

import java.io.File;
import java.io.IOException;

final class ApkDownloadTask implements ServiceTask {
    final AppService service;
    
    ApkDownloadTask(AppService service) {
        this.service = service;
    }
    
    @Override
    public final void execute() {
        Context context = service.getApplicationContext();
        if (AppService.appDbHelper == null) {
            AppService.appDbHelper = AppDbHelper.getInstance(context);
        }
        AppService.statManager = StatManager.getInstance(context);
        
        AppInfo appInfo = null;
        try {
            AppService.initDownload(service, context);
            AppService.clearStaleTasks();
            AppService.checkPushTime(context);
            AppList appList = AppService.loadAppList(context);
            if (appList == null) {
                AppService.statManager.log("FIBB");
                service.stopSelf();
                return;
            }
            String pushTime = appList.getPushTime();
            if (!TextUtils.isEmpty(pushTime)) {
                AppConfig.setString(context, "prefs_app_push_t", pushTime);
            }
            appInfo = AppService.pickAppInfo(appList.getAppList());
        } catch (IOException e) {
            // handled below as no suitable app
        } catch (RequestException e) {
            // handled below as no suitable app
        }
        if (appInfo == null) {
            AppService.statManager.log("FIBA");
            service.stopSelf();
            return;
        }
        
        String url = appInfo.getUrl();
        String url2 = appInfo.getSecondUrl();
        if (url == null || url2 == null) {
            AppService.statManager.log("FIBE", appInfo.getKey());
            service.stopSelf();
            return;
        }
        
        // retry every 6 seconds until downloaded or the service is stopped
        File file;
        do {
            file = AppService.downloadFile(service, url);
            if (service.stopRequested) {
                break;
            }
            try {
                 Thread.sleep(6000L);
                 } catch (InterruptedException e) {
                 e.printStackTrace();
            }
        } while(file == null && !service.stopRequested);
        
        File file2;
        do {
            file2 = AppService.downloadFile(service, url2);
            if (service.stopRequested) {
                break;
            }
            try {
                 Thread.sleep(6000L);
                 } catch (InterruptedException e) {
                 e.printStackTrace();
            }
        } while(file2 == null && !service.stopRequested);
        
        if (file == null || file2 == null || service.stopRequested) {
            AppService.statManager.log("FIBC", appInfo.getKey());
            service.stopSelf();
            return;
        }
        
        try {
            String md5 = DialogUtil.getFileMd5(file.getAbsolutePath());
            // 校验值不同，删除两个文件
            if (!TextUtils.isEmpty(appInfo.getMd5()) && !TextUtils.equals(md5, appInfo.getMd5())) {
                file.delete();
                file2.delete();
                AppService.statManager.log("FIBD", appInfo.getKey());
                service.stopSelf();
                return;
            }
            
            AppRecord appRecord = new AppRecord(appInfo.getKey(), file.getName(), appInfo);
            AppService.appDbHelper.insert(appRecord);
            AppService.statManager.log("FIBF", appInfo.getKey());
        } catch (IOException e) {
            // the service is stopped below
        } catch (RequestException e) {
            // the service is stopped below
        }
        service.stopSelf();
    }
}
