/*
 * Answers the confirmation asked before a POI's place link is followed, opening that link from the
 * detail page's activity.
 */
package com.mirora.ui.poi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * On confirmation opens the link text of the span.
 */
final class PoiLinkConfirmListener implements DialogInterface.OnClickListener {

    final PoiLinkSpan span;

    PoiLinkConfirmListener(PoiLinkSpan span) {
        this.span = span;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button opens the link; cancel and other buttons do nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            span.page.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(span.text)));
        }
    }
}
