package com.mirora.ui;

import android.location.Location;

import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.android.location.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the points measured on the map (MEASURE_DISTANCE mode) and their total distance.
 */
public class CommonPanel extends ListPanel {

    private final List<String> points = new ArrayList<String>();
    private Position last;
    private float total;

    public CommonPanel(Sphinx sphinx) {
        super(sphinx);
    }

    /** Lists the point and shows the total distance along the points in the title. */
    public void addPoint(Position position) {
        if (last != null) {
            float[] distance = new float[1];
            Location.distanceBetween(last.getLat(), last.getLon(), position.getLat(), position.getLon(), distance);
            total += distance[0];
        }
        last = position;
        points.add(position.getLat() + ", " + position.getLon());
        setNames(points);
        setTitle(getString(R.string.measure_total, Math.round(total)));
    }
}
