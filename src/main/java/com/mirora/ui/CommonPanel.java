package com.mirora.ui;

import com.mirora.Sphinx;
import com.mirora.android.location.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the points measured on the map (MEASURE_DISTANCE mode).
 */
public class CommonPanel extends ListPanel {

    private final List<String> points = new ArrayList<String>();

    public CommonPanel(Sphinx sphinx) {
        super(sphinx);
    }

    public void addPoint(Position position) {
        points.add(position.getLat() + ", " + position.getLon());
        setNames(points);
    }
}
