/*
 * Content URI for transit plan rows in the provider, with BaseColumns ids.
 */
package com.mirora.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract interface TransitPlanColumns
  extends BaseColumns
{
  public static final Uri CONTENT_URI = Uri.parse("content://com.elephantmap.provider.Mirora/transitplan");
}
