/*
 * Adapts a list of endpoint candidates to one-line rows in the fragment's activity; every item
 * must be a PoiCandidate, or getView fails on the cast.
 */
package com.mirora.ui.traffic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirora.model.PoiCandidate;

import java.util.List;

/**
 * One row per endpoint candidate (PoiCandidate), showing its name; row position equals list
 * index.
 */
final class EndpointChoiceAdapter extends ArrayAdapter<Object> {

    EndpointChoiceAdapter(TrafficQueryFragment fragment, List candidates) {
        super(fragment.activity, android.R.layout.simple_list_item_1, candidates);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the stock single-TextView row and fills it from the
        // item's toString; that text is then replaced by the candidate's name.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(((PoiCandidate) getItem(position)).getName());
        return row;
    }
}
