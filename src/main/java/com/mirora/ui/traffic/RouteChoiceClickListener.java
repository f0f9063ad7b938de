/*
 * Handles a tap in the dialog that resolves an ambiguous start or end point. It swaps the
 * route-history entry at index 0 for one built with the chosen candidate, fills the matching input
 * box, logs the choice, and then either asks for the end point or starts the route search. When
 * both candidate lists were given, the start list is shown first and this listener opens a second
 * dialog for the end list.
 */
package com.mirora.ui.traffic;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.mirora.model.PoiCandidate;
import com.mirora.provider.RoutePair;

import java.util.List;

final class RouteChoiceClickListener implements AdapterView.OnItemClickListener {
    final TrafficQueryFragment fragment; 
    final boolean useFirstList;
    final List firstList;
    final boolean useSecondList;
    final List secondList;
    final Dialog dialog;
    RouteChoiceClickListener(TrafficQueryFragment fragment, boolean useFirstList, List firstList, boolean useSecondList, List secondList, Dialog dialog) {
        this.fragment = fragment;
        this.useFirstList = useFirstList;
        this.firstList = firstList;
        this.useSecondList = useSecondList;
        this.secondList = secondList;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        PoiCandidate choice = null;
        // The entry at index 0 is taken out and rebuilt, so the history keeps one entry for this
        // search, with the chosen point in place of the ambiguous one.
        RoutePair removedItem = fragment.resultList.get(0);
        fragment.resultList.remove(removedItem);
        fragment.routeAdapter.refreshList(fragment.resultList.getList());
        if (useFirstList) {
            choice = (PoiCandidate) firstList.get(position);
            fragment.setFromPoi(choice.getPoi());
            fragment.addRecord(new RoutePair(choice.getPoi(), removedItem.to));
        } else if (useSecondList) {
            choice = (PoiCandidate) secondList.get(position);
            fragment.setToPoi(choice.getPoi());
            fragment.addRecord(new RoutePair(removedItem.from, choice.getPoi()));
        }
        dialog.dismiss();
        if (choice != null) {
            fragment.statManager.logAction("BF" + (useFirstList ? "BA" : "BB"),
                    position,
                    choice.getName());
        }

        // Both flags true means the start was just chosen from the first dialog. The follow-up
        // dialog gets only the end list, so its listener has useFirstList false and goes on to
        // search. Example: two ambiguous points take two taps and then one search.
        if (useFirstList && useSecondList) {
            fragment.showEndpointChoices(null, secondList);
        } else {
            fragment.searchRoute(
                    fragment.fromInput.getQueryPoi(),
                    fragment.toInput.getQueryPoi());
        }
    }
}
