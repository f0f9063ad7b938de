package com.mirora.ui.traffic;

import android.content.ContentResolver;
import android.database.Cursor;

import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.model.MapItem;
import com.mirora.provider.MiroraProvider;
import com.mirora.provider.PoiColumns;
import com.mirora.provider.PoiRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The place history (PoiColumns rows: name, the place as JSON in data, time), newest first,
 * followed by the "select on map" row. Rows are PoiRecords.
 */
final class HistoryPoiList {

    private final Sphinx activity;
    private final List list = new ArrayList();

    HistoryPoiList(Sphinx activity) {
        this.activity = activity;
    }

    void load() {
        list.clear();
        Cursor cursor = activity.getContentResolver().query(PoiColumns.CONTENT_URI,
                new String[] { "name", "data" }, null, null, "time DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new PoiRecord(cursor.getString(0), MapItem.fromJson(cursor.getString(1))));
            }
            cursor.close();
        }
        list.add(new PoiRecord(activity.getString(R.string.selectded_point_on_map), null));
    }

    List getList() {
        return list;
    }

    /** Stores poi as the newest place, replacing an older entry of the same name. */
    void add(int index, MapItem poi) {
        ContentResolver resolver = activity.getContentResolver();
        String[] name = { poi.getName() };
        resolver.delete(PoiColumns.CONTENT_URI, "name=?", name);
        resolver.insert(PoiColumns.CONTENT_URI, MiroraProvider.row(0, poi.getName(), poi.toJson(), System.currentTimeMillis()));
        for (int i = list.size() - 1; i >= 0; i--) {
            PoiRecord rec = (PoiRecord) list.get(i);
            if (!rec.isSelectOnMap() && name[0].equals(rec.name)) {
                list.remove(i);
            }
        }
        list.add(index, new PoiRecord(poi.getName(), poi));
    }
}
