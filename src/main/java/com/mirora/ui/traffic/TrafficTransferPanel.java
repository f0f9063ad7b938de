package com.mirora.ui.traffic;

import com.mirora.Sphinx;
import com.mirora.model.TrafficQuery;
import com.mirora.ui.ListPanel;

/**
 * Lists the transfer plans of a route result.
 */
public class TrafficTransferPanel extends ListPanel {

    public TrafficTransferPanel(Sphinx sphinx) {
        super(sphinx);
    }

    public void setQuery(TrafficQuery query) {
        setNames(namesOf(query.getResult().getPlanList()));
    }
}
