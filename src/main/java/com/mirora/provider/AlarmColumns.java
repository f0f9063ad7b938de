/*
 * Content URI under which the provider exposes alarm rows, with the standard BaseColumns id
 * columns.
 */
package com.mirora.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract interface AlarmColumns
  extends BaseColumns
{
  public static final Uri CONTENT_URI = Uri.parse("content://com.elephantmap.provider.Mirora/alarm");
}
