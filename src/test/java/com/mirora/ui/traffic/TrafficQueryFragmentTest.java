/*
 * Robolectric tests for the route search panel that the map screen's Route button opens. openPanel
 * clears the static location city, stores the saved transport mode "3" and only then launches, so
 * the panel opens with that mode. pick and selectSearch drive the POI select panel, choose answers
 * the endpoint choice dialog, and back returns through the status bar's right button. Between them
 * the tests check what each search leads to, how the route and place histories update, and which
 * toasts failures give. Steps within a test depend on earlier ones, because picked endpoints, the
 * location and the histories all carry forward.
 */
package com.mirora.ui.traffic;

import android.app.Dialog;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.engine.map.layer.MapLayer;
import com.mirora.AppConfig;
import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.TestSupport;
import com.mirora.android.location.LocationHelper;
import com.mirora.model.ResponseData;
import com.mirora.provider.HistoryColumns;
import com.mirora.provider.MiroraProvider;
import com.mirora.provider.PoiColumns;
import com.mirora.stats.StatManager;
import com.mirora.ui.BasePanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The route search panel, opened by the map screen's Route button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrafficQueryFragmentTest {

    private Sphinx sphinx;
    private TrafficQueryFragment panel;

    @Before
    public void openPanel() throws Exception {
        // The field is static, so it is cleared before each launch and no city info carries over
        // from another test.
        AppConfig.locationCityInfo = null;
        // The pref must be written before launch for the panel to open with mode "3" checked.
        AppConfig.setPref(RuntimeEnvironment.getApplication(), "prefs_checked_radiobutton", "3");
        sphinx = TestSupport.launch();
        sphinx.findViewById(R.id.route_btn).performClick();
        panel = sphinx.getTrafficSearchPanel();
    }

    /** Types name into the open POI select panel and runs its search from the title button. */
    private ListView selectSearch(String name) {
        BasePanel select = sphinx.getPoiSelectPanel();
        // The select panel's title button runs the search for the typed text. The list is returned
        // as it is, so callers poll until it fills.
        select.searchBox.getInput().setText(name);
        select.titleButton.performClick();
        return list(select);
    }

    private static ListView list(BasePanel listPanel) {
        // The list is child 1 of the panel's content view.
        return (ListView) ((ViewGroup) listPanel.contentView).getChildAt(1);
    }

    private static List<String> names(BasePanel listPanel) {
        List<String> names = new ArrayList<String>();
        ListView list = list(listPanel);
        for (int i = 0; i < list.getCount(); i++) {
            // String.valueOf turns a null item into "null" instead of throwing.
            names.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return names;
    }

    /** Opens the select panel from a button of the route panel, searches name and picks a row (0: the name itself, 1: the first place found). */
    private void pick(View button, String name, int row) throws Exception {
        button.performClick();
        assertEquals(R.id.view_poi_select, sphinx.getCurrentPanelId());
        ListView list = selectSearch(name);
        // Row 0 is the typed name and is present at once. Higher rows are search hits, so this
        // waits until the requested row exists.
        assertTrue(TestSupport.waitFor(() -> list.getCount() > row));
        list.performItemClick(null, row, 0);
        // Picking a row returns to the route panel synchronously.
        assertEquals(R.id.view_traffic_query, sphinx.getCurrentPanelId());
    }

    private boolean searchOpens(int panelId) throws Exception {
        panel.titleButton.performClick();
        // Returns the wait's result instead of asserting, so callers decide how to check it.
        return TestSupport.waitFor(() -> sphinx.getCurrentPanelId() == panelId);
    }

    private void back() {
        sphinx.getMapStatusPanel().rightButton.performClick();
    }

    private static String text(View row) {
        return ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
    }

    /** The endpoint choice dialog once it shows: its title, then a click on its row. */
    private static String choose(int position) throws Exception {
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.select_listview) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is read before the row click, which may close the dialog.
        String title = ((TextView) dialog.findViewById(R.id.title_txv)).getText().toString();
        ((ListView) dialog.findViewById(R.id.select_listview)).performItemClick(null, position, 0);
        return title;
    }

    @Test
    public void opensWithSavedModeMyLocationAndEmptyHistories() {
        assertEquals(R.id.view_traffic_query, sphinx.getCurrentPanelId());
        // The transport mode view is placed inside the status bar panel's content.
        assertTrue(panel.transportModeView.getParent() == sphinx.getMapStatusPanel().contentView);
        assertEquals(R.id.rb_deal_mode, panel.modeGroup.getCheckedRadioButtonId());
        assertEquals("My location", panel.fromInput.getText());
        // With no destination yet there is nothing to search, so the title button is hidden.
        assertEquals(View.INVISIBLE, panel.titleButton.getVisibility());
        assertEquals(View.GONE, panel.listHeaderView.getVisibility());
        assertEquals(View.GONE, panel.routeListLayout.getVisibility());
        assertEquals(1, panel.poiListLayout.getChildCount());
        // Empty histories: only the fixed "Point on the map" row is in the place list.
        assertEquals("Point on the map", text(panel.poiListLayout.getChildAt(0)));
        // Choosing a mode stores it at once, here "1", and records the stat action "BAAC".
        panel.modeGroup.findViewById(R.id.rb_normal_mode).performClick();
        assertEquals("1", AppConfig.getPref(sphinx, "prefs_checked_radiobutton", null));
        assertTrue(StatManager.getInstance(sphinx).getActions().contains("BAAC"));
    }

    @Test
    public void picksSwapsSearchesAndReruns() throws Exception {
        pick(panel.contentView.findViewById(R.id.to_btn), "Forbidden City", 1);
        assertEquals("Forbidden City", panel.toInput.getText());
        // Setting a destination reveals the search button.
        assertEquals(View.VISIBLE, panel.titleButton.getVisibility());
        panel.swapButton.performClick();
        assertEquals("Forbidden City", panel.fromInput.getText());
        assertEquals("My location", panel.toInput.getText());
        // The second swap restores "My location" as the start.
        panel.swapButton.performClick();
        panel.titleButton.performClick();
        // Without any location update, a search from "My location" stops with this toast.
        assertEquals("Your location is unknown, so the search cannot start", ShadowToast.getTextOfLatestToast());

        Location fix = new Location("gps");
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        // A location in central Beijing lets "My location" be resolved.
        LocationHelper.getInstance(sphinx).onLocationChanged(fix);
        // less walking (mode 3): the bus plan comes first, a transfer list
        assertTrue(searchOpens(R.id.view_traffic_transfer));
        assertTrue(names(sphinx.getTrafficTransferPanel()).get(0).startsWith("Bus 1: Wangfujing - Tiananmen"));
        back();
        // A successful search adds the route to the history, newest at row 0, and shows the list
        // header.
        assertEquals(View.VISIBLE, panel.listHeaderView.getVisibility());
        assertEquals("My location→Forbidden City", text(panel.routeListLayout.getChildAt(0)));

        // fastest (mode 2): walking comes first and is drawn on the map, which moves to it
        panel.modeGroup.findViewById(R.id.rb_simple_mode).performClick();
        // Picking a start replaces "My location" with a named place.
        pick(panel.contentView.findViewById(R.id.from_btn), "Wangfujing Hotel", 1);
        assertTrue(searchOpens(R.id.view_traffic_result_map));
        MapLayer route = sphinx.getMapView().getLayer(MapLayer.SECONDARY_LOCKED_LAYER);
        // The route layer holds two items, and the map is centered on the route's latitude.
        assertEquals(2, route.size());
        assertEquals(39.9151, sphinx.getMapView().getCenter().getLat(), 1e-4);
        back();
        assertEquals("Wangfujing Hotel→Forbidden City", text(panel.routeListLayout.getChildAt(0)));
        // Saved search words in time order: the start picked first, then the destination.
        Cursor words = sphinx.getContentResolver().query(HistoryColumns.CONTENT_URI, new String[] {"name"}, null, null, "time");
        List<String> saved = new ArrayList<String>();
        while (words.moveToNext()) {
            saved.add(words.getString(0));
        }
        words.close();
        assertEquals(List.of("Wangfujing Hotel", "Forbidden City"), saved);

        // a recent route reruns, moving to the top; mode 3 again gives the transfer list
        panel.modeGroup.findViewById(R.id.rb_deal_mode).performClick();
        // Row 1 is the earlier "My location" route. Running it again restores its endpoints and
        // moves it to the top.
        panel.routeListLayout.getChildAt(1).performClick();
        assertTrue(TestSupport.waitFor(() -> sphinx.getCurrentPanelId() == R.id.view_traffic_transfer));
        back();
        assertEquals("My location", panel.fromInput.getText());
        assertEquals("My location→Forbidden City", text(panel.routeListLayout.getChildAt(0)));

        // select on map puts the pick first in the place history; its row sets the destination and searches
        pick(panel.poiListLayout.getChildAt(0), "Capital Cinema", 1);
        assertEquals("Capital Cinema", text(panel.poiListLayout.getChildAt(0)));
        panel.poiListLayout.getChildAt(0).performClick();
        assertTrue(TestSupport.waitFor(() -> sphinx.getCurrentPanelId() != R.id.view_traffic_query));
        assertEquals("Capital Cinema", panel.toInput.getText());
        back();
        assertEquals("My location→Capital Cinema", text(panel.routeListLayout.getChildAt(0)));
        // Three distinct routes are now in the history.
        assertEquals(3, panel.routeListLayout.getChildCount());
    }

    /** Typed names come back from the select panel; a route from Shanghai to Beijing, a nameless destination and no server fail. */
    @Test
    public void typedPlacesAreChosenAndFailuresToasted() throws Exception {
        // Adds a place with an empty name to the place history, used at the end of this test.
        sphinx.getContentResolver().insert(PoiColumns.CONTENT_URI, MiroraProvider.row(0, "", "{\"x\":116.4,\"y\":39.9}", 1));
        pick(panel.contentView.findViewById(R.id.to_btn), "Forbidden City", 1);
        // With the location in Shanghai there is no route to the Beijing destination, and the
        // panel stays open.
        LocationHelper.getInstance(sphinx).onLocationChanged(TestSupport.fix(31.2304, 121.4737));
        panel.titleButton.performClick();
        assertTrue(TestSupport.waitFor(() -> "No route from My location to Forbidden City".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.id.view_traffic_query, sphinx.getCurrentPanelId());

        // Row 0 keeps the typed "Wangfu" as it is, so the search must ask which place is meant.
        pick(panel.contentView.findViewById(R.id.from_btn), "Wangfu", 0);
        pick(panel.contentView.findViewById(R.id.to_btn), "Wangfu", 0);
        panel.titleButton.performClick();
        // One dialog per ambiguous endpoint, start first. After each choice the newest route row
        // is rewritten with the chosen name.
        assertEquals("Choose the start", choose(0));
        assertEquals("Wangfujing Hotel", panel.fromInput.getText());
        assertEquals("Wangfujing Hotel→Wangfu", text(panel.routeListLayout.getChildAt(0)));
        assertEquals("Choose the destination", choose(1));
        assertEquals("Wangfujing Pharmacy", panel.toInput.getText());
        assertEquals("Wangfujing Hotel→Wangfujing Pharmacy", text(panel.routeListLayout.getChildAt(0)));
        // Rewriting the route while choosing endpoints does not add rows: two routes in all.
        assertEquals(2, panel.routeListLayout.getChildCount());
        assertTrue(TestSupport.waitFor(() -> sphinx.getCurrentPanelId() == R.id.view_traffic_result_map));
        back();

        pick(panel.contentView.findViewById(R.id.to_btn), "Atlantis", 0);
        panel.titleButton.performClick();
        assertTrue(TestSupport.waitFor(() -> "No place named Atlantis".equals(ShadowToast.getTextOfLatestToast())));
        // After the server address is changed, the same search ends with a no-route toast instead
        // of opening a result.
        ResponseData.serverAddress = "http://127.0.0.1:1";
        panel.titleButton.performClick();
        assertTrue(TestSupport.waitFor(() -> "No suitable route was found".equals(ShadowToast.getTextOfLatestToast())));
        // the nameless place of the history
        panel.poiListLayout.getChildAt(0).performClick();
        assertEquals("Please enter a destination", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionRowsOpenTheirPanelsAndBusSearchesShowLines() throws Exception {
        // Pairs of option row and the panel it opens. The last one, option three, is left open so
        // that selectSearch can use it.
        int[][] rows = {{R.id.option_group_one, R.id.view_traffic_nearby}, {R.id.option_group_two, R.id.view_poi_select},
            {R.id.option_group_four, R.id.view_subway_map}, {R.id.option_group_three, R.id.view_poi_select}};
        for (int[] row : rows) {
            panel.contentView.findViewById(row[0]).performClick();
            assertEquals(row[1], sphinx.getCurrentPanelId());
            if (row[0] != R.id.option_group_three) {
                back();
            }
        }
        // "Find a bus line": a line name shows the line on the hub panel, a stop name the lines through it
        selectSearch("Bus 2");
        assertTrue(TestSupport.waitFor(() -> sphinx.getCurrentPanelId() == R.id.top_bus_hub_fragment));
        assertEquals(List.of("Bus 2 (Gulou - Yongdingmen)"), names(sphinx.getTrafficHubPanel()));
        back();
        selectSearch("Xidan");
        assertTrue(TestSupport.waitFor(() -> sphinx.getCurrentPanelId() == R.id.top_bus_line_fragment));
        assertEquals(List.of("Bus 1 (Muxidi - Guomao)"), names(sphinx.getTrafficLinePanel()));
        back();
        // With the server address changed, the line search fails with a server error toast.
        ResponseData.serverAddress = "http://127.0.0.1:1";
        selectSearch("Bus 2");
        assertTrue(TestSupport.waitFor(() -> "The server returned an error".equals(ShadowToast.getTextOfLatestToast())));
    }
}
