package com.engine.map.layer;

import com.mirora.map.PopupTapListener;
import com.mirora.model.MapItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A named overlay layer of the map holding MapItems. The map panel blocks long presses and popups
 * while it shows one of the three locked layers: the POI results, a route plan, a selected point.
 */
public class MapLayer {
    public static final String BASE_LAYER = "base";
    public static final String PRIMARY_LOCKED_LAYER = "poi";
    public static final String SECONDARY_LOCKED_LAYER = "traffic";
    public static final String TERTIARY_LOCKED_LAYER = "select";
    public static final String LONG_CLICK_LAYER = "long_click";
    public static final String POPUP_LAYER = "popup";

    private final String name;
    private final List<MapItem> items = new ArrayList<MapItem>();
    public boolean visible = true;
    public boolean clickable = true;
    /** How the items are drawn, e.g. "POPUP_ITEM" or "FALLING_ITEM"; null for plain dots. */
    public String tag;
    /** Gets the taps on this layer's items instead of the map's PopupTapListener when set. */
    public PopupTapListener tapListener;

    public MapLayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int size() {
        return items.size();
    }

    public MapItem getItem(int index) {
        return items.get(index);
    }

    public void add(MapItem item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
        tag = null;
        tapListener = null;
    }
}
