/*
 * On each touch-down, logs YI and opens the POI select panel, given the category view's current
 * query, null and 0; returning false leaves the touch to the view's own handling.
 */
package com.mirora.ui.poi;

import android.view.MotionEvent;
import android.view.View;

import com.mirora.R;

final class PoiFilterTouchListener implements View.OnTouchListener {

	final PoiCategoryView categoryView;
	
	PoiFilterTouchListener(PoiCategoryView poiCategoryView) {
		this.categoryView = poiCategoryView;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            categoryView.logAction("YI");
            categoryView.activity.getPoiSelectPanel().setData(categoryView.query, null, 0);
            categoryView.activity.openPanel(R.id.view_poi_select);
        }
        return false;
    }
	
}
