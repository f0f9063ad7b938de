package com.mirora.ui.traffic;

import com.mirora.Sphinx;
import com.mirora.model.TrafficQuery;
import com.mirora.ui.ListPanel;

/**
 * Lists the bus lines of a transit result.
 */
public class TrafficLinePanel extends ListPanel {

    public TrafficLinePanel(Sphinx sphinx) {
        super(sphinx);
    }

    public void setData(TrafficQuery query) {
        setNames(namesOf(query.getTrafficModel().getLineList()));
    }
}
