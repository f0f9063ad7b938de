/*
 * Click handler that refreshPage installs on the title bar's right button. Holding the activity's
 * lock, it logs pageTag plus "ZA" and then hides the panel through onHide.
 */
package com.mirora.ui;

import android.view.View;

final class PanelClickListener implements View.OnClickListener {

    final BasePanel panel;
    
    PanelClickListener(BasePanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void onClick(View v) {
        synchronized (panel.activity.lock) {
            panel.statManager.addAction(panel.pageTag + "ZA");
            panel.onHide();
        }
    }

}
