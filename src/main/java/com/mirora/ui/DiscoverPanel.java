package com.mirora.ui;

import com.mirora.Sphinx;
import com.mirora.model.DataQuery;
import com.mirora.model.DiscoverResponse;

/**
 * Lists the names of a category (discover) query's results.
 */
public class DiscoverPanel extends ListPanel {

    private DataQuery query;

    public DiscoverPanel(Sphinx sphinx) {
        super(sphinx);
    }

    /** The flag is always true in the callers: the list is replaced, not appended to. */
    public void setData(DataQuery dataQuery, boolean reset) {
        query = dataQuery;
    }

    public void refreshList() {
        setNames(namesOf(((DiscoverResponse) query.getResponse()).getResult().getList()));
    }
}
