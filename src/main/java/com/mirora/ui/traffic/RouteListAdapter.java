/*
 * Binds route-history pairs into rows of a linear list, with each pair's key as its label. Each
 * row gets the pair as its tag and the shared click listener that replays the route.
 */
package com.mirora.ui.traffic;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.provider.RoutePair;
import com.mirora.util.DialogUtil;
import com.mirora.widget.LinearListAdapter;

final class RouteListAdapter extends LinearListAdapter {
    final TrafficQueryFragment fragment;
    final View.OnClickListener clickListener;
    RouteListAdapter(TrafficQueryFragment fragment, Sphinx activity, LinearLayout list, View.OnClickListener clickListener) {
        super(activity, list, R.layout.route_info_item);
        this.fragment = fragment;
        this.clickListener = clickListener; 
    }

    @Override
    public final View bindView(Object itemDataObject, View convertView, int index) {
        RoutePair routePair = (RoutePair) itemDataObject;
        TextView routeName = (TextView) convertView.findViewById(R.id.textview_route);
        convertView.setTag(itemDataObject);
        int count = fragment.resultList.size();
        // Only the last row gets the closing background. With three entries, index 2 uses
        // ico_list_last and indices 0 and 1 use ico_list_middle.
        if (index == count - 1) {
            convertView.setBackgroundResource(R.drawable.ico_list_last);
        } else {
            convertView.setBackgroundResource(R.drawable.ico_list_middle);
        }
        // This comes after setBackgroundResource, which can apply the drawable's own padding, so
        // the 12 dp left inset converted to pixels is not overwritten.
        convertView.setPadding(DialogUtil.dip2px(fragment.activity, 12.0f), 0, 0, 0);
        routeName.setText(routePair.getKey());
        convertView.setOnClickListener(clickListener);
        return null;
    }
}
