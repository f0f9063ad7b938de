package com.common.core.geo;

import android.graphics.Rect;

import com.mirora.android.location.Position;
import com.mirora.map.MapView;

import java.util.ArrayList;

/** Zoom levels for the map (MapView's scale: 360 / (256 * 2^zoom) degrees per pixel). */
public class ZoomUtil {
    /**
     * The largest zoom level at which all the bound positions fit into the visible rect (the
     * screen size when the rect is empty).
     */
    public static float getFitZoom(int screenWidth, int screenHeight, Rect visibleRect, ArrayList bounds) {
        int w = visibleRect != null && visibleRect.width() > 0 ? visibleRect.width() : screenWidth;
        int h = visibleRect != null && visibleRect.height() > 0 ? visibleRect.height() : screenHeight;
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (Object o : bounds) {
            Position p = (Position) o;
            minLat = Math.min(minLat, p.getLat());
            maxLat = Math.max(maxLat, p.getLat());
            minLon = Math.min(minLon, p.getLon());
            maxLon = Math.max(maxLon, p.getLon());
        }
        double dpp = Math.max((maxLon - minLon) / w, (maxLat - minLat) / h);
        if (dpp <= 0) {
            return MapView.MAX_ZOOM;
        }
        double zoom = Math.log(360.0 / (256.0 * dpp)) / Math.log(2);
        return (float) Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
    }
}
