// Stand-in for the iflytek speech SDK's user login (the SDK is not available here): there is no
// speech service to sign in to, so every login completes at once without an error.
package com.iflytek.cloud.speech;

import android.content.Context;

public class SpeechUser {

    private static final SpeechUser USER = new SpeechUser();

    public static SpeechUser getUser() {
        return USER;
    }

    public boolean login(Context context, String user, String password, String params, SpeechListener listener) {
        listener.onCompleted(null);
        return true;
    }
}
