package com.mirora.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on a panel's body from falling through to the map underneath.
 */
final class BasePanelTouchEventListener implements View.OnTouchListener {

    final BasePanel panel;

    BasePanelTouchEventListener(BasePanel panel) {
        this.panel = panel;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
