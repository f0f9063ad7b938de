/*
 * Dismisses the panel's popupWindow when run; BasePanel.dismissPopup posts it to the content view.
 */
package com.mirora.ui;

final class DismissPopupTask implements Runnable {

    final BasePanel panel;
    
    DismissPopupTask(BasePanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void run() {
        panel.popupWindow.dismiss();
    }

}
