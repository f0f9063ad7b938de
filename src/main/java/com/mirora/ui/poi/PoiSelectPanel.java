package com.mirora.ui.poi;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.android.task.QueryTask;
import com.mirora.model.DataQuery;
import com.mirora.model.DataQueryResponse;
import com.mirora.model.MapItem;
import com.mirora.model.ModelResponse;
import com.mirora.model.PoiResult;
import com.mirora.model.TrafficModel;
import com.mirora.model.TrafficQuery;
import com.mirora.ui.ListPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a place: lists the places of the given query's answer, or of a keyword
 * search (the title bar's search box and search button) run through a copy of that query.
 * Picking a place hands it to the listener given by setupForResult and closes the panel; for that
 * listener the searched name is offered first, as a place known by name alone.
 */
public class PoiSelectPanel extends ListPanel implements AdapterView.OnItemClickListener, View.OnClickListener {

    private DataQuery query;
    private String keyword;
    private OnPoiSelectedListener listener;
    private List pois = new ArrayList();

    public PoiSelectPanel(Sphinx sphinx) {
        super(sphinx);
    }

    /** keyword (may be null) is searched when the panel shows; mode is not used by this list. */
    public void setData(DataQuery dataQuery, String keyword, int mode) {
        query = dataQuery;
        this.keyword = keyword;
        listener = null;
        showPois(dataQuery.getResponse());
    }

    public void setup(DataQuery dataQuery, String keyword, int mode) {
        setData(dataQuery, keyword, mode);
    }

    public void setupForResult(DataQuery dataQuery, String keyword, int mode, OnPoiSelectedListener listener, int requestCode) {
        setData(dataQuery, keyword, mode);
        this.listener = listener;
    }

    @Override
    public void onRefresh() {
        searchBox.setVisibility(View.VISIBLE);
        searchBox.setSearchText(keyword);
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setText(R.string.search);
        titleButton.setOnClickListener(this);
        // Searched when the panel opens, not again when a result panel over it closes.
        if (hidden) {
            search(keyword);
        }
    }

    @Override
    public void onClick(View view) {
        search(searchBox.getInput().getText().toString());
    }

    private void search(String text) {
        keyword = text;
        if (!TextUtils.isEmpty(text)) {
            DataQuery search = new DataQuery(query);
            search.addParameter("dty", "1");
            search.addParameter("subty", "0");
            search.addParameter("i", "0");
            search.addParameter("k", text);
            search.setup(getId(), getId(), getString(R.string.search_progress));
            activity.startQuery(search);
        }
    }

    /** No answer, or one carrying traffic (a line or stop name), goes to showResult; else its places are listed. */
    @Override
    public void onPostExecute(QueryTask queryTask) {
        ModelResponse response = ((DataQuery) queryTask.getQuery()).getResponse();
        TrafficModel traffic = response instanceof DataQueryResponse ? ((DataQueryResponse) response).getTrafficModel() : null;
        if (response == null || traffic != null) {
            TrafficQuery query = new TrafficQuery(activity);
            query.setResponse(traffic);
            showResult(activity, query, pageTag, null);
            return;
        }
        showPois(response);
    }

    private void showPois(ModelResponse response) {
        pois = new ArrayList();
        if (listener != null && !TextUtils.isEmpty(keyword)) {
            MapItem typed = new MapItem();
            typed.setName(keyword);
            pois.add(typed);
        }
        if (response instanceof DataQueryResponse) {
            PoiResult result = ((DataQueryResponse) response).getPoiResult();
            if (result != null && result.getPoiList() != null) {
                pois.addAll(result.getPoiList());
            }
        }
        setNames(namesOf(pois));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MapItem poi = (MapItem) pois.get(position);
        if (listener != null) {
            listener.onPoiSelected(poi);
        }
        onHide();
    }
}
