/*
 * Stores a null Sina account in ShareAccountStore on its own thread once started, keeping that
 * work off the UI thread.
 */
package com.mirora.share;

/**
 * Signs the Sina Weibo account out.
 */
final class WeiboLogoutThread extends Thread {

    final WeiboSendActivity activity;

    WeiboLogoutThread(WeiboSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ShareAccountStore.setAccount(activity, ShareHelper.SINA, null);
    }
}
