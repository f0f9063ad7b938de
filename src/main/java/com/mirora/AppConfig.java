package com.mirora;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.mirora.android.app.TKApplication;
import com.mirora.android.location.Position;
import com.mirora.map.CityInfo;
import com.mirora.map.MapEngine;
import com.mirora.map.MapView;

/**
 * The app's configuration: one SharedPreferences store for settings (getPref/setPref, also under
 * the names getString/setString/putString), config values (kept in the same store), screen
 * metrics, global switches, and the current and located cities.
 */
public class AppConfig {
    static final String PREFS_NAME = "mirora";

    /** Set by initialize; null means the configuration is not loaded yet. */
    public static AppConfig instance;
    public static DisplayMetrics displayMetrics;
    /** The city at the last location fix, or null (set by LocationHelper). */
    public static CityInfo locationCityInfo;
    public static boolean analyticsEnabled = true;
    public static boolean debugMode;
    public static boolean airplaneMode;
    public static int alarmRetryMinutes = 30;
    public static int netChangeAlarmMinutes = 10;

    public final Context context;

    private AppConfig(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AppConfig(context.getApplicationContext());
        }
        displayMetrics = context.getResources().getDisplayMetrics();
        updateAirplaneMode(context);
    }

    /** Initializes with the application when nothing has yet (background threads, receivers). */
    public static void ensureInitialized() {
        if (instance == null && TKApplication.getInstance() != null) {
            initialize(TKApplication.getInstance());
        }
    }

    public static void initRadar() {
        ensureInitialized();
    }

    public static void updateAirplaneMode(Context context) {
        airplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** A config value, "" when it is not set. */
    public static String getConfigValue(Context context, String key) {
        return getPref(context, "config_" + key, "");
    }

    /** A feature is on unless its config value "feature<n>" is "0". */
    public static boolean isFeatureEnabled(byte feature) {
        ensureInitialized();
        return !"0".equals(getConfigValue(instance.context, "feature" + feature));
    }

    /** Comments per page. */
    public static int getPageSize() {
        return 10;
    }

    public static String getPref(Context context, String key, String def) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void setPref(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return getPref(context, key, def);
    }

    public static void setString(Context context, String key, String value) {
        setPref(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        setPref(context, key, value);
    }

    /**
     * The current city: the city at the map's centre when the map shows one (it is remembered),
     * else the remembered one, else the first city of the city file.
     */
    public static CityInfo getCurrentCity(Context context) {
        MapView mapView = MapEngine.getInstance().getMapView();
        Position center = mapView == null ? null : mapView.getCenter();
        int id = MapEngine.getCityId(center);
        if (id >= 0) {
            setPref(context, "prefs_current_city_id", String.valueOf(id));
            return MapEngine.getCityInfo(id);
        }
        String saved = getPref(context, "prefs_current_city_id", null);
        return saved != null ? MapEngine.getCityInfo(Integer.parseInt(saved)) : MapEngine.getInstance().getCities().get(0);
    }
}
