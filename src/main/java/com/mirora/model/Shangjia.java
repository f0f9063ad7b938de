package com.mirora.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A merchant partner. The list is loaded once at startup from assets/vendors.json ("shangjia").
 */
public class Shangjia {

    private static List<Shangjia> list = new ArrayList<Shangjia>();

    private final long id;
    private final String name;

    Shangjia(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name", "");
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public static void loadList(Context context) {
        list = load(context, "shangjia");
    }

    public static List<Shangjia> getList() {
        return list;
    }

    /** The entries under key in assets/vendors.json; empty when the file cannot be read. */
    static List<Shangjia> load(Context context, String key) {
        List<Shangjia> result = new ArrayList<Shangjia>();
        try {
            JSONArray array = new JSONObject(ResponseData.read(context.getAssets().open("vendors.json"))).getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                result.add(new Shangjia(array.getJSONObject(i)));
            }
        } catch (IOException e) {
            // no list
        } catch (JSONException e) {
            // no list
        }
        return result;
    }
}
