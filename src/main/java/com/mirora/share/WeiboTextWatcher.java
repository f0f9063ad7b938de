/*
 * Watches the activity's text field and rewrites its countText after every edit; the other two
 * callbacks do nothing.
 */
package com.mirora.share;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows how many of the 140 characters are left (negative when over).
 */
final class WeiboTextWatcher implements TextWatcher {

    final WeiboSendActivity activity;

    WeiboTextWatcher(WeiboSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Counts the whole text, not just the edit: a 150-character text shows -10, and an empty
        // one shows 140.
        activity.countText.setText(String.valueOf(140 - s.length()));
    }
}
