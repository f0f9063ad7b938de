package com.mirora.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * "Loading failed, tap to retry": a tap calls back onRetry().
 */
public class RetryView extends TextView implements View.OnClickListener {

    private OnSpringbackListener callBack;

    public RetryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** clickable false shows the text only. */
    public void setText(int resId, boolean clickable) {
        setText(resId);
        setClickable(clickable);
    }

    /** The page's action tag is not used by the view. */
    public void setCallBack(OnSpringbackListener callBack, String actionTag) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View view) {
        if (callBack != null) {
            callBack.onRetry();
        }
    }
}
