package com.mirora.ui;

import com.mirora.Sphinx;

/**
 * Title panel over a result drawn on the map (POI detail, route plans). Shows the title it was
 * given and, for routes, the plans of the chosen type.
 */
public class BrowserPanel extends ListPanel {

    public BrowserPanel(Sphinx sphinx) {
        super(sphinx);
    }

    /** tag is the page's stats tag. */
    public void setData(String title, String tag) {
        setTitle(title);
        pageTag = tag;
        setNames(null);
    }

    public void setup(String title, String tag) {
        setData(title, tag);
    }

    public void switchPlanType(int planType) {
        setNames(namesOf(activity.getTrafficRoutePanel().getPlans(planType)));
    }
}
