package com.mirora.model;

/*
 * WIRE FORMAT (the server stand-in follows this)
 *
 * Request: HTTP POST to serverAddress + "/" + apiType, body application/x-www-form-urlencoded
 * (UTF-8) holding every parameter of the query plus "city" (the city id) when one is set.
 * Answer: HTTP 200 with one JSON object. Every answer has "code" (int, 200 = ok) and may have
 * "msg" (text). Shared shapes:
 *   POI   = {"id":"p1","name":"..","address":"..","x":lon,"y":lat,"type":0,"source":0,"icon":0,
 *            "myComment":false}                    (every field optional)
 *   POINT = [lon,lat]
 *   PLAN  = {"type":1,"name":"..","points":[POINT,..]}     (a bus line uses the same shape)
 *
 * "s" (DataQuery), by "dty":
 *   1  search. k=keyword or tag, subty, i, info, ext, bias, cx/cy (centre lon/lat), poiid.
 *      -> {"code":200, "poi":{"showType":0|1,"list":[POI,..]},
 *          "cities":[{"id":1,"count":12},..], "region":{"x":lon,"y":lat,"bounds":[POINT,..]},
 *          "traffic":{"type":1,"plans":[PLAN,..],"lines":[PLAN,..]}}   (each part optional;
 *          traffic: type 1 for a line name, type 2 with the lines through a stop name)
 *   2, 4, 13, 14  category lists near cx/cy. -> {"code":200,"list":[POI,..]}, or {"code":700}
 *      when there are none.
 *   11 comments of a POI. poiid, ref=POI, bias=hot (hot list only); paging: time=<comment
 *      time>, direction=after|before. -> {"code":200,"more":true,"comments":[COMMENT,..]}
 *      COMMENT = {"id":7,"poiid":"p1","user":"..","content":"..","time":"2024-01-31 12:00:00",
 *                 "likes":3,"liked":false}   (times compare as strings, newest = greatest)
 *   18 pull messages. lc (city at the location), x, y, lx, ly, lt (accuracy), info=networkpush,
 *      msgIds (ids already shown, comma separated), lastsuc.
 *      -> {"code":200,"messages":[{"id":1,"type":30,
 *           "product":{"url":"..","content":".."},
 *           "poi":{"category":13,"subCategory":3,"description":"..","poi":POI,"subPoi":POI}},..]}
 *   23 filter config. configinfo={"1":"0.0.0"} (dty -> version held).
 *      -> {"code":200,"version":"1.0.0","options":[{"id":1,"name":"..","children":[OPTION,..]},..]}
 *   40 promoted apps. -> {"code":200,"pushTime":"7","apps":[{"key":"..","title":"..",
 *      "description":"..","icon":"file name","url":"..","url2":"..","md5":".."},..]}
 *   any other dty (e.g. 100) -> {"code":200}
 * "t" (TrafficQuery) route. sn, sx, sy (start name, lon, lat), en, ex, ey (end), mode (1 normal,
 *      2 simple, 3 deal); x/y are left out for a place without a position.
 *      -> {"code":200,"type":1,"plans":[PLAN,..]}                    route plans (none, with
 *                                                                    "msg", for no route)
 *         {"code":200,"type":2,"start":[POI,..],"end":[POI,..]}     endpoint candidates (either)
 *         {"code":200,"type":0,"msg":".."}                           nothing found
 * "c" (CommentData) op=c: new comment, poiid, content, type. op=l: like, cid (comment id).
 *      -> {"code":200}
 */

import android.content.Context;

import com.mirora.android.location.Position;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request: its parameters, city, display setup and, once run, its parsed response.
 */
public abstract class ResponseData {

    /** Base address of the map service; see the wire format above. */
    public static String serverAddress = System.getProperty("mirora.server", "http://127.0.0.1:8765");

    protected final Context context;
    protected final String apiType;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    protected int cityId = -1;
    protected ModelResponse response;
    /** -1 while no answer arrived, else the HTTP status. */
    protected int errorCode = -1;
    protected volatile boolean stopped;
    protected int sourceViewId = -1;
    protected int targetViewId = -1;
    protected String tipText;
    protected boolean turnPage;
    private volatile HttpURLConnection connection;

    protected ResponseData(Context context, String apiType) {
        this.context = context;
        this.apiType = apiType;
    }

    /** Builds the answer object for this kind of request. */
    protected abstract ModelResponse parse(JSONObject json) throws JSONException;

    public final void addParameter(String key, String value) {
        params.put(key, value);
    }

    public final void removeParameter(String key) {
        params.remove(key);
    }

    public final boolean hasParameter(String key) {
        return params.containsKey(key);
    }

    public final String getParameter(String key) {
        return params.get(key);
    }

    public final String getParamValue(String key) {
        return getParameter(key);
    }

    public final String getParam(String key) {
        return getParameter(key);
    }

    public final void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public final String getApiType() {
        return apiType;
    }

    public final ModelResponse getResponse() {
        return response;
    }

    public final ModelResponse getModelResponse() {
        return getResponse();
    }

    public final void setResponse(ModelResponse response) {
        this.response = response;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final boolean isTurnPage() {
        return turnPage;
    }

    public final int getSourceViewId() {
        return sourceViewId;
    }

    public final int getTargetViewId() {
        return targetViewId;
    }

    public final String getTipText() {
        return tipText;
    }

    /** Stops the request; a running query() returns without a response. */
    public final void stop() {
        stopped = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /**
     * Sends the request and parses the answer (blocking). On failure the response stays null and
     * getErrorCode() tells why (-1: no answer, else the HTTP status).
     */
    public void query() {
        response = null;
        errorCode = -1;
        if (stopped) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            Map<String, String> all = new LinkedHashMap<String, String>(params);
            if (cityId >= 0) {
                all.put("city", String.valueOf(cityId));
            }
            for (Map.Entry<String, String> e : all.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(serverAddress + "/" + apiType).openConnection();
            connection = conn;
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            errorCode = conn.getResponseCode();
            if (errorCode == HttpURLConnection.HTTP_OK) {
                JSONObject json = new JSONObject(read(conn.getInputStream()));
                if (!stopped) {
                    response = parse(json);
                }
            }
        } catch (IOException e) {
            // no answer: errorCode stays -1
        } catch (JSONException e) {
            // unreadable answer: no response
        } finally {
            connection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The whole stream as UTF-8 text; the stream is closed. */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }

    /** Copies the request state (not the answer) of another query. */
    protected void copyFrom(ResponseData other) {
        params.putAll(other.params);
        cityId = other.cityId;
        sourceViewId = other.sourceViewId;
        targetViewId = other.targetViewId;
        tipText = other.tipText;
        turnPage = other.turnPage;
    }

    static Position position(JSONArray point) {
        return point == null ? null : new Position(point.optDouble(1), point.optDouble(0));
    }

    static ArrayList<Position> positions(JSONArray points) {
        ArrayList<Position> list = new ArrayList<Position>();
        for (int i = 0; points != null && i < points.length(); i++) {
            list.add(position(points.optJSONArray(i)));
        }
        return list;
    }

    static List<MapItem> items(JSONArray array) {
        List<MapItem> list = new ArrayList<MapItem>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(MapItem.fromJson(array.optJSONObject(i)));
        }
        return list;
    }

    static List<TrafficPlan> plans(JSONArray array) {
        List<TrafficPlan> list = new ArrayList<TrafficPlan>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new TrafficPlan(array.optJSONObject(i)));
        }
        return list;
    }
}
