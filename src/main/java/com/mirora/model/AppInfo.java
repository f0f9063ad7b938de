package com.mirora.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A promoted app: its key, texts, icon file name, the two files to download and the first one's
 * md5.
 */
public class AppInfo {

    private final JSONObject json;

    public AppInfo(JSONObject json) {
        this.json = json;
    }

    /** Null when the text is not an app. */
    public static AppInfo fromJson(String text) {
        try {
            return new AppInfo(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    public final String toJson() {
        return json.toString();
    }

    public final String getKey() {
        return json.optString("key", null);
    }

    public final String getTitle() {
        return json.optString("title", null);
    }

    public final String getDescription() {
        return json.optString("description", null);
    }

    public final String getIconName() {
        return json.optString("icon", null);
    }

    public final String getUrl() {
        return json.optString("url", null);
    }

    public final String getSecondUrl() {
        return json.optString("url2", null);
    }

    public final String getMd5() {
        return json.optString("md5", null);
    }
}
