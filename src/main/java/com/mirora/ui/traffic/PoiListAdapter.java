/*
 * Binds point-of-interest history records into rows of a linear list. Each row shows the record's
 * name and a second line, and every row is hooked to the click listener the fragment supplies.
 */
package com.mirora.ui.traffic;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.provider.PoiRecord;
import com.mirora.widget.LinearListAdapter;

final class PoiListAdapter extends LinearListAdapter {
    final TrafficQueryFragment fragment;
    final View.OnClickListener clickListener;

    PoiListAdapter(TrafficQueryFragment fragment, Sphinx activity, LinearLayout list, View.OnClickListener clickListener) {
        super(activity, list, R.layout.traffic_history_route_item);
        this.fragment = fragment;
        this.clickListener = clickListener;
    }

    @Override
    public final View bindView(Object recordObject, View convertView, int index) {
        TextView name = (TextView) convertView.findViewById(R.id.textview_poi);
        TextView info = (TextView) convertView.findViewById(R.id.info);
        // The record is kept as the row's tag because RouteTagClickListener reads it back from the
        // clicked view.
        convertView.setTag(recordObject);
        convertView.setOnClickListener(clickListener);
        PoiRecord rec = (PoiRecord) recordObject;
        name.setText(rec.name);
        convertView.setBackgroundResource(R.drawable.ico_history_item);
        // Select-on-map records show a fixed label in the second line; other records show the name
        // of their stored point.
        if (rec.isSelectOnMap()) {
            info.setText(R.string.name_select_on_map);
        } else {
            info.setText(rec.poi.getName());
        }
        return null;
    }
}
