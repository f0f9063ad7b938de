/*
 * Runnable that shows a long toast from a string resource, but only while the activity is not
 * finishing and AppConfig.instance is still null when it runs.
 */
package com.mirora;

import android.widget.Toast;

final class SphinxNetworkToastTask implements Runnable {
    final Sphinx sphinx;

    SphinxNetworkToastTask(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void run() {
        if(!sphinx.isFinishing() && AppConfig.instance == null) {
            Toast.makeText(sphinx, sphinx.getString(2131296548), Toast.LENGTH_LONG).show();
        }
    }
}
