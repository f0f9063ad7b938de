package com.mirora.ui.poi;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback of the comment button: dimmed while touched. The touch is not consumed.
 */
final class LikeButtonTouchListener implements View.OnTouchListener {

    final CommentListActivity activity;

    LikeButtonTouchListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.6f);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            v.setAlpha(1f);
        }
        return false;
    }
}
