/*
 * Content URI for bus line rows in the provider, with BaseColumns ids.
 */
package com.mirora.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract interface BuslineColumns
  extends BaseColumns
{
  public static final Uri CONTENT_URI = Uri.parse("content://com.elephantmap.provider.Mirora/busline");
}
