/*
 * Handles a tap on a point in the history list. A select-on-map record opens the point-select
 * panel with a PoiSelectListener, which adds the pick to the history. Any other record becomes the
 * destination, and a search is submitted at once when a start point is already set.
 */
package com.mirora.ui.traffic;

import android.view.View;

import com.mirora.R;
import com.mirora.model.DataQuery;
import com.mirora.provider.PoiRecord;

final class RouteTagClickListener implements View.OnClickListener {
    final TrafficQueryFragment fragment;
    
    RouteTagClickListener(TrafficQueryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        PoiRecord rec = (PoiRecord) view.getTag();
        fragment.statManager.logAction(fragment.pageTag + "BD");
        if (rec.isSelectOnMap()) {
            DataQuery query = new DataQuery(fragment.activity);
            fragment.fromInput.getPoi();
            fragment.toInput.getPoi();
            query.setCityId(fragment.getCityId());
            fragment.activity.getPoiSelectPanel().setupForResult(query, null, 1, new PoiSelectListener(this), 3);
            fragment.activity.openPanel(R.id.view_poi_select);
        } else {
            fragment.toInput.setPoi(rec.poi);
            // Without a start point, the tap only fills the destination box.
            if (!fragment.fromInput.isEmpty()) {
                fragment.submitQuery();
            }
        }
    }
}
