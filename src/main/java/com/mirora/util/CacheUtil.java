package com.mirora.util;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;

/** The app's cache directory and the conversion of elapsed-realtime stamps to wall-clock time. */
public class CacheUtil {
    /** Makes sure the cache directory exists. */
    public static void prepare(Context context) {
        new File(context.getCacheDir(), "data").mkdirs();
    }

    /** Converts a SystemClock.elapsedRealtime() stamp to epoch milliseconds with the current clock. */
    public static long toAbsoluteTime(long relative) {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime() + relative;
    }
}
