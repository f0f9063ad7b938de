package com.mirora.service;

import com.mirora.android.app.TKService;

/**
 * Background map-data download. Only stopped, by TKActivity.stopBackgroundServices.
 */
public class MapDownloadService extends TKService {
}
