package com.mirora.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mirora.stats.StatManager;

/**
 * "Loading failed, tap to retry": a tap logs the page tag + "RT" and calls back onRetry().
 */
public class RetryView extends TextView implements View.OnClickListener {

    private OnSpringbackListener callBack;
    private String actionTag;

    public RetryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** clickable false shows the text only. */
    public void setText(int resId, boolean clickable) {
        setText(resId);
        setClickable(clickable);
    }

    public void setCallBack(OnSpringbackListener callBack, String actionTag) {
        this.callBack = callBack;
        this.actionTag = actionTag;
    }

    @Override
    public void onClick(View view) {
        if (callBack != null) {
            StatManager.getInstance(getContext()).addAction(actionTag + "RT");
            callBack.onRetry();
        }
    }
}
