/*
 * Logs in to the speech SDK's SpeechUser with "appid=" plus TKActivity.appId on whichever thread
 * runs it, and reports the outcome to a SpeechLoginListener.
 */
package com.mirora.android.app;

import com.iflytek.cloud.speech.SpeechUser;

final class LoginRunnable implements Runnable {

    final TKActivity activity;

    LoginRunnable(TKActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        SpeechUser.getUser().login(activity.activityContext, null, null, "appid="+TKActivity.appId, new SpeechLoginListener(this));
    }
}
