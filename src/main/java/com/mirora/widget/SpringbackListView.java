package com.mirora.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirora.R;

/**
 * A list that loads more at both ends: pulling down at the top asks for newer items (header),
 * scrolling to the end asks for older ones (footer), the latter only while footer springback is
 * on (more pages exist). One request at a time: loading lasts until onRefreshComplete,
 * onFooterLoadFailed or stopLoading.
 */
public class SpringbackListView extends ListView implements AbsListView.OnScrollListener {

    /** isHeader true: load newer items; false: load older items. */
    public interface OnRefreshListener {
        void onRefresh(boolean isHeader);
    }

    /** Header states for changeHeaderViewByState. */
    public static final int PULL = 0, RELEASE = 1, LOADING = 2, DONE = 3;

    private static final int PULL_DISTANCE = 80;

    private final TextView headerView;
    private OnRefreshListener refreshListener;
    private boolean footerSpringback;
    private boolean loading;
    private float downY = -1;

    public SpringbackListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new TextView(context);
        headerView.setPadding(0, 10, 0, 10);
        addHeaderView(headerView, null, false);
        setOnScrollListener(this);
        resetHeaderView();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setFooterSpringback(boolean enabled) {
        footerSpringback = enabled;
    }

    public boolean isFooterSpringback() {
        return footerSpringback;
    }

    /** Shows the header for a state; LOADING marks a request in flight, DONE ends it. */
    public void changeHeaderViewByState(boolean isHeader, int state) {
        loading = state == LOADING;
        if (state == DONE || (state == LOADING && !isHeader)) {
            resetHeaderView();
            return;
        }
        headerView.setText(state == PULL ? R.string.pull_to_refresh
                : state == RELEASE ? R.string.release_to_refresh : R.string.refresh_loading);
        headerView.setVisibility(View.VISIBLE);
    }

    public void onRefreshComplete(boolean isHeader) {
        loading = false;
        if (isHeader) {
            resetHeaderView();
        }
    }

    public void resetHeaderView() {
        headerView.setVisibility(View.GONE);
        downY = -1;
    }

    public void onFooterLoadFailed() {
        loading = false;
    }

    public void stopLoading() {
        loading = false;
        resetHeaderView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = getFirstVisiblePosition() == 0 && !loading ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (downY >= 0 && event.getY() > downY) {
                changeHeaderViewByState(true, event.getY() - downY > PULL_DISTANCE ? RELEASE : PULL);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            boolean pulled = downY >= 0 && event.getY() - downY > PULL_DISTANCE;
            resetHeaderView();
            if (pulled && refreshListener != null) {
                changeHeaderViewByState(true, LOADING);
                refreshListener.onRefresh(true);
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        if (footerSpringback && !loading && refreshListener != null && visibleCount > 0
                && firstVisible + visibleCount >= totalCount) {
            loading = true;
            refreshListener.onRefresh(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
