/*
 * Keeps a static reference to itself, set in the constructor, for getInstance. onCreate
 * initializes stats, config and labels, and sets the three CollectConfig flags from ensureDataFile
 * on external storage. It then registers a receiver for the per-minute time tick, giving it an
 * intent for LogService. onTerminate stops the stats manager and releases the map engine.
 */
package com.mirora.android.app;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.collect.CollectConfig;
import com.mirora.AppConfig;
import com.mirora.map.MapEngine;
import com.mirora.map.label.SingleRectLabel;
import com.mirora.security.KeyStore;
import com.mirora.service.LogService;
import com.mirora.stats.StatManager;
import com.mirora.util.DialogUtil;

import java.io.File;

public class TKApplication extends Application {
    
    /**
     * Assigned in the constructor, so it stays null until Android constructs the application.
     */
    private static TKApplication instance;

    
    public TKApplication() {
        instance = this;
    }

    public static TKApplication getInstance() {
        return instance;
    }
    
    int retryCount = 0;

    // Checks the package name stored in the data file, rewriting the file when it does not match
    private boolean ensureDataFile(String name) {
        // rootPath stays null when external storage is not mounted or the "tigermap" directory
        // cannot be created. Nothing is then read or written, and the method returns true.
        String rootPath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tigermap/";
            
            File rootDir = new File(rootPath);
            if (!rootDir.exists() && !rootDir.mkdirs()) {
                rootPath = null;
            }
        }
        if (rootPath != null) {
            byte[] buffer = null;
            String packageName = null;
            rootPath += name;
            packageName = getPackageName();
            File file = new File(rootPath);
            boolean b = false;
            if(file.exists()) {
                // The file bytes go through KeyStore.load and are then read as a package name.
                // They match only if the package manager knows that package and it equals this
                // app's package.
                try {
                    PackageManager packageManager = getPackageManager();
                    buffer = DialogUtil.readFile(file);
                    if(buffer.length > 0) {
                        KeyStore keyStore = KeyStore.getInstance();
                        keyStore.load(buffer);
                        
                        String userId = new String(buffer);
                        // An unknown package makes getPackageInfo throw NameNotFoundException. The
                        // empty catch swallows it, leaving b false so the file is rewritten.
                        if(packageManager.getPackageInfo(userId, PackageManager.GET_UNINSTALLED_PACKAGES) != null) {
                            if(packageName.equals(userId)) {
                                b = true;
                            }
                        }
                    }
                } catch (Exception e) {}
            }
            
            // A missing, empty, unreadable or mismatching file is replaced by this app's package
            // name bytes after KeyStore.save.
            if(!b){
                buffer = packageName.getBytes();
                KeyStore keyStore = KeyStore.getInstance();
                keyStore.save(buffer);
                DialogUtil.writeFile(rootPath, buffer, true);
            } else {
                return true;
            }
        }
        return true;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        StatManager.getInstance(this); 
        AppConfig.initialize(this);
                
        SingleRectLabel.init(this);
        
        // Each flag gets ensureDataFile's result, which is true on every path shown, so these
        // calls matter mainly for their file checks and writes.
        CollectConfig.pushEnabled = ensureDataFile("apppush.dat");
        CollectConfig.networkCollectEnabled = ensureDataFile("collectnetwork.dat");
        CollectConfig.gpsCollectEnabled = ensureDataFile("collectgps.dat");
        
        Intent intent = new Intent(this, LogService.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // Time-tick broadcasts reach only receivers registered at runtime, which is why this one
        // is registered here rather than declared statically.
        registerReceiver(new TimeTickReceiver(this, intent), filter);
    }
    
    @Override
    public void onTerminate() {
        StatManager.getInstance(this).stop();
        MapEngine.getInstance().release();
        
        super.onTerminate();
    }
}
