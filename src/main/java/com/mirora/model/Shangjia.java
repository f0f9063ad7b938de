package com.mirora.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
            InputStream in = context.getAssets().open("vendors.json");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            JSONArray array = new JSONObject(buf.toString("UTF-8")).getJSONArray(key);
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
