/*
 * Handles a tap on a row of the multi-city dialog built by BasePanel.handleQuery. It copies the
 * original query, sets cx and cy to the chosen city's centre and sets the city id, builds the new
 * query through the activity, then dismisses the dialog.
 */
package com.mirora.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.mirora.Sphinx;
import com.mirora.android.location.Position;
import com.mirora.map.CityInfo;
import com.mirora.model.CityResult;
import com.mirora.model.DataQuery;

import java.util.List;

final class CityItemClickListener implements AdapterView.OnItemClickListener {
    
    final List cityItems;
    final DataQuery query;
    final List cityInfos;
    final Sphinx activity;
    final Dialog dialog;
    
    CityItemClickListener(List cityItems, DataQuery query, List cityInfos, Sphinx activity, Dialog dialog) {
        this.cityItems = cityItems;
        this.query = query;
        this.cityInfos = cityInfos;
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The row position indexes both lists: cityItems supplies the city id and cityInfos
        // supplies the centre.
        CityResult item = (CityResult) cityItems.get(position);
        DataQuery cityQuery = new DataQuery(query);
        Position center = ((CityInfo) cityInfos.get(position)).getPosition();
        cityQuery.addParameter("cx", String.valueOf(center.getLon()));
        cityQuery.addParameter("cy", String.valueOf(center.getLat()));
        cityQuery.setCityId((int) item.getCityId());
        activity.buildQuery(cityQuery);
        dialog.dismiss();
    }

}
