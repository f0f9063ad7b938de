/*
 * Opens the traffic query panel on Sphinx when the view it is attached to is clicked.
 */
package com.mirora;

import android.view.View;

final class SphinxRouteClickListener implements View.OnClickListener {
    final Sphinx sphinx;

    SphinxRouteClickListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onClick(View v) {
        sphinx.openPanel(R.id.view_traffic_query);
    }
}
