/*
 * Robolectric tests that drive the nearby-search panel inside the running app. Each test starts
 * with openNearby, which launches the app and taps one map position twice to reach the panel. It
 * then clicks shortcut items, category cards and their sub-entries, and checks which panel ends on
 * top, what its list shows, which toast appears and which preferences were written. The helpers
 * share only the activity reached through view.activity. click and toast poll with
 * TestSupport.waitFor so that queries answered later can finish before the asserts, and close
 * returns to the nearby panel so a test can make its next click in order.
 */
package com.mirora.ui.poi;

import android.app.Dialog;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.engine.map.layer.MapLayer;
import com.mirora.AppConfig;
import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.TestSupport;
import com.mirora.android.location.Position;
import com.mirora.map.MapView;
import com.mirora.model.DataQuery;
import com.mirora.model.DataQueryResponse;
import com.mirora.ui.BasePanel;
import com.mirora.ui.ListPanel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The nearby search panel, opened from the map's popup, and its results. */
@RunWith(RobolectricTestRunner.class)
public class PoiCategoryViewTest {

    /**
     * The tapped spot: the panel title "Near Beijing" and every expected result list depend on
     * this position.
     */
    private static final Position BEIJING = new Position(39.9042, 116.4074);

    /** Launches the app, taps the city item (a popup) and the popup (the nearby search). */
    private static PoiCategoryView openNearby() throws Exception {
        // The first tap hits the city item and opens its popup, and the second tap hits that
        // popup. Both land on the same screen point, and tap idles a second after each, so the
        // pair is not read as a double tap.
        Sphinx sphinx = TestSupport.launch();
        tap(sphinx);
        tap(sphinx);
        assertEquals(R.id.view_poi_nearby, sphinx.getCurrentPanelId());
        return sphinx.getPoiCategoryView();
    }

