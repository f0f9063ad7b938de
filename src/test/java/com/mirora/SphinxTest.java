/*
 * Drives the launched map activity with synthetic touch gestures, location fixes, broadcasts and
 * handler messages, then checks map layers, map mode, logged action codes, toasts and the open
 * panel. Every test but the startup one calls launch first, which fills the sphinx and map fields
 * the gesture helpers and logged() rely on. Gestures go straight to the map view, each event
 * sharing the down time touch records. Delayed work runs only when idle advances the main looper's
 * clock.
 */
package com.mirora;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.graphics.PointF;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.engine.map.layer.MapLayer;
import com.mirora.android.task.QueryTask;
import com.mirora.android.location.LocationHelper;
import com.mirora.android.location.Position;
import com.mirora.map.MapView;
import com.mirora.map.PoiOverlayHelper;
import com.mirora.model.DataQuery;
import com.mirora.model.HotelVendor;
import com.mirora.model.MapItem;
import com.mirora.model.PullMessage;
import com.mirora.model.Shangjia;
import com.mirora.service.AlarmService;
import com.mirora.ui.BasePanel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map screen's listeners, receivers, tasks and messages, driven from the launched app. */
@RunWith(RobolectricTestRunner.class)
public class SphinxTest {

    private Sphinx sphinx;
    private MapView map;
    /**
     * Down time of the current gesture, set on each ACTION_DOWN and reused by every later event
     * until the next one.
     */
    private long down;

    private void launch() throws Exception {
        sphinx = TestSupport.launch();
        map = sphinx.getMapView();
        // The collector is cleared after launch, so logged() sees the codes recorded by the test's
        // own steps.
        sphinx.statsCollector.clear(Integer.MAX_VALUE);
    }

