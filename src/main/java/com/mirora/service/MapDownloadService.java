package com.mirora.service;

import com.mirora.android.app.TKService;

/**
 * Background map-data download. The first commit only stops it (TKActivity.stopBackgroundServices).
 */
public class MapDownloadService extends TKService {
}
