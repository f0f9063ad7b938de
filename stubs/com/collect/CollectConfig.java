// Stand-in for the outside data-collection SDK (com.collect), which is not part of this project:
// it only keeps the switches the app sets and whether it was initialized; it collects nothing.
package com.collect;

import android.content.Context;

public class CollectConfig {
    public static boolean pushEnabled;
    public static boolean networkCollectEnabled;
    public static boolean gpsCollectEnabled;
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void prepare(Context context) {
        initialized = true;
    }

    public static void release(Context context) {
        initialized = false;
    }
}
