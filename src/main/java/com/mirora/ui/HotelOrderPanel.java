package com.mirora.ui;

import android.os.Message;

import com.mirora.Sphinx;

/**
 * Hotel order panel. Sphinx forwards its delayed-hide and map-reset messages here; either one
 * closes the panel while it is showing.
 */
public class HotelOrderPanel extends ListPanel {

    public HotelOrderPanel(Sphinx sphinx) {
        super(sphinx);
    }

    public void handleMessage(Message msg) {
        if (isCurrent()) {
            onHide();
        }
    }
}
