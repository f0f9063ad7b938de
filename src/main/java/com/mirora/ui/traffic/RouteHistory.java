/*
 * Keeps the recent-route list in memory and mirrors it to the TransitPlanColumns table. load
 * rebuilds the list from the stored rows, while add, remove and moveToTop change the list and then
 * rewrite every row. The constructor starts the list empty, so load must run before it is read.
 */
package com.mirora.ui.traffic;

import android.content.ContentResolver;
import android.database.Cursor;

import com.mirora.Sphinx;
import com.mirora.model.MapItem;
import com.mirora.provider.MiroraProvider;
import com.mirora.provider.RoutePair;
import com.mirora.provider.TransitPlanColumns;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent routes, newest first, at most max of them; equal pairs (same endpoint names) are kept
 * once. Stored as TransitPlanColumns rows: name = the pair's key, data = [from, to] as JSON.
 */
final class RouteHistory {

    private final Sphinx activity;
    private final int max;
    private final List list = new ArrayList();

    RouteHistory(Sphinx activity, int max) {
        this.activity = activity;
        this.max = max;
    }

    void load() {
        list.clear();
        // Rows come back newest first because save gives them descending times.
        Cursor cursor = activity.getContentResolver().query(TransitPlanColumns.CONTENT_URI,
                new String[] { "data" }, null, null, "time DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    JSONArray pair = new JSONArray(cursor.getString(0));
                    list.add(new RoutePair(MapItem.fromJson(pair.getString(0)), MapItem.fromJson(pair.getString(1))));
                } catch (JSONException e) {
                    // a damaged row is skipped
                }
            }
            cursor.close();
        }
    }

    int size() {
        return list.size();
    }

    List getList() {
        return list;
    }

    RoutePair get(int index) {
        return (RoutePair) list.get(index);
    }

    int indexOf(RoutePair pair) {
        return list.indexOf(pair);
    }

    /** Puts pair first; the oldest entries beyond max are dropped. */
    void add(RoutePair pair) {
        list.remove(pair);
        list.add(0, pair);
        // With max 5 and six entries, index 5, the oldest, is removed. load does not trim, so a
        // longer stored history shows in full until the next add.
        while (list.size() > max) {
            list.remove(max);
        }
        save();
    }

    void remove(RoutePair pair) {
        list.remove(pair);
        save();
    }

    void moveToTop(RoutePair pair) {
        add(pair);
    }

    private void save() {
        ContentResolver resolver = activity.getContentResolver();
        // Every row is dropped and the whole list written again, so after each change the stored
        // rows follow the list.
        resolver.delete(TransitPlanColumns.CONTENT_URI, null, null);
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.size(); i++) {
            RoutePair pair = (RoutePair) list.get(i);
            String data = new JSONArray().put(pair.from.toJson()).put(pair.to.toJson()).toString();
            // Times now, now-1, now-2 and so on keep the list order under load's time DESC sort,
            // even when every row is written within the same millisecond.
            resolver.insert(TransitPlanColumns.CONTENT_URI, MiroraProvider.row(0, pair.getKey(), data, now - i));
        }
    }
}
