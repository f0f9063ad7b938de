package com.mirora.ui.traffic;

import com.mirora.Sphinx;
import com.mirora.model.DataQuery;
import com.mirora.model.DataQueryResponse;
import com.mirora.model.TrafficModel;
import com.mirora.model.TrafficQuery;
import com.mirora.ui.ListPanel;

/**
 * Lists the transit plans of a route query or of a search answer. An answer without plans (a
 * rejected page turn) leaves the list as it is.
 */
public class TrafficHubPanel extends ListPanel {

    public TrafficHubPanel(Sphinx sphinx) {
        super(sphinx);
    }

    public void setData(TrafficQuery trafficQuery, DataQuery dataQuery) {
        TrafficModel model = null;
        if (trafficQuery != null) {
            model = trafficQuery.getTrafficModel();
        } else if (dataQuery.getResponse() instanceof DataQueryResponse) {
            model = ((DataQueryResponse) dataQuery.getResponse()).getTrafficModel();
        }
        if (model != null) {
            setNames(namesOf(model.getPlanList()));
        }
    }
}
