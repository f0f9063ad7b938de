package com.mirora.android.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.mirora.android.app.TKActivity;
import com.mirora.model.ResponseData;

import java.util.List;

/**
 * Runs a list of queries one after the other off the UI thread, then tells the listener on the
 * main looper. While it runs, the first query's tip text (if any) shows in a progress dialog,
 * which the user may cancel when the task was made cancelable.
 */
public class QueryTask implements Runnable, DialogInterface.OnCancelListener {

    private final TKActivity activity;
    private final List queries;
    private final TaskListener listener;
    private final boolean cancelable;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private ProgressDialog dialog;

    public QueryTask(TKActivity activity, List queries, TaskListener listener, boolean cancelable) {
        this.activity = activity;
        this.queries = queries;
        this.listener = listener;
        this.cancelable = cancelable;
    }

    /** Starts the task; call on the UI thread. */
    public final void execute() {
        cancelled = false;
        String tip = getQuery().getTipText();
        if (tip != null && activity != null && !activity.isFinishing()) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(tip);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(this);
            dialog.show();
        }
        new Thread(this, "QueryTask").start();
    }

    /** Runs the task (again), as a listener call. */
    public final void invoke() {
        execute();
    }

    @Override
    public final void run() {
        for (Object query : queries) {
            if (cancelled) {
                break;
            }
            ((ResponseData) query).query();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
                if (cancelled) {
                    listener.onTaskCancelled(QueryTask.this);
                } else {
                    listener.onTaskFinished(QueryTask.this);
                }
            }
        });
    }

    /** Stops the queries; the listener then gets onTaskCancelled. */
    public final void cancel() {
        cancelled = true;
        for (Object query : queries) {
            ((ResponseData) query).stop();
        }
    }

    @Override
    public final void onCancel(DialogInterface d) {
        cancel();
    }

    /** The (first) query. */
    public final ResponseData getQuery() {
        return (ResponseData) queries.get(0);
    }

    public final ResponseData getResponseData() {
        return getQuery();
    }
}