    private static void tap(Sphinx sphinx) {
        MapView map = sphinx.getMapView();
        // Converts the position to screen pixels, so the touch lands on the city item whatever the
        // map's zoom or center.
        PointF p = map.toScreen(BEIJING);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a short tap rather than a long press.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);  // past the double-tap timeout
    }

    /** Clicks the view (in card cardId when not 0) and waits until the panel of panelId is on top. */
    private static void click(PoiCategoryView view, int cardId, int id, int panelId) throws Exception {
        (cardId == 0 ? view : view.findViewById(cardId)).findViewById(id).performClick();
        // waitFor reports whether the condition came true, so a panel that never arrives fails
        // here rather than in a later assert.
        assertTrue(TestSupport.waitFor(() -> view.activity.getCurrentPanelId() == panelId));
    }

    /** Clicks the view and waits for a toast. */
    private static String toast(PoiCategoryView view, int cardId, int id) throws Exception {
        // Clears earlier toasts so that one left by a previous step cannot satisfy the wait below.
        ShadowToast.reset();
        // Unlike click, the card is always looked up here, so callers pass a real card id.
        view.findViewById(cardId).findViewById(id).performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    /** What a plain list panel shows: "title: name, name". */
    private static String shown(ListPanel panel) {
        // Relies on the panel layout: child 0 is the title text and child 1 the list.
        ViewGroup content = (ViewGroup) panel.contentView;
        ListView list = (ListView) content.getChildAt(1);
        StringBuilder sb = new StringBuilder(((TextView) content.getChildAt(0)).getText() + ":");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With title "Hotels" and two items this builds "Hotels: Wangfujing Hotel, Qianmen
            // Budget Inn". An empty list leaves just "Beijing:", and an empty title gives a string
            // that starts with ":".
            sb.append(i == 0 ? " " : ", ").append(list.getAdapter().getItem(i));
        }
        return sb.toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The title bar's right button: the top panel's close. */
    private static void close(PoiCategoryView view) {
        // Idling runs the queued panel change, so the next step sees the nearby panel on top
        // again.
        view.activity.getMapStatusPanel().rightButton.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void panelShowsShortcutsFoldsRowsAndCards() throws Exception {
        // With default preferences eight shortcut items show and the ninth slot is gone.
        PoiCategoryView view = openNearby();
        Sphinx sphinx = view.activity;
        assertEquals("Near Beijing", text(view, R.id.title2));
        int[] items = {R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7};
        String[] shown = {"Food", "Hotels", "Banks", "Bus stops", "Deals", "Hospitals", "Cinemas", "Subway"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(shown[i], text(view.findViewById(items[i]), R.id.text));
        }
        assertEquals(View.GONE, view.findViewById(R.id.item8).getVisibility());
        // Each fold click toggles the second card row and stores "Yes" or "No" in
        // prefs_custom_fold, so the pref always matches what is on screen.
        view.findViewById(R.id.fold).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.line_card1).getVisibility());
        assertEquals("Yes", AppConfig.getPref(sphinx, "prefs_custom_fold", null));
        view.findViewById(R.id.fold).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.line_card1).getVisibility());
        assertEquals("No", AppConfig.getPref(sphinx, "prefs_custom_fold", null));
        View hotels = view.findViewById(R.id.category0);
        assertEquals("Hotels", text(hotels, R.id.category_button));
        assertEquals("Motels", text(hotels, R.id.sub3_text1));
        View banks = view.findViewById(R.id.category5);
        assertEquals("Banks", text(banks, R.id.category_button));
        // The Banks card has no second sub-row, so that layout is hidden rather than shown empty.
        assertEquals(View.GONE, banks.findViewById(R.id.sub2layout).getVisibility());
        // One shortcut flag: that item plus the last one, in one row without a fold button.
        close(view);
        // Both prefs are written before the panel is reopened: the fold is set to "Yes" and a
        // single custom shortcut is chosen.
        AppConfig.setPref(sphinx, "prefs_custom_fold", "Yes");
        AppConfig.setPref(sphinx, "prefs_custom_category", "1");
        // After close the popup is still up, so one tap reopens the panel, and the same view
        // object is rebuilt from the new preferences.
        tap(sphinx);
        assertEquals("Hotels", text(view.findViewById(R.id.item1), R.id.text));
        // INVISIBLE keeps the empty slot's width so the row keeps its spacing, which GONE would
        // collapse.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.item2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fold).getVisibility());
        // With only one row there is no fold button, and the stored fold state is reset to "No".
        assertEquals("No", AppConfig.getPref(sphinx, "prefs_custom_fold", null));
    }

    @Test
    public void tagSearchShowsListDetailOrCityChoice() throws Exception {
        PoiCategoryView view = openNearby();
        Sphinx sphinx = view.activity;
        // The card's own button runs a tag search for the category name, and two hits open the
        // report list.
        click(view, R.id.category0, R.id.category_button, R.id.poi_report_container);
        assertEquals("Hotels: Wangfujing Hotel, Qianmen Budget Inn", shown(sphinx.getPoiReportPanel()));
        close(view);
        // Theatres: none in Beijing, one each in Shanghai and Shenzhen; the pick searches Shenzhen.
        view.findViewById(R.id.category2).findViewById(R.id.sub2_text1).performClick();
        // Polls until the latest dialog is the city choice, recognised by its list view.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null));
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Each city row reads as "name(count)", here one result per city.
        assertEquals("Shanghai(1)", cities.getAdapter().getItem(0));
        assertEquals("Shenzhen(1)", cities.getAdapter().getItem(1));
        // Position 1 is Shenzhen. Its single result opens the detail panel, puts the place on the
        // locked map layer and centers the map at its longitude.
        cities.performItemClick(null, 1, 1);
        assertTrue(TestSupport.waitFor(() -> sphinx.getCurrentPanelId() == R.id.browser_fragment));
        MapLayer pois = sphinx.getMapView().getLayer(MapLayer.PRIMARY_LOCKED_LAYER);
        assertEquals("Window of the World", pois.getItem(0).getName());
        assertEquals(113.973, sphinx.getMapView().getCenter().getLon(), 1e-6);
    }

    @Test
    public void tagSearchWithoutResultOrTagSaysSo() throws Exception {
        PoiCategoryView view = openNearby();
        // Each call resets the toast record, so every assert sees only the toast from its own
        // click.
        String notFound = view.getString(R.string.not_found_poi);
        assertEquals(notFound, toast(view, R.id.category0, R.id.sub2_text1));  // Hostels: nowhere
        assertEquals(notFound, toast(view, R.id.category9, R.id.sub1_text1));  // Temples: only in a city not available
        assertEquals(view.getString(R.string.can_not_tag_search), toast(view, R.id.category0, R.id.sub3_text2));
        // A response with only code 200 and no POI part: handleQuery returns 2 and leaves the
        // nearby panel on top.
        DataQuery nothing = new DataQuery(view.activity);  // an answer without a POI part
        nothing.setResponse(new DataQueryResponse(new JSONObject().put("code", 200)));
        assertEquals(2, BasePanel.handleQuery(nothing, view.activity, view));
        assertEquals(R.id.view_poi_nearby, view.activity.getCurrentPanelId());
        // Back from the nearby panel returns to the map's status bar panel.
        view.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(R.id.map_status_bar_fragment, view.activity.getCurrentPanelId());
    }

    @Test
    public void onePlaceAnswerKeepsTheDetailOnTop() throws Exception {
        PoiCategoryView view = openNearby();
        // A one-result answer goes straight to the detail panel instead of a list.
        click(view, R.id.category0, R.id.sub1_text0, R.id.browser_fragment);  // Budget: "budget hotel"
        // Runs any pending work to show that nothing later replaces the detail panel.
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.browser_fragment, view.activity.getCurrentPanelId());
        assertEquals("Qianmen Budget Inn", view.activity.getMapView().getLayer(MapLayer.PRIMARY_LOCKED_LAYER).getItem(0).getName());
    }

    @Test
    public void categoryListsOpenDiscoverOrSayWhyNot() throws Exception {
        PoiCategoryView view = openNearby();
        // The Deals shortcut opens the discover panel. Its title is empty, so the shown text
        // starts with ":".
        click(view, 0, R.id.item4, R.id.top_discover_fragment);  // Deals (dty 2)
        assertEquals(": Wangfujing Hotel, Qianmen Budget Inn, Sanlitun Roast Duck", shown(view.activity.getDiscoverPanel()));
        close(view);
        assertEquals(view.getString(2131297377), toast(view, R.id.category2, R.id.sub3_text0));  // Shows: 700
        // With query type 2 on the panel's query these categories are refused, and each gives its
        // own unsupported-category toast.
        view.query.setQueryType(2);
        assertEquals(view.getString(R.string.unsupported_category_4), toast(view, R.id.category2, R.id.sub1_text0));
        assertEquals(view.getString(R.string.unsupported_category_24), toast(view, R.id.category0, R.id.sub1_text0));
    }

    @Test
    public void filterListLoadsOpensSelectedAndSearches() throws Exception {
        // The static filterConfig is set to null so that the panel must load the filter list, and
        // the wait below covers that loading.
        Field config = DataQuery.class.getDeclaredField("filterConfig");
        config.setAccessible(true);
        config.set(null, null);
        PoiCategoryView view = openNearby();
        Sphinx sphinx = view.activity;
        View filter = view.findViewById(R.id.filter);
        view.findViewById(R.id.item1).performClick();  // Hotels (23)
        // The filter view turns visible only after the filter list has loaded.
        assertTrue(TestSupport.waitFor(() -> filter.getVisibility() == View.VISIBLE));
        ListView rows = (ListView) ((ViewGroup) filter).getChildAt(1);
        // Row 0 is the clicked group, marked with an asterisk.
        assertEquals("* Hotels", rows.getAdapter().getItem(0));
        // Back while the filter is open only hides the filter and keeps the nearby panel.
        sphinx.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, filter.getVisibility());
        assertEquals(R.id.view_poi_nearby, sphinx.getCurrentPanelId());
        // A key the panel does not handle leaves the panel as it is.
        sphinx.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));  // not the panel's key
        assertEquals(R.id.view_poi_nearby, sphinx.getCurrentPanelId());
        view.findViewById(R.id.item1).performClick();
        // The status bar's left button closes the filter the same way Back does.
        sphinx.getMapStatusPanel().leftButton.performClick();  // "Back"
        assertEquals(View.GONE, filter.getVisibility());
        view.findViewById(R.id.item1).performClick();
        // Row 1 searches the group's name and gives the same report as the Hotels card button.
        rows.performItemClick(null, 1, 1);  // All Hotels: the group's name
        assertTrue(TestSupport.waitFor(() -> sphinx.getCurrentPanelId() == R.id.poi_report_container));
        assertEquals("Hotels: Wangfujing Hotel, Qianmen Budget Inn", shown(sphinx.getPoiReportPanel()));
        close(view);
        view.findViewById(R.id.item1).performClick();
        // The last row is a city, and choosing it moves the map to that city's region instead of
        // opening a list.
        rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0);  // Shanghai: a city
        assertTrue(TestSupport.waitFor(() -> sphinx.getCurrentPanelId() == R.id.map_status_bar_fragment));
        MapView map = sphinx.getMapView();
        for (Position corner : new Position[] {new Position(30.67, 120.85), new Position(31.88, 122.2)}) {
            PointF p = map.toScreen(corner);  // the region's bounds are on screen (to a pixel)
            // Allows one pixel of rounding on every side of the screen.
            assertTrue(p.x > -1 && p.x < map.getWidth() + 1 && p.y > -1 && p.y < map.getHeight() + 1);
        }
    }

    @Test
    public void otherTypesOpenTheirPanels() throws Exception {
        PoiCategoryView view = openNearby();
        Sphinx sphinx = view.activity;
        // The subway panel for the current city. Its list is empty, so only "Beijing:" shows.
        click(view, 0, R.id.item7, R.id.view_subway_map);
        assertEquals("Beijing:", shown(sphinx.getSubwayMapPanel()));
        close(view);
        click(view, 0, R.id.item6, R.id.view_movie_home);
        close(view);
        click(view, R.id.category1, R.id.sub2_text0, R.id.view_hotel_list);  // Hotel booking
        assertEquals("Beijing:", shown(sphinx.getHotelPanel()));
        close(view);
        long t = SystemClock.uptimeMillis();
        // A touch down on the status bar's search box alone is enough to open the POI select
        // panel.
        sphinx.getMapStatusPanel().searchBox.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(R.id.view_poi_select, sphinx.getCurrentPanelId());
    }
}
