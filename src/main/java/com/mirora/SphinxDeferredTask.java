/*
 * Runnable that calls sphinx.onDeferredInit on whatever thread or handler runs it.
 */
package com.mirora;

final class SphinxDeferredTask implements Runnable {
    final Sphinx sphinx;

    SphinxDeferredTask(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void run() {
        sphinx.onDeferredInit();
    }
}
