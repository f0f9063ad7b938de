package com.mirora.provider;

import android.content.ContentResolver;
import android.content.Context;

import com.mirora.model.HistoryWord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search history words, stored through HistoryColumns; data holds the place in MapItem's JSON
 * form (address, x, y).
 */
public final class HistoryWordTable {

    /** Stores the word as the newest of its type; an older row with the same word is replaced. */
    public static void addHistoryWord(Context context, HistoryWord word, int type) {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("address", word.getAddress());
            if (word.getPosition() != null) {
                data.put("x", word.getPosition().getLon());
                data.put("y", word.getPosition().getLat());
            }
        } catch (JSONException e) {
            // only finite coordinates are stored
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(HistoryColumns.CONTENT_URI, "type=? AND name=?", new String[] {String.valueOf(type), word.getName()});
        resolver.insert(HistoryColumns.CONTENT_URI, MiroraProvider.row(type, word.getName(), data.toString(), System.currentTimeMillis()));
    }
}
