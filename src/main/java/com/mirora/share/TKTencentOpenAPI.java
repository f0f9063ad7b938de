package com.mirora.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirora.android.app.TKActivity;

/**
 * QZone sign-in and sharing (stand-in for the Tencent open API). The sign-in answers with the
 * "com.tencent.auth.BROWSER" broadcast that the activity's AuthReceiver takes.
 */
public final class TKTencentOpenAPI {

    private TKTencentOpenAPI() {
    }

    /** The stand-in has no app id to register. */
    public static void register(TKActivity activity) {
    }

    /** Stand-in sign-in: answers at once with the sign-in broadcast. */
    public static void auth(Activity activity) {
        Intent intent = new Intent("com.tencent.auth.BROWSER");
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    public static void logout(Activity activity) {
        ShareAccountStore.setAccount(activity, ShareHelper.TENCENT, null);
    }

    /**
     * Posts the text to QZone (the server stand-in) on a worker thread; showResult toasts the
     * result, finish closes the activity once the share is accepted.
     */
    public static void share(final Activity activity, final String content, final boolean showResult, final boolean finish) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.post(activity, ShareHelper.TENCENT, content, null, showResult, finish);
            }
        }).start();
    }

    /**
     * Takes the sign-in answer: the account is stored and the callback told.
     */
    public static class AuthReceiver extends BroadcastReceiver {

        final TKActivity activity;
        final ShareCallback callback;

        public AuthReceiver(TKActivity activity, ShareCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ShareAccount.grant(activity, ShareHelper.TENCENT);
            callback.onShareDone();
        }
    }
}
