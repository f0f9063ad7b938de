/*
 * Click handler that logs the activity's pageTag plus "ZA" to its stats collector, then finishes
 * the activity.
 */
package com.mirora.ui;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {

    final BaseActivity activity;
    
    FinishOnClickListener(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        activity.statsCollector.addAction(activity.pageTag + "ZA");
        activity.finish();
    }

}
