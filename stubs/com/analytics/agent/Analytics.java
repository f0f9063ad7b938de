// Stand-in for the analytics agent SDK (not available here): same static calls, records nothing.
package com.analytics.agent;

import android.content.Context;

public final class Analytics {

    private Analytics() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String event) {
    }
}
