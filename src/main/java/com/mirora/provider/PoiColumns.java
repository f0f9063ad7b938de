/*
 * Content URIs for point-of-interest rows and for a separate count path, under the same provider
 * authority.
 */
package com.mirora.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract interface PoiColumns
  extends BaseColumns
{
  public static final Uri CONTENT_URI = Uri.parse("content://com.elephantmap.provider.Mirora/poi");
  public static final Uri COUNT_URI = Uri.parse("content://com.elephantmap.provider.Mirora/poi_count");
}
