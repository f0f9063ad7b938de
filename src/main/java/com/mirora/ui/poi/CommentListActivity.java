/*
 * Shows the comments of one map point in two switchable lists, a main list and a hot list, each
 * with its own comment list, adapter, cached query and pair of in-flight flags. The point is
 * handed over through a static field before the screen starts, and onCreate opens the main tab,
 * which either replays the query cached on the point or sends a new one. Pulls at the top or
 * bottom of a list go through loadComments, which sends a query carrying a time and a direction.
 * handleQueryResult then either merges that page into the list or replaces the list with a first
 * result, sorts it and may schedule the next page. Tapping a like control marks the comment,
 * starts a background request and bumps the shown count.
 */
package com.mirora.ui.poi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirora.AppConfig;
import com.mirora.android.app.TKActivity;
import com.mirora.android.task.QueryTask;
import com.mirora.model.Comment;
import com.mirora.model.CommentData;
import com.mirora.model.CommentPage;
import com.mirora.model.DataQuery;
import com.mirora.model.MapItem;
import com.mirora.model.ModelResponse;
import com.mirora.model.PoiCommentResponse;
import com.mirora.ui.BaseActivity;
import com.mirora.widget.OnSpringbackListener;
import com.mirora.widget.RetryView;
import com.mirora.widget.SpringbackListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentListActivity extends BaseActivity implements View.OnClickListener, OnSpringbackListener {
    
    /**
     * Handoff slot for the point to show: set through setPoi before the screen starts, read once
     * in onCreate and cleared in finish so a later instance cannot pick up a stale point.
     */
    private static MapItem sharedPoi = null;
    
    /**
     * Must be called before the activity is created; if the slot is still null in onCreate the
     * screen closes itself.
     */
    public static void setPoi(MapItem poi) {
        sharedPoi = poi;
    }
    
    /**
     * The point this instance shows, kept after the static slot is cleared.
     */
    MapItem poi = null;
    
    SpringbackListView mainList = null;
    /**
     * Rendered by mainAdapter and changed in place by handleQueryResult, so the adapter only shows
     * changes after notifyDataSetChanged; items are cast to Comment when read.
     */
    List mainComments = new ArrayList();
    private CommentAdapter mainAdapter;
    /**
     * Set only when a first result holds at least one comment; while it is null, loadComments
     * sends a fresh first query instead of paging.
     */
    private DataQuery mainQuery;
    /**
     * True while a newer (after) or older (before) page request is out; loadComments refuses a
     * second request in the same direction, and the callbacks and handleQueryResult set the flag
     * back to false.
     */
    private boolean mainAfterLoading = false;
    private boolean mainBeforeLoading = false;
    /**
     * Posted one second after a result when the main list's footer springback is on.
     */
    private Runnable mainLoadRunnable = new MainLoadTask(this);
    
    /**
     * Mirror of the main-tab state for the hot tab; hot queries carry a bias parameter, which is
     * how the callbacks tell the two tabs apart.
     */
    SpringbackListView hotList = null;
    List hotComments = new ArrayList();
    private CommentAdapter hotAdapter;
    private DataQuery hotQuery;
    private boolean hotAfterLoading = false;
    private boolean hotBeforeLoading = false;
    private Runnable hotLoadRunnable = new HotLoadTask(this);

    private View loadingBar;
    private View emptyView;
    private RetryView retryView;
    private Button hotTabButton;
    private Button commentButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the handler must exist before handleQueryResult posts to it, and both
        // adapters must be set before switchTab calls notifyDataSetChanged on them.
        super.onCreate(savedInstanceState);
        pageTag = "AE";
        defaultValue = 2131099678;
        
        handler = new Handler();
        
        setContentView(2130903133);
        
        initViews();
        
        bindListeners();
        
        retryView.setText(2131297077, true);
        
        mainAdapter = new CommentAdapter(this, context, mainComments);
        mainList.setAdapter(mainAdapter);
        
        hotAdapter = new CommentAdapter(this, context, hotComments);
        hotList.setAdapter(hotAdapter);
        
        firstTabButton.setText(2131296842);
        firstTabButton.setBackgroundResource(2130837596);
        
        // Stays hidden until handleQueryResult handles a main-tab result.
        loadingBar.setVisibility(View.GONE);
        
        poi = sharedPoi;
        
        // Without a point there is nothing to query, so the screen closes.
        if (poi != null) {
            switchTab(true);
            // The hint depends on whether the point already holds the user's own comment, either
            // on the server or stored locally.
            if (poi.hasOwnComment() || poi.hasOwnLocalComment()) {
                commentButton.setHint(2131296864);
            } else {
                commentButton.setHint(2131296863);
            }
        } else {
            finish();
        }
        // A pending comment, if createQuery returns one, is sent now; onRequestFailed ignores
        // failures of this kind of query.
        CommentData commentData = Comment.getPendingComment().createQuery(context, 0);
        if (commentData != null) {
            sendQuery(commentData, true);
        }
    }
    
    @Override
    protected final void initViews() {
        // Each list inflates its own footer because an Android view can only have one parent.
        super.initViews();

        hotTabButton = (Button) findViewById(2131100146);
        mainList = (SpringbackListView) findViewById(2131100147);
        View footerView = inflater.inflate(2130903097, null);
        mainList.addFooterView(footerView);
        
        hotList = (SpringbackListView) findViewById(2131100148);
        footerView = inflater.inflate(2130903097, null);
        hotList.addFooterView(footerView);
        
        loadingBar = findViewById(2131100150);
        commentButton = (Button) findViewById(2131100377);
        emptyView = findViewById(2131099813);
        retryView = (RetryView) findViewById(2131099815);
    }
    
    @Override
    protected final void bindListeners() {
        // firstTabButton comes from the base class; both tab buttons route to onClick.
        super.bindListeners();
        
        firstTabButton.setOnClickListener(this);
        hotTabButton.setOnClickListener(this);
        
        // The retry view calls back into onRetry.
        retryView.setCallBack(this, pageTag);
        
        mainList.setOnRefreshListener(new MainScrollListener(this));
        hotList.setOnRefreshListener(new HotScrollListener(this));
        
        commentButton.setOnTouchListener(new LikeButtonTouchListener(this));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (checkPendingState()) {
            return;
        }
    }
    
    /**
     * Shows the chosen list, hides the other and swaps the tab backgrounds, then fills the list
     * from the query cached on the point or sends a new one.
     */
    private void switchTab(boolean isMainTab) {
        // Always false here, so the footer springback stays off until a result turns it back on.
        boolean isBack = false;
        CommentAdapter adapter;
        SpringbackListView listView;
        if (isMainTab) {
            listView = mainList;
            adapter = mainAdapter;
            mainList.setVisibility(View.VISIBLE);
            hotList.setVisibility(View.GONE);
            firstTabButton.setBackgroundResource(2130837596);
            hotTabButton.setBackgroundResource(2130837708);
        } else {
            listView = hotList;
            adapter = hotAdapter;
            mainList.setVisibility(View.GONE);
            hotList.setVisibility(View.VISIBLE);
            firstTabButton.setBackgroundResource(2130837595);
            hotTabButton.setBackgroundResource(2130837709);
        }

        retryView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        listView.setFooterSpringback(isBack);
        // The cached query is read from the point, not from mainQuery or hotQuery, so it survives
        // as long as the point object does.
        DataQuery query;
        if (isMainTab) {
            query = poi.getCommentQuery();
        } else {
            query = poi.getHotCommentQuery();
        }
        // No cached result yet: build a query with no time or direction, adding bias=hot only for
        // the hot tab, and show the loading header.
        if (query == null) {
            DataQuery dataQuery = new DataQuery(context);
            dataQuery.addParameter("dty", "11");
            dataQuery.addParameter("poiid", poi.getPoiId());
            dataQuery.addParameter("ref", "POI");
            if (!isMainTab) {
                dataQuery.addParameter("bias", "hot");
            }
            dataQuery.setup(defaultValue, defaultValue, null, false, false, poi);
            listView.changeHeaderViewByState(false, SpringbackListView.LOADING);
            sendQuery(dataQuery, true);
        } else {
            // A cached query is replayed through handleQueryResult without a network call.
            listView.onRefreshComplete(true);
            handleQueryResult(isMainTab, query);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public final void onRequestFailed(QueryTask queryTask) {
        super.onRequestFailed(queryTask);

        // Pending-comment queries have no list to update here.
        Object object = queryTask.getQuery();
        if (object instanceof CommentData) {
            return;
        }
        DataQuery dataQuery = (DataQuery) object;
        // Only hot-tab queries carry bias, so its absence means the main tab.
        boolean isMainTab = !dataQuery.hasParameter("bias");
        
        boolean isHeader = false;
        // after means a pull at the top for newer comments, before means a pull at the bottom for
        // older ones; a query with no direction is treated as a footer load.
        if (dataQuery.hasParameter("direction")) {
            String direction = dataQuery.getParameter("direction");

            if ("after".equals(direction)) {
                isHeader = true;
                if (isMainTab) {
                    mainAfterLoading = false;
                } else {
                    hotAfterLoading = false;
                }
            } else if ("before".equals(direction)) {
                isHeader = false;
                if (isMainTab) {
                    mainBeforeLoading = false;
                } else {
                    hotBeforeLoading = false;
                }
            }
        }
        
        SpringbackListView listView;
        if (isMainTab) {
            listView = mainList;
        } else {
            listView = hotList;
        }
        listView.onRefreshComplete(isHeader);
        if (isHeader) {
            listView.resetHeaderView();
        } else {
            listView.setFooterSpringback(false);
        }
        
        // When the base class shows an error dialog, the list is left as it is.
        if (TKActivity.showErrorDialog(dataQuery, context, needLogin, defaultValue, defaultValue, defaultValue, errorListener)) {
            errorHandled = true;
            return;
        }

        // A handled failure with no response counts as a failed footer load; for the hot tab with
        // nothing loaded yet the retry view appears. Any other case still goes through
        // handleQueryResult with whatever response the query holds.
        if (TKActivity.handleResponse(dataQuery, context, 0, context, false) && dataQuery.getResponse() == null) {
            if (!isHeader) {
                if (!isMainTab && hotComments.size() == 0) {
                    retryView.setVisibility(View.VISIBLE);
                }
                listView.onFooterLoadFailed();
            }
        } else {
            handleQueryResult(isMainTab, dataQuery);
        }
        
    }
    
    @Override
    public final void onRequestSucceeded(QueryTask queryTask) {
        super.onRequestSucceeded(queryTask);

        // Here only the in-flight flag is cleared and the refresh state ended; isHeader is true
        // only for after queries.
        DataQuery dataQuery = (DataQuery) queryTask.getQuery();
        boolean isMainTab = !dataQuery.hasParameter("bias");
        
        boolean isHeader = false;
        if (dataQuery.hasParameter("direction")) {
            String direction = dataQuery.getParameter("direction");

            if ("after".equals(direction)) {
                isHeader = true;
                if (isMainTab) {
                    mainAfterLoading = false;
                } else {
                    hotAfterLoading = false;
                }
            } else if ("before".equals(direction)) {
                if (isMainTab) {
                    mainBeforeLoading = false;
                } else {
                    hotBeforeLoading = false;
                }
            }
        }

        SpringbackListView listView;
        if (isMainTab) {
            listView = mainList;
        } else {
            listView = hotList;
        }
        listView.onRefreshComplete(isHeader);
    }
    
    
    /**
     * isHeader=true asks for comments newer than the top item. false asks for comments older
     * than the bottom item. It is synchronized so the in-flight check and the flag set happen as
     * one step.
     */
    public final void loadComments(boolean isMainTab, boolean isHeader) { 
        synchronized (this) {
            SpringbackListView listView;
            DataQuery query;
            List comments;
            boolean afterLoading;
            boolean beforeLoading;

            if (isMainTab) {
                listView = mainList;
                query = mainQuery;
                comments = mainComments;
                afterLoading = mainAfterLoading;
                beforeLoading = mainBeforeLoading;
            } else {
                listView = hotList;
                query = hotQuery;
                comments = hotComments;
                afterLoading = hotAfterLoading;
                beforeLoading = hotBeforeLoading;
            }
            // No cached query yet, so a fresh first query is sent whichever end was pulled; no
            // in-flight flag is set on this path.
            if (query == null) {
                DataQuery dataQuery = new DataQuery(context);
                dataQuery.addParameter("dty", "11");
                dataQuery.addParameter("poiid", poi.getPoiId());
                dataQuery.addParameter("ref", "POI");
                if (!isMainTab) {
                    dataQuery.addParameter("bias", "hot");
                }
                dataQuery.setup(defaultValue, defaultValue, null, false, false, poi);
                listView.changeHeaderViewByState(false, SpringbackListView.LOADING);
                sendQuery(dataQuery, true);
            } else {
                if (isHeader) {
                    // A request already out in the same direction makes this call a no-op.
                    if (afterLoading) {
                        return;
                    }
                    if (isMainTab) {
                        mainAfterLoading = true;
                    } else {
                        hotAfterLoading = true;
                    }
                } else {
                    if (beforeLoading) {
                        return;
                    }
                    if (isMainTab) {
                        mainBeforeLoading = true;
                    } else {
                        hotBeforeLoading = true;
                    }
                }

                // The paging query is built from the cached one, and the time and direction added
                // below tell the server which end to extend.
                statistics.logEvent(pageTag + "ZK");
                DataQuery dataQuery = new DataQuery(query);
                MapItem poi = query.getPoi();
                int size = comments.size();
                if (size > 0) {
                    listView.changeHeaderViewByState(false, SpringbackListView.LOADING);
                    if (isHeader) {

                        // Newer comments are asked for relative to the top item, but a top comment
                        // with a positive local time is skipped when a second item exists. For
                        // example, with [own local comment, A, B] the time of A is sent.
                        Comment comment = (Comment) comments.get(0);
                        long createTime = Comment.getLocalTime(comment);
                        if (createTime > 0) {
                            if (comments.size() > 1) {
                                comment = (Comment) comments.get(1);
                            }
                        }
                        dataQuery.addParameter("time", comment.getTime());
                        dataQuery.addParameter("direction", "after");
                        dataQuery.setup(-1, -1, null, true, false, poi);
                        sendQuery(dataQuery, true);
                    } else {
                        // Older comments are asked for relative to the last item in the list.
                        Comment comment = (Comment) comments.get(comments.size()-1);
                        dataQuery.addParameter("time", comment.getTime());
                        dataQuery.addParameter("direction", "before");
                        dataQuery.setup(-1, -1, null, true, false, poi);
                        sendQuery(dataQuery, true);
                    }
                } else {
                    // Nothing is loaded to page from, so only the header or footer state is reset
                    // to DONE.
                    listView.changeHeaderViewByState(isHeader, SpringbackListView.DONE);
                }
            }
        }
    }

    @Override
    public final void onRetry() {
        // The retry view is only shown for the hot tab, so retry reloads that tab from the bottom.
        loadComments(false, false);
        retryView.setVisibility(View.GONE);
    }
    
    /**
     * Handles one response for one tab in one of two modes. A page query merges new comments into
     * the current list; any other query replaces the list and, when it holds comments, becomes the
     * cached query for later paging.
     */
    private void handleQueryResult(boolean isMainTab, DataQuery dataQuery) {
        SpringbackListView listView;
        int loadCount;
        DataQuery query;
        List comments;
        CommentAdapter adapter;
        if (isMainTab) {
            listView = mainList;
            query = mainQuery;
            comments = mainComments;
            adapter = mainAdapter;
        } else {
            listView = hotList;
            query = hotQuery;
            comments = hotComments;
            adapter = hotAdapter;
        }
        MapItem poi = dataQuery.getPoi();
        // A query with no point closes the screen.
        if (poi == null) {
            finish();
        }
        // Page queries are the ones loadComments builds with a time and a direction.
        if (dataQuery.isPageQuery()) {
            boolean isAfter = false;
            if (dataQuery.hasParameter("direction")) {
                String direction = dataQuery.getParameter("direction");
                if ("after".equals(direction)) {
                    isAfter = true;
                    if (isMainTab) {
                        mainAfterLoading = false;
                    } else {
                        hotAfterLoading = false;
                    }
                } else if ("before".equals(direction)) {
                    isAfter = false;
                    if (isMainTab) {
                        mainBeforeLoading = false;
                    } else {
                        hotBeforeLoading = false;
                    }
                }
            }
    
            ModelResponse response = dataQuery.getResponse();
            if (response != null && response instanceof PoiCommentResponse) {
                PoiCommentResponse poiCommentResponse = (PoiCommentResponse) response;
                CommentPage commentPage = poiCommentResponse.getCommentPage();
                if (commentPage != null) {
                    List dataList = commentPage.getComments();
                    if (dataList != null) {
                        
                        loadCount = dataList.size();
                        if (loadCount > 0) {
                            // Comments already in the list are dropped using contains. For
                            // example, a page [C1, C2, C3] where C2 is already shown adds only C1
                            // and C3.
                            List newComments = new ArrayList();
                            for(Object obj : dataList) {
                                if (!comments.contains(obj)) {
                                    newComments.add(obj);
                                }
                            }
                            if (isAfter) {
                                // Newer comments go after the first item when the POI has its own comment on top
                                int index = poi.hasOwnComment() || poi.hasOwnLocalComment() ? 1 : 0;
                                comments.addAll(index, newComments);
                            } else {
                                comments.addAll(newComments);
                            }
                            // The new comments are also added to the cached response's page, so a
                            // later switchTab replay shows them without another request.
                            PoiCommentResponse cachedResponse = (PoiCommentResponse) query.getResponse();
                            cachedResponse.getCommentPage().getComments().addAll(newComments);
                            Collections.sort(comments, Comment.COMPARATOR);
                            adapter.notifyDataSetChanged();
                            
                            // Paging continues only if the cached response still allows it and a
                            // full page of new comments arrived. With a page size of 20, 20 new
                            // comments turn the footer springback on, while 12 disable paging for
                            // good.
                            if (cachedResponse.canTurnPage() && newComments.size() >= AppConfig.getPageSize()) {
                                listView.setFooterSpringback(true);
                            } else {
                                cachedResponse.disableTurnPage();
                            }
                        }
                    }
                }
                
            }
        } else {
            
            // A first result clears both in-flight flags for the tab and replaces the list.
            if (isMainTab) {
                mainAfterLoading = false;
            } else {
                hotAfterLoading = false;
            }
            if (isMainTab) {
                mainBeforeLoading = false;
            } else {
                hotBeforeLoading = false;
            }

            comments.clear();
            ModelResponse response = dataQuery.getResponse();
            if (response != null && response instanceof PoiCommentResponse) {
                PoiCommentResponse poiCommentResponse = (PoiCommentResponse) response;
                if (isMainTab) {
                    // The query is stored on the point even when it holds no comments, so
                    // switchTab replays it instead of asking again.
                    poi.setCommentQuery(dataQuery);
                } else {
                    poi.setHotCommentQuery(dataQuery);
                }
    
                CommentPage commentPage = poiCommentResponse.getCommentPage();
                if (commentPage != null) {
                    List dataList = commentPage.getComments();
                    if (dataList != null) {
                        
                        loadCount = dataList.size();
                        if (loadCount > 0) {
                            if (isMainTab) {
                                // Only a result with comments becomes the base for paging.
                                mainQuery = dataQuery;
                            } else {
                                hotQuery = dataQuery;
                            }
                            comments.addAll(dataList);
                            Collections.sort(comments, Comment.COMPARATOR);
                            adapter.notifyDataSetChanged();
                            if (comments.isEmpty()) {
                                listView.setVisibility(View.GONE);
                            } else {
                                listView.setVisibility(View.VISIBLE);
                            }
                            
                            // Same rule as for pages: more only if allowed and at least a full
                            // page came back.
                            if (poiCommentResponse.canTurnPage() && loadCount >= AppConfig.getPageSize()) {
                                listView.setFooterSpringback(true);
                            } else {
                                poiCommentResponse.disableTurnPage();
                            }
                        }
                    }
                }
            }
            // An empty main tab closes the screen; an empty hot tab shows the empty view only when
            // the main list is not on screen.
            if (comments.isEmpty()) {
                if (isMainTab) {
                    finish();
                } else {
                    if (mainList.getVisibility() != View.VISIBLE) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // When more pages are expected, the tab's load runnable is posted to run in 1000 ms.
        if (listView.isFooterSpringback()) {
            handler.postDelayed(isMainTab ? mainLoadRunnable : hotLoadRunnable, 1000);
        }
        if (isMainTab) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void finish() {
        // Clearing the handoff slot keeps the next instance from opening on this point.
        sharedPoi = null;
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 ending in RESULT_OK passes its data up and closes this screen; any other
        // outcome for that code just returns.
        if (1 == requestCode) {
            if (RESULT_OK == resultCode) {
                setResult(RESULT_OK, data);
                finish();
            }
            return;
        }
        
        if (checkPendingState()) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The two tab buttons and the like control are told apart by view id.
        if (id == 2131100145) {
            statistics.logEvent(pageTag + "BD");
            switchTab(true);
        } else if (id == 2131100146) {
            statistics.logEvent(pageTag + "BE");
            switchTab(false);
        } else if (id == 2131100152) {
            // The like control carries its comment, list position, icon view and count view as
            // tags.
            Comment comment = (Comment) v.getTag(2131100152);
            int pos = ((Integer) v.getTag(2131099940)).intValue();
            statistics.logEvent(pageTag + "BF", Integer.valueOf(pos), Long.valueOf(comment.getNumericId()));
            ImageView likeIv = (ImageView) v.getTag(2131100154);
            TextView likeCountTv = (TextView) v.getTag(2131100153);
            // A comment already liked is left unchanged, so repeated taps send one request at
            // most.
            if (!comment.isLiked()){
                comment.markLiked();
                String commentId = comment.getCommentId();
                // The like request runs on its own thread, off the UI thread.
                new Thread(new LikeRequestTask(this, commentId)).start();
                v.setBackgroundResource(2130837785);
                likeCountTv.setTextColor(0xffff6c00);
                String str = likeCountTv.getText().toString();
                // An empty count text is left alone; otherwise it goes up by one, for example 7
                // becomes 8.
                if (str.length() > 0) {
                    likeCountTv.setText(String.valueOf(Integer.parseInt(str)+1));
                }
                likeIv.setImageResource(2130837874);
                likeIv.startAnimation(AnimationUtils.loadAnimation(context,
                                        2130968576));
            }
        }
    }

}
