/*
 * Broadcast receiver that asks the map engine to refresh its city when the intent names the
 * configured current city or one already in sphinx.viewedCities.
 */
package com.mirora;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SphinxCityChangeReceiver extends BroadcastReceiver {
    final Sphinx sphinx;

    SphinxCityChangeReceiver(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if(intent != null && intent.hasExtra("extra_city_id")) {
            // hasExtra has already confirmed the extra is present, so -1 comes back only if the
            // stored extra is not an int.
            int id = intent.getIntExtra("extra_city_id", -1);
            if((AppConfig.getCurrentCity(sphinx.activityContext).getId() == id || sphinx.viewedCities.contains(id))) {
                // The refresh is skipped while mapEngine is null.
                if(sphinx.mapEngine != null) {
                    sphinx.mapEngine.refreshCity();
                }
            }
        }
    }
}
