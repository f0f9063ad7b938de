package com.mirora.stat;

import android.content.Context;
import android.text.TextUtils;

import com.mirora.model.ResponseData;
import com.mirora.stats.StatManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

/**
 * Uploads stats to the server: HTTP POST to ResponseData.serverAddress + "/stats", form-encoded
 * (UTF-8) "actions" (one action "code,param,.." per line) plus either "adid", "channel",
 * "version" (report) or "file" (upload of a stats file). HTTP 200 means taken.
 */
public final class Reporter {

    /** Sends the actions statManager kept with the ad identifiers; sent actions are dropped. */
    public static boolean report(Context context, StatManager statManager, String adId, String adChannel, String adVersion) {
        List<String> actions = statManager.getActions();
        boolean sent = post("adid=" + encode(adId) + "&channel=" + encode(adChannel) + "&version=" + encode(adVersion)
                + "&actions=" + encode(TextUtils.join("\n", actions)));
        if (sent) {
            statManager.clear(actions.size());
        }
        return sent;
    }

    /** Sends the lines of a stats file LogService wrote. */
    public static boolean upload(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            return post("file=" + encode(file.getName()) + "&actions=" + encode(text));
        } catch (IOException e) {
            return false;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static boolean post(String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ResponseData.serverAddress + "/stats").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            return conn.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
