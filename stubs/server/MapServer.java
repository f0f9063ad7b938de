/*
 * The map-service stand-in: a small HTTP server on 127.0.0.1 that plays the map service for tests
 * and manual runs. It reads its own data file (stubs/server/data.json) and computes every answer
 * from the request and that data, in the wire format documented at the top of
 * com.mirora.model.ResponseData. Likes, uploaded comments and stats/share posts live in memory.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int)} (port 0 = any free port), read the port with {@link #getPort()},
 * end with {@link #stop()}.
 */
public final class MapServer {

    /** The app's AppConfig.getPageSize(). */
    private static final int PAGE_SIZE = 10;

    /** The longest walk (km) to and from a bus line, and of a walking plan where no line serves. */
    private static final double WALK_KM = 5;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JSONObject data;
    private final File filesDir;
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final Set<Long> liked = new HashSet<Long>();
    private final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();

    private MapServer(int port, File dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        comments.addAll(objects(data.optJSONArray("comments")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on port (0: any free port) with stubs/server/data.json of the working dir. */
    public static MapServer start(int port) throws IOException {
        return start(port, "stubs/server/data.json");
    }

    public static MapServer start(int port, String dataPath) throws IOException {
        return new MapServer(port, new File(dataPath));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Every POST to /stats and /share so far: its form fields plus "path" (stats or share). */
    public synchronized List<Map<String, String>> getPosts() {
        return new ArrayList<Map<String, String>>(posts);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File file = servedFile(path.substring(7));
                if (file == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String answer;
            synchronized (this) {
                answer = answer(path.substring(1), p).toString();
            }
            send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // One request per connection: no idle kept-alive socket that the server may close under a client.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text != null && text.length() > 0) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private JSONObject answer(String api, Map<String, String> p) throws JSONException {
        JSONObject r = new JSONObject().put("code", 200);
        if ("s".equals(api)) {
            String dty = String.valueOf(p.get("dty"));
            switch (dty) {
                case "1": search(p, r); break;
                case "2": case "4": case "13": case "14": categoryList(Integer.parseInt(dty), p, r); break;
                case "11": commentPage(p, r); break;
                case "18": pull(p, r); break;
                case "23": r.put("version", data.getJSONObject("filter").getString("version"))
                        .put("options", data.getJSONObject("filter").getJSONArray("options")); break;
                case "40": appList(r); break;
                default: break;
            }
        } else if ("t".equals(api)) {
            route(p, r);
        } else if ("c".equals(api)) {
            comment(p);
        } else if ("stats".equals(api) || "share".equals(api)) {
            p.put("path", api);
            posts.add(p);
        }
        return r;
    }

    // ---- search ("s" dty 1) ----

    private void search(Map<String, String> p, JSONObject r) throws JSONException {
        String k = p.containsKey("k") ? p.get("k").trim() : "";
        int city = city(p, "cx", "cy");
        for (JSONObject c : objects(data.optJSONArray("cities"))) {
            if (c.getString("name").equalsIgnoreCase(k)) {
                JSONArray b = c.getJSONArray("bounds");
                r.put("region", new JSONObject().put("x", (b.getDouble(1) + b.getDouble(3)) / 2).put("y", (b.getDouble(0) + b.getDouble(2)) / 2)
                        .put("bounds", new JSONArray().put(point(b.getDouble(1), b.getDouble(0)))
                                .put(point(b.getDouble(3), b.getDouble(2)))));
                return;
            }
        }
        JSONArray lines = new JSONArray();
        JSONArray through = new JSONArray(); // the lines with a stop named k
        for (JSONObject line : objects(data.optJSONArray("lines"))) {
            if (city < 0 || line.getInt("city") == city) {
                JSONArray stops = line.getJSONArray("stops");
                JSONArray points = new JSONArray();
                boolean stop = false;
                for (int i = 0; i < stops.length(); i++) {
                    points.put(point(stops.getJSONArray(i).getDouble(1), stops.getJSONArray(i).getDouble(2)));
                    stop |= stops.getJSONArray(i).getString(0).equalsIgnoreCase(k);
                }
                JSONObject plan = plan(2, line.getString("name") + " (" + stops.getJSONArray(0).getString(0) + " - "
                        + stops.getJSONArray(stops.length() - 1).getString(0) + ")", points);
                if (line.getString("name").equalsIgnoreCase(k)) {
                    lines.put(plan);
                } else if (stop) {
                    through.put(plan);
                }
            }
        }
        if (lines.length() > 0) {
            // A line name: the line as a type 1 answer's plan (the transit hub).
            r.put("traffic", new JSONObject().put("type", 1).put("plans", lines).put("lines", lines));
            return;
        }
        if (through.length() > 0) {
            // A stop name: the lines through it as a type 2 answer (the line panel).
            r.put("traffic", new JSONObject().put("type", 2).put("lines", through));
            return;
        }
        Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (JSONObject poi : objects(data.optJSONArray("pois"))) {
            if (matches(poi, k)) {
                counts.merge(poi.getInt("city"), 1, Integer::sum);
                if (city < 0 || poi.getInt("city") == city) {
                    hits.add(poi);
                }
            }
        }
        if (hits.isEmpty() && !counts.isEmpty()) {
            JSONArray cities = new JSONArray();
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                cities.put(new JSONObject().put("id", e.getKey()).put("count", e.getValue()));
            }
            r.put("cities", cities); // with the empty POI part below, as every search answer has one
        }
        sortByDistance(hits, p, "cx", "cy");
        // One hit is shown in the detail view on the map; none (also shown that way) makes the
        // app say "not found"; several are listed.
        r.put("poi", new JSONObject().put("showType", hits.size() <= 1 ? 1 : 0).put("list", pois(hits)));
    }

    private static boolean matches(JSONObject poi, String k) throws JSONException {
        if (k.length() == 0) {
            return false;
        }
        if (poi.getString("name").toLowerCase().contains(k.toLowerCase()) || poi.optString("category").equalsIgnoreCase(k)) {
            return true;
        }
        JSONArray tags = poi.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            if (tags.getString(i).equalsIgnoreCase(k)) {
                return true;
            }
        }
        return false;
    }

    // ---- category lists (dty 2, 4, 13, 14) ----

    private void categoryList(int dty, Map<String, String> p, JSONObject r) throws JSONException {
        int city = city(p, "cx", "cy");
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (JSONObject poi : objects(data.optJSONArray("pois"))) {
            JSONArray lists = poi.optJSONArray("lists");
            for (int i = 0; lists != null && i < lists.length(); i++) {
                if (lists.getInt(i) == dty && (city < 0 || poi.getInt("city") == city)) {
                    hits.add(poi);
                }
            }
        }
        if (hits.isEmpty()) {
            r.put("code", 700);
        } else {
            sortByDistance(hits, p, "cx", "cy");
            r.put("list", pois(hits));
        }
    }

    // ---- comments (dty 11 and "c") ----

    private void commentPage(Map<String, String> p, JSONObject r) throws JSONException {
        final boolean hot = "hot".equals(p.get("bias"));
        String time = p.get("time");
        final boolean after = "after".equals(p.get("direction"));
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : comments) {
            if (!c.getString("poiid").equals(p.get("poiid")) || (hot && c.getInt("likes") == 0)) {
                continue;
            }
            int cmp = time == null ? 0 : c.getString("time").compareTo(time);
            if (time == null || (after ? cmp > 0 : cmp < 0)) {
                list.add(c);
            }
        }
        Comparator<JSONObject> newest = Comparator.comparing((JSONObject c) -> c.optString("time")).reversed();
        // "after": the page right above the anchor time, else the page right below it (the hot
        // list is the liked comments, paged by time as the app pages it)
        list.sort(after ? newest.reversed() : newest);
        List<JSONObject> page = new ArrayList<JSONObject>(list.subList(0, Math.min(PAGE_SIZE, list.size())));
        page.sort(newest);
        JSONArray out = new JSONArray();
        for (JSONObject c : page) {
            out.put(new JSONObject().put("id", c.getLong("id")).put("poiid", c.getString("poiid"))
                    .put("user", c.getString("user")).put("content", c.getString("content"))
                    .put("time", c.getString("time")).put("likes", c.getInt("likes"))
                    .put("liked", liked.contains(c.getLong("id"))));
        }
        r.put("more", list.size() > PAGE_SIZE).put("comments", out);
    }

    private void comment(Map<String, String> p) throws JSONException {
        if ("c".equals(p.get("op")) && p.get("poiid") != null && p.get("content") != null) {
            long id = 0;
            for (JSONObject c : comments) {
                id = Math.max(id, c.getLong("id"));
            }
            comments.add(new JSONObject().put("id", id + 1).put("poiid", p.get("poiid")).put("user", "me")
                    .put("content", p.get("content")).put("likes", 0).put("mine", true)
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        } else if ("l".equals(p.get("op"))) {
            for (JSONObject c : comments) {
                if (String.valueOf(c.getLong("id")).equals(p.get("cid")) && liked.add(c.getLong("id"))) {
                    c.put("likes", c.getInt("likes") + 1);
                }
            }
        }
    }

    // ---- pull messages (dty 18) ----

    private void pull(Map<String, String> p, JSONObject r) throws JSONException {
        Set<String> shown = new HashSet<String>(Arrays.asList(String.valueOf(p.get("msgIds")).split(",")));
        JSONArray out = new JSONArray();
        for (JSONObject m : objects(data.optJSONArray("messages"))) {
            if (shown.contains(String.valueOf(m.getLong("id")))) {
                continue;
            }
            JSONObject msg = new JSONObject(m.toString());
            JSONObject poi = msg.optJSONObject("poi");
            for (String key : new String[] {"poi", "subPoi"}) {
                if (poi != null && poi.has(key)) {
                    poi.put(key, poi(poiById(poi.getString(key))));
                }
            }
            out.put(msg);
        }
        r.put("messages", out);
    }

    // ---- promoted apps (dty 40) and their files ----

    private void appList(JSONObject r) throws JSONException {
        JSONObject apps = data.getJSONObject("apps");
        JSONArray out = new JSONArray();
        for (JSONObject a : objects(apps.optJSONArray("list"))) {
            out.put(new JSONObject().put("key", a.getString("key")).put("title", a.getString("title"))
                    .put("description", a.getString("description")).put("icon", a.getString("icon"))
                    .put("url", "/files/" + a.getString("file")).put("url2", "/files/" + a.getString("icon"))
                    .put("md5", a.has("md5") ? a.getString("md5") : md5(file(a.getString("file")))));
        }
        r.put("pushTime", apps.getString("pushTime")).put("apps", out);
    }

    /** name in the files folder, else in target/server-files (the package pom.xml builds with aapt). */
    private File file(String name) {
        File file = new File(filesDir, name);
        return file.isFile() ? file : new File("target/server-files", name);
    }

    /** The file of that name when an app of the data lists it, else null. */
    private File servedFile(String name) {
        try {
            for (JSONObject a : objects(data.getJSONObject("apps").optJSONArray("list"))) {
                if (name.equals(a.getString("file")) || name.equals(a.getString("icon"))) {
                    File file = file(name);
                    return file.isFile() ? file : null;
                }
            }
        } catch (JSONException e) {
            // no apps
        }
        return null;
    }

    private static String md5(File file) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    // ---- route ("t") ----

    private void route(Map<String, String> p, JSONObject r) throws JSONException {
        int city = city(p, "sx", "sy");
        List<JSONObject> start = place(p, "s", city);
        List<JSONObject> end = place(p, "e", city);
        if (start.isEmpty() || end.isEmpty()) {
            r.put("type", 0).put("msg", "No place named " + (start.isEmpty() ? p.get("sn") : p.get("en")));
            return;
        }
        if (start.size() > 1 || end.size() > 1) {
            r.put("type", 2);
            if (start.size() > 1) {
                r.put("start", pois(start));
            }
            if (end.size() > 1) {
                r.put("end", pois(end));
            }
            return;
        }
        double[] s = {start.get(0).getDouble("x"), start.get(0).getDouble("y")};
        double[] e = {end.get(0).getDouble("x"), end.get(0).getDouble("y")};
        List<Object[]> plans = new ArrayList<Object[]>(); // {plan, minutes, walking km}
        Object[] bus = busPlan(s, e, city);
        if (bus != null && (Double) bus[2] <= WALK_KM) {
            plans.add(bus);
        }
        double walk = km(s, e);
        if (walk <= WALK_KM || !plans.isEmpty()) {
            plans.add(new Object[] {plan(3, String.format("Walk %.1f km, %d min", walk, Math.round(walk * 12)),
                    new JSONArray().put(point(s[0], s[1])).put(point(e[0], e[1]))), walk * 12, walk});
        }
        if (plans.isEmpty()) {
            // no line serves the pair and it is too far to walk: no route
            r.put("msg", "No route from " + p.get("sn") + " to " + p.get("en"));
        }
        // mode 3 (less walking) orders by walking distance, 1 and 2 by time (no plan transfers)
        final int key = "3".equals(p.get("mode")) ? 2 : 1;
        plans.sort(Comparator.comparingDouble((Object[] a) -> (Double) a[key]));
        JSONArray out = new JSONArray();
        for (Object[] plan : plans) {
            out.put(plan[0]);
        }
        r.put("type", 1).put("plans", out);
    }

    /** A place given by position (one synthetic POI), else the POIs of the city named like it. */
    private List<JSONObject> place(Map<String, String> p, String prefix, int city) throws JSONException {
        String name = p.containsKey(prefix + "n") ? p.get(prefix + "n").trim() : "";
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (p.containsKey(prefix + "x") && p.containsKey(prefix + "y")) {
            found.add(new JSONObject().put("name", name).put("x", Double.parseDouble(p.get(prefix + "x")))
                    .put("y", Double.parseDouble(p.get(prefix + "y"))));
            return found;
        }
        for (JSONObject poi : objects(data.optJSONArray("pois"))) {
            if (city >= 0 && poi.getInt("city") != city) {
                continue;
            }
            if (poi.getString("name").equalsIgnoreCase(name)) {
                return new ArrayList<JSONObject>(Collections.singletonList(poi));
            }
            if (poi.getString("name").toLowerCase().contains(name.toLowerCase())) {
                found.add(poi);
            }
        }
        return found;
    }

    /** The best one-line bus plan from s to e: walk to the nearest stop, ride, walk on. */
    private Object[] busPlan(double[] s, double[] e, int city) throws JSONException {
        Object[] best = null;
        for (JSONObject line : objects(data.optJSONArray("lines"))) {
            if (city >= 0 && line.getInt("city") != city) {
                continue;
            }
            JSONArray stops = line.getJSONArray("stops");
            int from = nearestStop(stops, s);
            int to = nearestStop(stops, e);
            if (from == to) {
                continue;
            }
            JSONArray points = new JSONArray().put(point(s[0], s[1]));
            double ride = 0;
            int step = from < to ? 1 : -1;
            for (int i = from; ; i += step) {
                points.put(point(stop(stops, i)[0], stop(stops, i)[1]));
                if (i == to) {
                    break;
                }
                ride += km(stop(stops, i), stop(stops, i + step));
            }
            points.put(point(e[0], e[1]));
            double walk = km(s, stop(stops, from)) + km(stop(stops, to), e);
            double minutes = walk * 12 + ride * 3;
            if (best == null || minutes < (Double) best[1]) {
                String name = String.format("%s: %s - %s, %d stops, %d min", line.getString("name"),
                        stops.getJSONArray(from).getString(0), stops.getJSONArray(to).getString(0),
                        Math.abs(to - from), Math.round(minutes));
                best = new Object[] {plan(2, name, points), minutes, walk};
            }
        }
        return best;
    }

    private static int nearestStop(JSONArray stops, double[] at) throws JSONException {
        int best = 0;
        for (int i = 1; i < stops.length(); i++) {
            if (km(stop(stops, i), at) < km(stop(stops, best), at)) {
                best = i;
            }
        }
        return best;
    }

    private static double[] stop(JSONArray stops, int i) throws JSONException {
        return new double[] {stops.getJSONArray(i).getDouble(1), stops.getJSONArray(i).getDouble(2)};
    }

    // ---- shared helpers ----

    /** The request's city, else the city whose bounds hold the point (xKey, yKey), else -1. */
    private int city(Map<String, String> p, String xKey, String yKey) throws JSONException {
        if (p.containsKey("city")) {
            return Integer.parseInt(p.get("city"));
        }
        if (p.containsKey(xKey) && p.containsKey(yKey)) {
            double x = Double.parseDouble(p.get(xKey));
            double y = Double.parseDouble(p.get(yKey));
            for (JSONObject c : objects(data.optJSONArray("cities"))) {
                JSONArray b = c.getJSONArray("bounds");
                if (y >= b.getDouble(0) && x >= b.getDouble(1) && y <= b.getDouble(2) && x <= b.getDouble(3)) {
                    return c.getInt("id");
                }
            }
        }
        return -1;
    }

    private static void sortByDistance(List<JSONObject> pois, Map<String, String> p, String xKey, String yKey) {
        if (p.containsKey(xKey) && p.containsKey(yKey)) {
            final double[] at = {Double.parseDouble(p.get(xKey)), Double.parseDouble(p.get(yKey))};
            pois.sort(Comparator.comparingDouble((JSONObject o) -> km(new double[] {o.optDouble("x"), o.optDouble("y")}, at)));
        }
    }

    /** Rough distance in km between two (lon, lat) points; fine within a city. */
    private static double km(double[] a, double[] b) {
        double dx = (a[0] - b[0]) * 111.32 * Math.cos(Math.toRadians((a[1] + b[1]) / 2));
        double dy = (a[1] - b[1]) * 110.57;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private JSONObject poiById(String id) throws JSONException {
        for (JSONObject poi : objects(data.optJSONArray("pois"))) {
            if (poi.getString("id").equals(id)) {
                return poi;
            }
        }
        throw new JSONException("no POI " + id);
    }

    private JSONArray pois(List<JSONObject> list) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject poi : list) {
            out.put(poi(poi));
        }
        return out;
    }

    /** The wire form of a POI of the data (myComment: a comment was uploaded for it). */
    private JSONObject poi(JSONObject d) throws JSONException {
        JSONObject o = new JSONObject().putOpt("id", d.optString("id", null)).put("name", d.getString("name"))
                .putOpt("address", d.optString("address", null)).put("x", d.getDouble("x")).put("y", d.getDouble("y"));
        for (JSONObject c : comments) {
            if (c.optBoolean("mine") && c.getString("poiid").equals(o.optString("id"))) {
                o.put("myComment", true);
            }
        }
        return o;
    }

    private static JSONObject plan(int type, String name, JSONArray points) throws JSONException {
        return new JSONObject().put("type", type).put("name", name).put("points", points);
    }

    private static JSONArray point(double lon, double lat) throws JSONException {
        return new JSONArray().put(lon).put(lat);
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }
}
