/*
 * Replays a route from the history list. It puts the pair's two points into the input boxes, moves
 * the pair to the top of the history, redraws the rows and searches again.
 */
package com.mirora.ui.traffic;

import android.view.View;

import com.mirora.provider.RoutePair;

final class RouteItemClickListener implements View.OnClickListener {
    final TrafficQueryFragment fragment;
    
    RouteItemClickListener(TrafficQueryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        RoutePair routePair = (RoutePair) view.getTag();
        // The index is read before moveToTop, so the log records the row's position at the time of
        // the click.
        fragment.statManager.logAction(fragment.pageTag + "BF",
                fragment.resultList.indexOf(routePair));
        fragment.fromInput.setPoi(routePair.from);
        fragment.toInput.setPoi(routePair.to);
        fragment.resultList.moveToTop(routePair);
        fragment.routeAdapter.refreshList(fragment.resultList.getList());
        // Copies go to the search because searchRoute may set the type and position on the points
        // it receives.
        fragment.searchRoute(routePair.from.copy(), routePair.to.copy());
    }
}
