package com.mirora.ui.poi;

import android.view.View;
import android.widget.AdapterView;

import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.android.location.Position;
import com.mirora.map.PopupTapListener;
import com.mirora.model.DataQuery;
import com.mirora.model.DataQueryResponse;
import com.mirora.model.MapItem;
import com.mirora.model.PoiResult;
import com.mirora.ui.ListPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the POIs of a search answer under the searched keyword. A tap on a row, or on one of these
 * POIs drawn on the map (the overlay callback), opens that POI's detail page.
 */
public class PoiListPanel extends ListPanel implements AdapterView.OnItemClickListener, PopupTapListener {

    private DataQuery query;
    private List pois = new ArrayList();

    public PoiListPanel(Sphinx sphinx) {
        super(sphinx);
    }

    /** Takes the POIs of the query's answer; the flag is always true in the callers (replace). */
    public void setData(DataQuery dataQuery, boolean reset) {
        query = dataQuery;
        PoiResult result = ((DataQueryResponse) dataQuery.getResponse()).getPoiResult();
        pois = result == null || result.getPoiList() == null ? new ArrayList() : result.getPoiList();
    }

    public void refreshList() {
        setTitle(query.getParameter("k"));
        setNames(namesOf(pois));
    }

    /** Taps on the POIs that PoiOverlayHelper.showPois draws. */
    public PopupTapListener getOverlayCallback() {
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showPoi((MapItem) pois.get(position));
    }

    /** name is the tapped item's name. */
    @Override
    public void onPopupTap(Position location, String name, Position tapped) {
        for (Object poi : pois) {
            if (name != null && name.equals(((MapItem) poi).getName())) {
                showPoi((MapItem) poi);
                return;
            }
        }
    }

    private void showPoi(MapItem poi) {
        activity.getPoiDetailPanel().setPoi(poi);
        activity.openPanel(R.id.view_poi_detail);
    }
}
