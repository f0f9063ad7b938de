/*
 * Stores the speech login result in the static TKActivity.speechLoggedIn: true when onCompleted
 * gets no error, false otherwise, and ignores data and event callbacks. Because the flag is
 * static, one success stops startSpeechLogin from retrying in every activity.
 */
package com.mirora.android.app;

import android.os.Bundle;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;

final class SpeechLoginListener implements SpeechListener {

    final LoginRunnable loginRunnable;

    SpeechLoginListener(LoginRunnable loginRunnable) {
        this.loginRunnable = loginRunnable;
    }
    
    @Override
    public final void onData(byte[] data) {
    }

    @Override
    public final void onCompleted(SpeechError error) {
        if (error != null) {
            TKActivity.speechLoggedIn = false;
        } else {
            TKActivity.speechLoggedIn = true;
        }
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }
}
