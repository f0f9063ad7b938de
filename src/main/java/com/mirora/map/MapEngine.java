package com.mirora.map;

import android.content.Context;

import com.engine.map.layer.MapLayer;
import com.mirora.AppConfig;
import com.mirora.R;
import com.mirora.android.location.Position;
import com.mirora.model.MapItem;
import com.mirora.model.ResponseData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The map engine stand-in: loads the city data (assets/cities.json) once, does the city lookups,
 * and drives the MapView's layers (cities and my location on the base layer).
 */
public class MapEngine {
    static final String CITY_FILE = "cities.json";
    private static MapEngine instance;

    private Context context;
    private List<CityInfo> cities;
    private MapView mapView;
    private MapItem myLocation;

    public static synchronized MapEngine getInstance() {
        if (instance == null) {
            instance = new MapEngine();
        }
        return instance;
    }

    /** Keeps the application context and loads the city file if it is not loaded yet. */
    public void attach(Context context) {
        this.context = context.getApplicationContext();
        getCities();
    }

    public void release() {
        mapView = null;
        myLocation = null;
        cities = null;
    }

    /** The cities of the city file, in file order (loaded on first use). */
    public synchronized List<CityInfo> getCities() {
        if (cities == null) {
            Context ctx = context != null ? context : AppConfig.instance.context;
            try {
                JSONArray array = new JSONObject(ResponseData.read(ctx.getAssets().open(CITY_FILE))).getJSONArray("cities");
                List<CityInfo> list = new ArrayList<CityInfo>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    JSONArray b = o.getJSONArray("bounds");
                    list.add(new CityInfo(o.getInt("id"), o.getString("name"), new Position(o.getDouble("lat"), o.getDouble("lon")),
                            new double[] {b.getDouble(0), b.getDouble(1), b.getDouble(2), b.getDouble(3)}, o.getBoolean("available")));
                }
                cities = list;
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + CITY_FILE, e);
            }
        }
        return cities;
    }

    /** The city with this id; an unknown id gives an unavailable city with no position. */
    public static CityInfo getCityInfo(int cityId) {
        for (CityInfo city : getInstance().getCities()) {
            if (city.getId() == cityId) {
                return city;
            }
        }
        return new CityInfo(cityId, "", null, null, false);
    }

    /** The id of the city whose bounds hold the position, or -1. */
    public static int getCityId(Position position) {
        if (position != null) {
            for (CityInfo city : getInstance().getCities()) {
                if (city.contains(position)) {
                    return city.getId();
                }
            }
        }
        return -1;
    }

    public Position convertPosition(Position position) {
        return position;
    }

    /** Shows the cities on the view's base layer; a view with no centre yet moves to the current city. */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
        myLocation = null;
        refreshCity();
        if (mapView.getCenter() == null) {
            mapView.moveTo(AppConfig.getCurrentCity(mapView.getContext()).getPosition(), 11f);
        }
    }

    public MapView getMapView() {
        return mapView;
    }

    /** Reloads the city file and redraws the cities (and my location) on the base layer. */
    public void refreshCity() {
        synchronized (this) {
            cities = null;
        }
        if (mapView == null) {
            return;
        }
        MapLayer base = mapView.getLayer(MapLayer.BASE_LAYER);
        base.clear();
        for (CityInfo city : getCities()) {
            MapItem item = new MapItem();
            item.setName(city.getName());
            item.setPosition(city.getPosition());
            base.add(item);
        }
        if (myLocation != null) {
            base.add(myLocation);
        }
        mapView.invalidate();
    }

    /** Moves the my-location item; a null position reports status 400 (no location). */
    public void updateLocation(Position position) {
        if (mapView == null) {
            return;
        }
        if (position == null) {
            mapView.reportStatus(400);
            return;
        }
        if (myLocation == null) {
            myLocation = new MapItem();
            myLocation.setType(1);
            myLocation.setName(mapView.getContext().getString(R.string.my_location));
            mapView.getLayer(MapLayer.BASE_LAYER).add(myLocation);
        }
        myLocation.setPosition(position);
        mapView.invalidate();
    }

    public void clearLayer(String layerName) {
        if (mapView != null) {
            mapView.getLayer(layerName).clear();
            mapView.invalidate();
        }
    }

    /** Sets the view to this zoom level (the level the map settled on). */
    public void updateScale(float level) {
        if (mapView != null) {
            mapView.setZoomLevel(level);
        }
    }
}
