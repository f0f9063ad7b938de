package com.mirora.share;

/**
 * Posts the activity's text and picture to Weibo (the server stand-in); the activity shows the
 * result and closes once the post is accepted.
 */
final class WeiboSendThread extends Thread {

    final WeiboSendActivity activity;

    WeiboSendThread(WeiboSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ShareHelper.post(activity, ShareHelper.SINA, activity.shareContent, activity.imagePath, true, true);
    }
}
