// Stand-in for the iflytek speech SDK's recognizer callback (the SDK is not available here).
package com.iflytek.cloud.ui;

public interface RecognizerDialogListener {

    /** The recognised text. */
    void onResult(String text);
}
