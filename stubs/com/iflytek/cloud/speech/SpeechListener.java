// Stand-in for the iflytek speech SDK's login listener (the SDK is not available here).
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {

    void onData(byte[] data);

    void onCompleted(SpeechError error);

    void onEvent(int eventType, Bundle params);
}
