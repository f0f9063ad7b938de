package com.mirora.ui.poi;

/**
 * Loads the next (older) page of the main tab.
 */
final class MainLoadTask implements Runnable {

    final CommentListActivity activity;

    MainLoadTask(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadComments(true, false);
    }
}
