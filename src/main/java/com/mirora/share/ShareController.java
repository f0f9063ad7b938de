package com.mirora.share;

/**
 * Runs the Sina Weibo sign-in for a ShareHelper and reports it to the callback.
 */
public class ShareController {

    final ShareHelper helper;
    final ShareCallback callback;

    public ShareController(ShareHelper helper, ShareCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    /** Stand-in sign-in: the account is granted at once. */
    final void authorize(String key) {
        ShareAccount.grant(helper.activity, key);
        callback.onShareDone();
    }
}
