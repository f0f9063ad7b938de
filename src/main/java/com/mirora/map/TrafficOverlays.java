package com.mirora.map;

import android.graphics.Rect;

import com.common.core.geo.ZoomUtil;
import com.engine.map.layer.MapLayer;
import com.mirora.Sphinx;
import com.mirora.android.location.Position;
import com.mirora.model.MapItem;
import com.mirora.model.TrafficPlan;

import java.util.ArrayList;
import java.util.List;

/** Draws route plans on the map's route layer and keeps the plan list of the last route search. */
public class TrafficOverlays {
    private static List planList;

    /** Replaces the route layer's items with the plan's path points; the first carries the plan's name. */
    public static void drawPlan(Sphinx sphinx, TrafficPlan plan) {
        MapView mapView = sphinx.getMapView();
        MapLayer layer = mapView.getLayer(MapLayer.SECONDARY_LOCKED_LAYER);
        layer.clear();
        for (Position position : plan.getPositions()) {
            MapItem item = new MapItem();
            item.setPosition(position);
            if (layer.size() == 0) {
                item.setName(plan.getName());
            }
            layer.add(item);
        }
        mapView.invalidate();
    }

    /** Moves the map to the middle of the plan's points at the zoom that shows them all. */
    public static void focusPlan(TrafficPlan plan, Sphinx sphinx) {
        List<Position> points = plan.getPositions();
        if (points.isEmpty()) {
            return;
        }
        MapView mapView = sphinx.getMapView();
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (Position p : points) {
            minLat = Math.min(minLat, p.getLat());
            maxLat = Math.max(maxLat, p.getLat());
            minLon = Math.min(minLon, p.getLon());
            maxLon = Math.max(maxLon, p.getLon());
        }
        Rect rect = new Rect(0, 0, mapView.getWidth(), mapView.getHeight());
        float zoom = mapView.getWidth() > 0 ? ZoomUtil.getFitZoom(mapView.getWidth(), mapView.getHeight(), rect, new ArrayList<Position>(points))
                : mapView.getZoomLevel();
        mapView.moveTo(new Position((minLat + maxLat) / 2, (minLon + maxLon) / 2), zoom);
    }

    public static void setPlanList(Sphinx sphinx, List plans) {
        planList = plans;
    }
}
