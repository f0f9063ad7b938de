package com.mirora.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirora.Sphinx;
import com.mirora.model.MapItem;
import com.mirora.model.TrafficPlan;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain panel that shows a title and a list of names. Panels that are only opened and fed
 * extend it and turn what they are handed into a title and names; one that is an item-click
 * listener hears the clicks on its list.
 */
public class ListPanel extends BasePanel {

    protected TextView titleText;
    protected ListView listView;
    private final List<CharSequence> names = new ArrayList<CharSequence>();
    private ArrayAdapter<CharSequence> adapter;

    public ListPanel(Sphinx sphinx) {
        super(sphinx);
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        titleText = new TextView(activity);
        titleText.setTextSize(18f);
        layout.addView(titleText);
        listView = new ListView(activity);
        adapter = new ArrayAdapter<CharSequence>(activity, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        if (this instanceof AdapterView.OnItemClickListener) {
            listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        }
        layout.addView(listView);
        contentView = layout;
        return contentView;
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setNames(List<? extends CharSequence> newNames) {
        names.clear();
        if (newNames != null) {
            names.addAll(newNames);
        }
        adapter.notifyDataSetChanged();
    }

    /** One name per item: a place's or plan's name, otherwise the item's text. */
    public static List<String> namesOf(List items) {
        List<String> result = new ArrayList<String>();
        if (items != null) {
            for (Object item : items) {
                result.add(nameOf(item));
            }
        }
        return result;
    }

    public static String nameOf(Object item) {
        if (item instanceof MapItem) {
            return ((MapItem) item).getName();
        }
        return item instanceof TrafficPlan ? ((TrafficPlan) item).getName() : String.valueOf(item);
    }
}
