package com.mirora.ui.poi;

import com.mirora.widget.SpringbackListView;

/**
 * Pull (newer comments) and footer (older comments) of the hot tab's list.
 */
final class HotScrollListener implements SpringbackListView.OnRefreshListener {

    final CommentListActivity activity;

    HotScrollListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh(boolean isHeader) {
        activity.loadComments(false, isHeader);
    }
}
