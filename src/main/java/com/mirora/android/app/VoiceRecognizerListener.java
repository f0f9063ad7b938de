package com.mirora.android.app;

import com.iflytek.cloud.ui.RecognizerDialogListener;

/**
 * Puts the recognised text into the EditText given to the latest startVoiceInput call.
 */
final class VoiceRecognizerListener implements RecognizerDialogListener {

    final TKActivity activity;

    VoiceRecognizerListener(TKActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(String text) {
        if (activity.speechInput != null) {
            activity.speechInput.setText(text);
            activity.speechInput.setSelection(activity.speechInput.length());
        }
    }
}
