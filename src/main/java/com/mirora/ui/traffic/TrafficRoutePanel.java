package com.mirora.ui.traffic;

import com.mirora.Sphinx;
import com.mirora.model.TrafficPlan;
import com.mirora.model.TrafficQuery;
import com.mirora.ui.ListPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the plans of a route result and lists those of the current plan type; the title names
 * the current plan.
 */
public class TrafficRoutePanel extends ListPanel {

    private List plans = new ArrayList();

    public TrafficRoutePanel(Sphinx sphinx) {
        super(sphinx);
    }

    public void reset() {
        plans = new ArrayList();
        setTitle(null);
        setNames(null);
    }

    public void setData(TrafficQuery trafficQuery, int planType, List planList) {
        plans = planList;
        setPlanType(planType);
    }

    public void setPlanType(int planType) {
        setNames(namesOf(getPlans(planType)));
    }

    public void setCurrentPlan(TrafficPlan plan) {
        setTitle(nameOf(plan));
    }

    /** The held plans of one type. */
    public List getPlans(int planType) {
        List result = new ArrayList();
        for (Object plan : plans) {
            if (((TrafficPlan) plan).getType() == planType) {
                result.add(plan);
            }
        }
        return result;
    }
}
