/*
 * Mutable holder that pairs a key with app metadata, a numeric status, a stored file name and the
 * time of the last push.
 */
package com.mirora.provider;

import com.mirora.model.AppInfo;

public final class AppRecord
{
  public String key;
  public AppInfo app;
  public int status;
  public String fileName;
  public long lastPushTime;
  
  /**
   * A key-only record gets status 1 and no file or app, while a record with a file gets status 0;
   * both start with lastPushTime 0.
   */
  public AppRecord(String key)
  {
    this(key, 1, 0L, null, null);
  }
  
  public AppRecord(String key, String fileName, AppInfo app)
  {
    this(key, 0, 0L, fileName, app);
  }
  
  public AppRecord(String key, int status, long lastPushTime, String fileName, AppInfo app)
  {
    this.key = key;
    this.status = status;
    this.lastPushTime = lastPushTime;
    this.fileName = fileName;
    this.app = app;
  }
}