    /** Sphinx as the launcher opens it (with these extras), not yet created. */
    private static ActivityController<Sphinx> build(Intent extras) throws Exception {
        TestSupport.server();
        Intent main = new Intent(Intent.ACTION_MAIN).putExtras(extras);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        return Robolectric.buildActivity(Sphinx.class, shadowOf(launcher).getNextStartedActivity());
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running messages that come due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One touch event at down + dt; xy holds x, y of each pointer. */
    private void touch(long dt, int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            // Pointer ids follow array index, so the second coordinate pair is pointer index 1,
            // the one ACTION_POINTER_2_DOWN and ACTION_POINTER_2_UP refer to.
            props[i].id = i;
            props[i].toolType = TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == ACTION_DOWN) {
            down = SystemClock.uptimeMillis();
        }
        // Event time is down + dt, so dt counts from the start of the gesture, not from the
        // previous event.
        map.dispatchTouchEvent(obtain(down, down + dt, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private void tap(float x, float y) {
        touch(0, ACTION_DOWN, x, y);
        touch(0, ACTION_UP, x, y);
        idle(400);
    }

    private void longPress(float x, float y) {
        touch(0, ACTION_DOWN, x, y);
        // The looper runs the full second while the finger is still down, so timed callbacks due
        // during the press fire before the up event.
        idle(1000);
        touch(1000, ACTION_UP, x, y);
        idle(400);
    }

    /** Two fingers on the line x = 160, spread from span a to span b (no looper run). */
    private void pinch(float a, float b) {
        touch(0, ACTION_DOWN, 160, 211 - a / 2);
        for (int i = 0; i <= 5; i++) {
            // Span grows linearly over steps 0 to 4 and holds b at step 5; with a = 150 and b =
            // 300 it runs 150, 187.5, 225, 262.5, 300, 300, ending with fingers at y 61 and 361.
            float s = a + (b - a) * Math.min(i, 4) / 4;
            // Step 0 adds the second finger and step 5 lifts it, at 10 to 110 ms, before the first
            // finger leaves at 120 ms.
            touch(10 + 20 * i, i == 0 ? ACTION_POINTER_2_DOWN : i == 5 ? ACTION_POINTER_2_UP : ACTION_MOVE, 160, 211 - s / 2, 160, 211 + s / 2);
        }
        touch(120, ACTION_UP, 160, 211 - b / 2);
    }

    private void fling(float step) {
        for (int i = 0; i <= 6; i++) {
            // One finger at x = 100 moves down by step every 20 ms for five moves, then lifts at
            // the last position; step 80 covers 400 px in 100 ms, step 4 only 20 px.
            touch(20 * Math.min(i, 5), i == 0 ? ACTION_DOWN : i == 6 ? ACTION_UP : ACTION_MOVE, 100, 100 + step * Math.min(i, 5));
        }
        idle(400);
    }

    private boolean logged(String code) {
        return sphinx.statsCollector.getActions().contains(code);
    }

    private MapItem item(double lat, double lon) {
        return sphinx.createPoi(new Position(lat, lon), "Poi");
    }

    @Test
    public void tapOpensPopupLongPressDropsPointLockedLayerBlocksBoth() throws Exception {
        launch();
        tap(160, 211);
        MapLayer popup = map.getLayer(MapLayer.POPUP_LAYER);
        assertEquals(1, popup.size());
        assertEquals("Beijing", popup.getItem(0).getName());
        assertEquals(39.9042, popup.getItem(0).getPosition().getLat(), 1e-9);
        assertEquals(SphinxState.NORMAL, sphinx.mapMode);

        // The long press replaces the tap's popup: the popup layer empties and the long-click
        // layer holds one point at the pressed screen position, named from a string resource.
        longPress(60, 300);
        MapLayer longClick = map.getLayer(MapLayer.LONG_CLICK_LAYER);
        assertEquals(0, popup.size());
        assertEquals(1, longClick.size());
        assertEquals(sphinx.getString(2131296463), longClick.getItem(0).getName());
        assertEquals(map.fromScreen(60, 300).getLon(), longClick.getItem(0).getPosition().getLon(), 1e-9);
        assertEquals(SphinxState.LONG_CLICK_SELECT_POINT, sphinx.mapMode);
        assertTrue(logged("FBBC"));

        // The map panel active with POI results on the map: taps and long presses open nothing.
        sphinx.openPanel(R.id.map_panel);
        PoiOverlayHelper.showPois(sphinx, Collections.singletonList(item(39.9042, 116.46)), 0, null);
        // Taps the screen point of the city the first tap opened, so an empty popup layer shows
        // the tap was ignored rather than missing the city.
        PointF city = map.toScreen(new Position(39.9042, 116.4074));
        tap(city.x, city.y);
        longPress(60, 300);
        assertEquals(0, popup.size());
        assertEquals(0, longClick.size());

        // OnlyMapView: the map's and the title bar's clicks reach their listeners.
        assertTrue(map.performClick());
        assertTrue(sphinx.getMapStatusPanel().performClick());
    }

    @Test
    public void measureTapsAddPointsSelectPointRedrawsOnSelectAndZoom() throws Exception {
        launch();
        sphinx.setMapMode(SphinxState.MEASURE_DISTANCE);
        Position a = map.fromScreen(100, 100);
        tap(100, 100);
        tap(160, 211);
        Position b = map.fromScreen(160, 211);
        sphinx.resetMapMode();
        tap(200, 300);
        ViewGroup content = (ViewGroup) sphinx.getCommonPanel().contentView;
        assertEquals(2, ((ListView) content.getChildAt(1)).getAdapter().getCount());
        float[] d = new float[1];
        // The expected total is the metres between the two points from Location.distanceBetween,
        // rounded and formatted with the measure_total string.
        Location.distanceBetween(a.getLat(), a.getLon(), b.getLat(), b.getLon(), d);
        assertEquals(sphinx.getString(R.string.measure_total, Math.round(d[0])), ((TextView) content.getChildAt(0)).getText().toString());

        // One POI on the map: selecting a point marks it, zooming marks it again.
        PoiOverlayHelper.showPois(sphinx, Collections.singletonList(item(39.95, 116.45)), 0, null);
        sphinx.setMapMode(SphinxState.CLICK_SELECT_POINT);
        tap(60, 60);
        MapLayer selected = map.getLayer(MapLayer.TERTIARY_LOCKED_LAYER);
        assertEquals(1, selected.size());
        assertEquals(39.95, selected.getItem(0).getPosition().getLat(), 1e-9);
        assertTrue(logged("FBBD"));
        MapItem before = selected.getItem(0);
        pinch(150, 300);
        assertEquals(1, selected.size());
        // The pinch changes the zoom and the marker is redrawn: a new item object at the same
        // latitude.
        assertNotSame(before, selected.getItem(0));
        assertEquals(39.95, selected.getItem(0).getPosition().getLat(), 1e-9);
    }

    @Test
    public void pinchScalesRotationTurnsCompassFlingsResetIt() throws Exception {
        launch();
        pinch(150, 300);
        float zoom = map.getZoomLevel();
        // Right after the gesture the zoom lies strictly between 11.5 and 12; only after 100 ms of
        // looper time is it exactly 12.
        assertTrue(zoom > 11.5f && zoom < 12f);
        assertTrue(logged("FBBM"));
        idle(100);
        assertEquals(12f, map.getZoomLevel(), 0f);

        View compass = sphinx.findViewById(R.id.compass);
        // Two fingers 200 px apart on y = 200 turn about their midpoint (160, 200): the move gives
        // the vector (173.2, 100), still 200 long and at 30 degrees, a pure rotation.
        touch(0, ACTION_DOWN, 60, 200);
        touch(10, ACTION_POINTER_2_DOWN, 60, 200, 260, 200);
        touch(30, ACTION_MOVE, 73.4f, 150, 246.6f, 250);
        touch(50, ACTION_POINTER_2_UP, 73.4f, 150, 246.6f, 250);
        touch(60, ACTION_UP, 73.4f, 150);
        idle(400);
        assertEquals(30f, map.getMapRotation(), 0.01f);
        assertEquals(-30f, compass.getRotation(), 0.01f);
        assertEquals(View.VISIBLE, compass.getVisibility());

        sphinx.setCompassRotation(0);
        compass.setVisibility(View.GONE);
        // With the compass hidden and at 0, the 400 px fling shows it without turning it; the 20
        // px one turns it back to -30, matching the map.
        fling(80);
        assertEquals(0f, compass.getRotation(), 0f);
        assertEquals(View.VISIBLE, compass.getVisibility());
        fling(4);
        assertEquals(-30f, compass.getRotation(), 0.01f);
    }

    @Test
    public void locationFixMovesMyLocationLossShowsToastOnLocationPanels() throws Exception {
        // The helper is process-wide: a new one listens to this test's LocationManager.
        TestSupport.reset(LocationHelper.class);
        launch();
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // The first fix goes through the shadow LocationManager on the gps provider; the last item
        // of the base layer is then the my-location marker.
        Location fix = new Location("gps");
        fix.setLatitude(39.95);
        fix.setLongitude(116.45);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        idle(100);
        MapLayer base = map.getLayer(MapLayer.BASE_LAYER);
        MapItem me = base.getItem(base.size() - 1);
        assertEquals(sphinx.getString(R.string.my_location), me.getName());
        assertEquals(116.45, me.getPosition().getLon(), 1e-9);
        TestSupport.fix(31.23, 121.47); // each fix reaches the engine once
        assertEquals(121.47, me.getPosition().getLon(), 1e-9);
        assertEquals(2, Collections.frequency(sphinx.statsCollector.getActions(), "FBBB"));

        int toasts = ShadowToast.shownToastCount();
        // With both providers turned off while the map screen is open, no toast is shown.
        shadowOf(lm).setProviderEnabled("gps", false);
        shadowOf(lm).setProviderEnabled("network", false);
        idle(100);
        assertEquals(toasts, ShadowToast.shownToastCount());
        shadowOf(lm).setProviderEnabled("network", true);
        // With the my-location panel open, losing the only enabled provider shows exactly one
        // toast, whose text comes from a string resource.
        sphinx.openPanel(R.id.widget_mylocation_btn);
        shadowOf(lm).setProviderEnabled("network", false);
        idle(100);
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // one toast a loss
        assertEquals(sphinx.getString(2131296359), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cityChangeRefreshesCityRefreshBroadcastMapInfoNetworkToastWithoutConfig() throws Exception {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        MapLayer base = map.getLayer(MapLayer.BASE_LAYER);
        int cities = base.size();
        // Each round adds one extra item to the base layer, then broadcasts a city change; a
        // refresh shows as the layer back at its starting size. City 3 is skipped at first, city 1
        // refreshes, and city 3 refreshes once in viewedCities: sizes cities + 1, cities, cities.
        int[] ids = {3, 1, 3};
        boolean[] refreshed = {false, true, true};
        for (int i = 0; i < 3; i++) {
            base.add(item(0, 0));
            if (i == 2) {
                sphinx.viewedCities.add(3);
            }
            app.sendBroadcast(new Intent(Sphinx.ACTION_CITY_CHANGED).putExtra("extra_city_id", ids[i]));
            idle(100);
            assertEquals(refreshed[i] ? cities : cities + 1, base.size());
        }
        app.sendBroadcast(new Intent(Sphinx.ACTION_REFRESH));
        idle(100);
        TextView title = (TextView) ((ViewGroup) sphinx.getMapInfoPanel().contentView).getChildAt(0);
        assertEquals("Beijing", title.getText().toString());

        // With the config cleared a fresh Sphinx is created and shows a toast from a string
        // resource; the config is initialized again afterwards for later code.
        AppConfig.instance = null;
        build(new Intent()).create();
        idle(100);
        assertEquals(app.getString(2131296548), ShadowToast.getTextOfLatestToast());
        AppConfig.initialize(app);
    }

    @Test
    public void startupTaskLoadsDataOffThreadDeferredInitShowsPulledPoi() throws Exception {
        JSONObject json = new JSONObject("{\"messages\":[{\"id\":7,\"type\":30,\"poi\":{\"poi\":{\"name\":\"Tower\",\"x\":116.39,\"y\":39.91}}}]}");
        sphinx = build(new Intent().putExtra("extra_pull_message", new PullMessage(json).getMessages().get(0))).setup().get();
        map = sphinx.getMapView();
        Application app = RuntimeEnvironment.getApplication();
        // Alarm.init, the task's last step, stops the alarm service (no alarm is stored).
        Intent[] stopped = new Intent[1];
        // The stopped service is stored in a one-element array because a lambda can capture only
        // effectively final locals.
        assertTrue(TestSupport.waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null));
        assertEquals(AlarmService.class.getName(), stopped[0].getComponent().getClassName());
        assertTrue(sphinx.viewedCities.contains(1) && new File(app.getCacheDir(), "data").isDirectory());
        assertTrue(Shangjia.getList() != null && HotelVendor.getList() != null);
        assertEquals("Tower", map.getLayer(MapLayer.POPUP_LAYER).getItem(0).getName());
        assertEquals(39.91, map.getCenter().getLat(), 1e-9);
    }

    @Test
    public void messagesShowCommonPanelWhoseCloseButtonLogsAndDismissesPopup() throws Exception {
        launch();
        ViewGroup bar = (ViewGroup) sphinx.getMapStatusPanel().contentView;
        bar.addView(new View(sphinx));
        sphinx.getMapStatusPanel().rightButton.setText("x");
        // Both rounds send messages carrying view_common as arg1; when the set is followed by a
        // clear the status bar stays current, and without the clear the common view is shown.
        int[][] runs = {{Sphinx.msgSetDefaultPanel, Sphinx.msgClearDefaultPanel, Sphinx.msgUpdateView}, {Sphinx.msgSetDefaultPanel, Sphinx.msgUpdateView}};
        int[] shown = {R.id.map_status_bar_fragment, R.id.view_common};
        for (int i = 0; i < 2; i++) {
            for (int what : runs[i]) {
                sphinx.handler.sendMessage(sphinx.handler.obtainMessage(what, R.id.view_common, 0));
            }
            idle(100);
            assertEquals(shown[i], sphinx.getCurrentPanelId());
        }
        assertEquals(R.id.mapinfo_btn, sphinx.defaultPanelId);
        assertEquals(4, bar.getChildCount());
        assertEquals("", sphinx.getMapStatusPanel().rightButton.getText().toString());

        BasePanel common = sphinx.activePanel;
        // The logged code checked below starts with this page tag.
        common.pageTag = "PT";
        PopupWindow popup = new PopupWindow(new View(sphinx), 10, 10);
        popup.showAtLocation(map, 0, 0, 0);
        common.setPopupWindow(popup);
        DataQuery back = new DataQuery(sphinx);
        // The back listener is a query task for one DataQuery, so the close click runs that query,
        // whose response is then polled for with waitFor.
        common.setBackListener(new QueryTask(sphinx, List.of(back), sphinx, false));
        sphinx.getMapStatusPanel().rightButton.performClick();
        assertTrue(logged("PTZA"));
        assertTrue(TestSupport.waitFor(() -> back.getResponse() != null));
        assertEquals(R.id.map_status_bar_fragment, sphinx.getCurrentPanelId());
        idle(100);
        assertFalse(popup.isShowing());
    }
}
