package com.mirora.ui;

import com.mirora.AppConfig;
import com.mirora.Sphinx;

/**
 * Map information: shows the name of the city the map is in.
 */
public class MapInfoPanel extends ListPanel {

    public MapInfoPanel(Sphinx sphinx) {
        super(sphinx);
    }

    public void refresh() {
        setTitle(AppConfig.getCurrentCity(activity).getName());
    }
}
