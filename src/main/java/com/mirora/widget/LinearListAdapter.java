package com.mirora.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Fills a LinearLayout with one row per item: each row is inflated from the layout given to the
 * constructor and handed to bindView with the item and its index.
 */
public abstract class LinearListAdapter {

    protected final Context context;
    protected final LinearLayout layout;
    private final int layoutResId;

    public LinearListAdapter(Context context, LinearLayout layout, int layoutResId) {
        this.context = context;
        this.layout = layout;
        this.layoutResId = layoutResId;
    }

    /** Binds item to the freshly inflated row; the return value is not used. */
    public abstract View bindView(Object item, View convertView, int index);

    public void refreshList(List items) {
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.size(); i++) {
            View row = inflater.inflate(layoutResId, layout, false);
            bindView(items.get(i), row, i);
            layout.addView(row);
        }
    }
}
