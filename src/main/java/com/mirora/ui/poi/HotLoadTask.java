package com.mirora.ui.poi;

/**
 * Loads the next (older) page of the hot tab.
 */
final class HotLoadTask implements Runnable {

    final CommentListActivity activity;

    HotLoadTask(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadComments(false, false);
    }
}
