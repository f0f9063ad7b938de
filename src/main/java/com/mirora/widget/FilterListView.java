package com.mirora.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mirora.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a filter tree under its title bar: each group of the root (a category) followed by its
 * options. Picking an option marks it and its group selected (all others unselected) and calls
 * the listener with the option's name.
 */
public class FilterListView extends LinearLayout implements AdapterView.OnItemClickListener {

    private final List<String> names = new ArrayList<String>();
    /** Row i shows rowItems[i]; rowGroups[i] is its group, null for a group row. */
    private final List<FilterItem> rowItems = new ArrayList<FilterItem>();
    private final List<FilterItem> rowGroups = new ArrayList<FilterItem>();
    private final ListView listView;
    private final ArrayAdapter<String> adapter;
    private FilterItem root;
    private OnFilterSelectListener listener;

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /** The list goes below the children of the layout (its title bar, R.id.filter_title_bar). */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(listView);
    }

    /** Clears every selection under root, then selects root's child at index (-1: none). */
    public static void selectFilter(FilterItem root, int index) {
        clear(root);
        if (index >= 0) {
            root.getChildren().get(index).setSelected(true);
        }
    }

    /** Clears every selection under root, then selects item. */
    public static void selectFilter(FilterItem root, FilterItem item) {
        clear(root);
        item.setSelected(true);
    }

    private static void clear(FilterItem item) {
        item.setSelected(false);
        for (FilterItem child : item.getChildren()) {
            clear(child);
        }
    }

    /** Shows the first tree of filterData; key, flag and actionTag are not used by this list. */
    public void setData(List filterData, byte key, OnFilterSelectListener listener, boolean flag, String actionTag) {
        this.root = (FilterItem) filterData.get(0);
        this.listener = listener;
        names.clear();
        rowItems.clear();
        rowGroups.clear();
        for (FilterItem group : root.getChildren()) {
            addRow(group, null, (group.isSelected() ? "* " : "") + group.getFilterOption().getName());
            for (FilterItem option : group.getChildren()) {
                addRow(option, group, (option.isSelected() ? "* " : "  ") + option.getFilterOption().getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void addRow(FilterItem item, FilterItem group, String name) {
        rowItems.add(item);
        rowGroups.add(group);
        names.add(name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FilterItem group = rowGroups.get(position);
        if (group == null) {
            return;
        }
        FilterItem option = rowItems.get(position);
        selectFilter(root, group);
        option.setSelected(true);
        listener.onFilterSelected(option.getFilterOption().getName());
    }
}
