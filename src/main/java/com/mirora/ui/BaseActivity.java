package com.mirora.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirora.R;
import com.mirora.android.app.ShareListener;
import com.mirora.android.app.TKActivity;
import com.mirora.android.task.QueryTask;
import com.mirora.model.ResponseData;
import com.mirora.share.TKTencentOpenAPI;
import com.mirora.stats.StatManager;

/**
 * Base of the plain (non-map) screens. A subclass sets its tags in onCreate, sets its content
 * view, then calls initViews() and bindListeners(). Queries sent with sendQuery come back through
 * onRequestSucceeded / onRequestFailed.
 */
public class BaseActivity extends TKActivity {

    /** Boolean extra of the sign-in screen: opened from an error dialog. */
    public static final String EXTRA_FROM_DIALOG = "com.mirora.EXTRA_FROM_DIALOG";

    /** This activity (set in onCreate). */
    protected BaseActivity context;
    protected LayoutInflater inflater;

    /** The one StatManager under the names the subclasses use (same as statsCollector). */
    protected StatManager statManager;
    protected StatManager statistics;
    /** Log tag of the share screens. */
    protected String logPrefix;

    /** View id the error helpers get as request code and message ids. */
    protected int defaultValue;
    /** needLogin of the error dialog: true offers only the sign-in. */
    protected boolean needLogin;
    /** Gets the dialog buttons other than sign-in (null: nothing more happens). */
    protected DialogInterface.OnClickListener errorListener;
    /** Set when an error dialog was shown; checkPendingState then sends the queries again. */
    protected boolean errorHandled;

    protected Button firstTabButton;
    private View backButton;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        inflater = layoutInflater;
        statManager = statsCollector;
        statistics = statsCollector;
    }

    /** Finds the views every screen may have: the first tab and the title bar (each may be absent). */
    protected void initViews() {
        firstTabButton = (Button) findViewById(2131100145);
        backButton = findViewById(R.id.left_btn);
        titleText = (TextView) findViewById(R.id.title_txv);
    }

    protected void bindListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(new FinishOnClickListener(this));
        }
    }

    protected void initTitleBar() {
        configureTitleBar(true, true);
    }

    /** Shows or hides the title bar's back button (it finishes the screen) and title. */
    protected void configureTitleBar(boolean showBack, boolean showTitle) {
        if (backButton != null) {
            backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
        }
        if (titleText != null) {
            titleText.setText(getTitle());
            titleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
    }

    public final QueryTask sendQuery(ResponseData query, boolean cancelOriginalMessage) {
        return runQueryWithFlag(query, cancelOriginalMessage);
    }

    /**
     * After an error dialog, the queries last sent are sent again once (the sign-in it offered
     * has returned); returns true then, so the caller stops.
     */
    protected boolean checkPendingState() {
        if (errorHandled && items != null) {
            errorHandled = false;
            runQueryList(items);
            return true;
        }
        return false;
    }

    /**
     * A finished task that got an answer reaches onRequestSucceeded; then every finished task
     * reaches onRequestFailed, the step that checks the answer for errors and handles it. A
     * cancelled task reaches onRequestFailed alone.
     */
    @Override
    public void onTaskFinished(QueryTask queryTask) {
        super.onTaskFinished(queryTask);
        if (queryTask.getQuery().getResponse() != null) {
            onRequestSucceeded(queryTask);
        }
        onRequestFailed(queryTask);
    }

    @Override
    public void onTaskCancelled(QueryTask queryTask) {
        super.onTaskCancelled(queryTask);
        onRequestFailed(queryTask);
    }

    /** Hook for subclasses; nothing to do here. */
    public void onRequestSucceeded(QueryTask queryTask) {
    }

    /** Hook for subclasses; nothing to do here. */
    public void onRequestFailed(QueryTask queryTask) {
    }

    /** Signs in to Sina Weibo (stand-in); the listener hears the channel key when done. */
    public final void requestSinaWeiboAuth(ShareListener listener) {
        if (shareHelper == null) {
            initShareHelper(true, true);
        }
        enableSinaShare(listener);
        shareHelper.authorizeSina();
    }

    /** Signs in to QZone (stand-in); the listener hears the channel key when done. */
    public final void requestTencentAuth(ShareListener listener) {
        enableTencentShare(listener);
        TKTencentOpenAPI.auth(this);
    }
}
