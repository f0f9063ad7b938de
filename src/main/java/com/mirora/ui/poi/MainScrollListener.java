package com.mirora.ui.poi;

import com.mirora.widget.SpringbackListView;

/**
 * Pull (newer comments) and footer (older comments) of the main tab's list.
 */
final class MainScrollListener implements SpringbackListView.OnRefreshListener {

    final CommentListActivity activity;

    MainScrollListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh(boolean isHeader) {
        activity.loadComments(true, isHeader);
    }
}
