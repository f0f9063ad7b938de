package com.mirora.ui.poi;

import com.mirora.model.CommentData;

/**
 * Sends a like of one comment (runs on its own thread; the list already shows the like).
 */
final class LikeRequestTask implements Runnable {

    final CommentListActivity activity;
    final String commentId;

    LikeRequestTask(CommentListActivity activity, String commentId) {
        this.activity = activity;
        this.commentId = commentId;
    }

    @Override
    public final void run() {
        CommentData like = new CommentData(activity);
        like.addParameter("op", "l");
        like.addParameter("cid", commentId);
        like.query();
    }
}
