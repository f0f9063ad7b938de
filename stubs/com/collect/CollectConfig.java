// Stand-in for the outside data-collection SDK (com.collect), which is not part of this project:
// it only keeps the switches the app sets; it collects nothing.
package com.collect;

import android.content.Context;

public class CollectConfig {
    public static boolean pushEnabled;
    public static boolean networkCollectEnabled;
    public static boolean gpsCollectEnabled;

    public static void initialize(Context context) {
    }

    public static void prepare(Context context) {
    }

    public static void release(Context context) {
    }
}
