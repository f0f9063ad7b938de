package com.mirora.ui;

import com.mirora.Sphinx;
import com.mirora.map.CityInfo;

/**
 * Hotel list of a city: shows the city's name.
 */
public class HotelListPanel extends ListPanel {

    public HotelListPanel(Sphinx sphinx) {
        super(sphinx);
    }

    public void reset() {
        setTitle(null);
        setNames(null);
    }

    public void setCity(CityInfo city) {
        setTitle(city.getName());
    }
}
