package com.mirora.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text row per string; row position equals list index.
 */
public class StringListAdapter extends ArrayAdapter<String> {

    public StringListAdapter(Context context, List<String> strings) {
        super(context, android.R.layout.simple_list_item_1, strings);
    }
}
