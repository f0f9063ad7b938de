/*
 * Runnable that loads startup data and then, in this order, prepares the cache, loads the Shangjia
 * and HotelVendor lists and initialises alarms. It runs on whatever thread it is given.
 */
package com.mirora;

import com.mirora.model.Alarm;
import com.mirora.model.HotelVendor;
import com.mirora.model.Shangjia;
import com.mirora.util.CacheUtil;

final class SphinxStartupTask implements Runnable {
    final Sphinx sphinx;

    SphinxStartupTask(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void run() {
        sphinx.loadStartupData();
        // The cache uses the application context while alarms use the activity context.
        CacheUtil.prepare(sphinx.appContext);
        Shangjia.loadList(sphinx);
        HotelVendor.loadList(sphinx);
        Alarm.init(sphinx.activityContext);
    }
}
