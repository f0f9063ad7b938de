package com.mirora.ui;

import com.mirora.Sphinx;
import com.mirora.map.CityInfo;

/**
 * Subway map of a city: shows the city's name.
 */
public class SubwayMapPanel extends ListPanel {

    public SubwayMapPanel(Sphinx sphinx) {
        super(sphinx);
    }

    public void setCityInfo(CityInfo city) {
        setTitle(city.getName());
    }

    public void setCity(CityInfo city) {
        setCityInfo(city);
    }
}
