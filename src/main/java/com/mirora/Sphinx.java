package com.mirora;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.engine.map.layer.MapLayer;
import com.mirora.android.app.TKActivity;
import com.mirora.android.location.Position;
import com.mirora.android.task.QueryTask;
import com.mirora.map.MapEngine;
import com.mirora.map.MapOverlayHelper;
import com.mirora.map.MapView;
import com.mirora.map.PopupTapListener;
import com.mirora.model.DataQuery;
import com.mirora.model.MapItem;
import com.mirora.model.PullMessage;
import com.mirora.model.ResponseData;
import com.mirora.ui.BasePanel;
import com.mirora.ui.BrowserPanel;
import com.mirora.ui.CommonPanel;
import com.mirora.ui.DiscoverPanel;
import com.mirora.ui.HotelListPanel;
import com.mirora.ui.HotelOrderPanel;
import com.mirora.ui.ListPanel;
import com.mirora.ui.MapInfoPanel;
import com.mirora.ui.SphinxPage;
import com.mirora.ui.SubwayMapPanel;
import com.mirora.ui.TitlePanel;
import com.mirora.ui.poi.PoiCategoryView;
import com.mirora.ui.poi.PoiFoldablePage;
import com.mirora.ui.poi.PoiListPanel;
import com.mirora.ui.poi.PoiSelectPanel;
import com.mirora.ui.traffic.TrafficHubPanel;
import com.mirora.ui.traffic.TrafficLinePanel;
import com.mirora.ui.traffic.TrafficQueryFragment;
import com.mirora.ui.traffic.TrafficRoutePanel;
import com.mirora.ui.traffic.TrafficTransferPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main map screen. It holds the map and a stack of panels (BasePanel views keyed by their
 * R.id): the top of the stack is shown over the map and is the active panel. The map's listeners,
 * the message handler and the two receivers are the Sphinx* helpers of this package.
 */
public class Sphinx extends TKActivity {

    /** Broadcast action with int extra "extra_city_id": that city's map data changed. */
    public static final String ACTION_CITY_CHANGED = "com.mirora.action.CITY_CHANGED";
    /** Broadcast action: refresh the map info panel. */
    public static final String ACTION_REFRESH = "com.mirora.action.REFRESH";

    // Handler message codes (msg.what).
    public static final int msgSelectPoint = 1;
    public static final int msgLongPress = 2;
    public static final int msgUpdateScale = 3;
    public static final int requestLocation = 4;
    public static final int requestCamera = 5;
    public static final int msgSetDefaultPanel = 6;
    public static final int msgUpdateView = 7;
    public static final int msgClearDefaultPanel = 8;
    public static final int msgDelayedHide = 9;
    public static final int msgResetMap = 10;

    /** Flings slower than this (pixels per second) reset the compass. */
    public static float flingThreshold = 1000f;

    /** State of the map tools, 0 while none is in use (SphinxMeasureEndListener reads 3 as a finished tool gesture). */
    public static final class MapTools {
        public int state;
    }

    public SphinxState mapMode = SphinxState.NORMAL;
    public boolean suppressIntent;
    public BasePanel activePanel;
    public int defaultPanelId = R.id.mapinfo_btn;
    public MapEngine mapEngine;
    public final MapTools mapTools = new MapTools();
    public final Set<Integer> viewedCities = Collections.synchronizedSet(new HashSet<Integer>());
    public final Object lock = new Object();
    public View overlayView;
    public Context appContext;
    public HotelOrderPanel hotelOrderPanel;
    public final PopupTapListener popupItemListener = new SphinxPopupItemListener(this);

    private MapView mapView;
    private ViewGroup topContainer;
    private ViewGroup panelContainer;
    private View compassView;
    private Toast messageToast;
    private BroadcastReceiver cityChangeReceiver;
    private BroadcastReceiver refreshReceiver;

    /** Ids of the open panels, bottom first. */
    private final List<Integer> panelStack = new ArrayList<Integer>();
    /** Every panel created so far, by id. */
    private final SparseArray<BasePanel> panels = new SparseArray<BasePanel>();

    private SphinxPage mapPanel;
    private TitlePanel titlePanel;
    private CommonPanel commonPanel;
    private MapInfoPanel mapInfoPanel;
    private HotelListPanel hotelPanel;
    private DiscoverPanel discoverPanel;
    private BrowserPanel browserPanel;
    private SubwayMapPanel subwayMapPanel;
    private PoiListPanel poiReportPanel;
    private PoiSelectPanel poiSelectPanel;
    private PoiCategoryView poiCategoryView;
    private PoiFoldablePage poiDetailPanel;
    private TrafficQueryFragment trafficSearchPanel;
    private TrafficRoutePanel trafficRoutePanel;
    private TrafficTransferPanel trafficTransferPanel;
    private TrafficHubPanel trafficHubPanel;
    private TrafficLinePanel trafficLinePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.sphinx);
        topContainer = (ViewGroup) findViewById(R.id.top_container);
        panelContainer = (ViewGroup) findViewById(R.id.panel_container);
        overlayView = findViewById(R.id.map_overlay);
        compassView = findViewById(R.id.compass);
        mapView = (MapView) findViewById(R.id.map_view);
        handler = new SphinxMessageHandler(this);

        mapEngine = MapEngine.getInstance();
        mapEngine.attach(this);
        mapEngine.setMapView(mapView);
        mapView.setFlingListener(new SphinxFlingListener(this));
        mapView.setIntMessageListener(new SphinxIntMessageSender(this));
        mapView.setPopupTapListener(new SphinxMapTapListener(this));
        mapView.setPositionListener(new SphinxPositionListener(this));
        mapView.setIdleListener(new SphinxIdleListener(this));
        // A finished drag ends a tool gesture, or adds the centre as a point while measuring.
        mapView.setMoveEndListener(new SphinxMeasureEndListener(this), new SphinxMeasureListener(this));
        mapView.setPositionTapListener(new SphinxPositionTapListener(this));
        mapView.setRotationListener(new SphinxRotationListener(this));
        mapView.setScaleListener(new SphinxScaleListener(this));
        mapView.setSelectPointListener(new SphinxSelectPointListener(this));
        mapView.setStatusListener(new SphinxStatusListener(this));

        // In place of TKActivity's observer: each fix reaches the engine once, logged.
        locationListener = new SphinxLocationListener(this);

        topContainer.addView(getMapStatusPanel());
        new OnlyMapView(this, mapView, getMapStatusPanel());
        findViewById(R.id.route_btn).setOnClickListener(new SphinxRouteClickListener(this));

        cityChangeReceiver = new SphinxCityChangeReceiver(this);
        registerReceiver(cityChangeReceiver, new IntentFilter(ACTION_CITY_CHANGED));
        refreshReceiver = new SphinxRefreshReceiver(this);
        registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));

        openPanel(R.id.map_status_bar_fragment);
        new Thread(new SphinxStartupTask(this)).start();
        handler.post(new SphinxDeferredTask(this));
        handler.post(new SphinxNetworkToastTask(this));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(cityChangeReceiver);
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /** The active panel gets the back key first (the nearby search closes its filter list on back). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK && activePanel != null && activePanel.onKeyDown(keyCode, event))
                || super.onKeyDown(keyCode, event);
    }

    /** Runs on the startup thread: the current city counts as viewed. */
    public void loadStartupData() {
        viewedCities.add(AppConfig.getCurrentCity(appContext).getId());
    }

    /** Posted from onCreate: shows the pushed message this screen was opened with (its POI on the map). */
    public void onDeferredInit() {
        Object extra = getIntent().getSerializableExtra("extra_pull_message");
        if (extra instanceof PullMessage.Message) {
            PullMessage.Message message = (PullMessage.Message) extra;
            if (message.getDynamicPoi() != null && message.getDynamicPoi().getPoi() != null) {
                MapItem poi = message.getDynamicPoi().getPoi();
                MapOverlayHelper.showItem(MapLayer.POPUP_LAYER, this, poi, "POPUP_ITEM");
                if (poi.getPosition() != null) {
                    mapView.moveTo(poi.getPosition(), mapView.getZoomLevel());
                }
            } else if (message.getProductMessage() != null) {
                showToast(message.getProductMessage().getContent(), Toast.LENGTH_LONG);
            }
        }
    }

    /** Opens the nearby search (PoiCategoryView) centred on a place of the map. */
    public void searchNearby(Position position, String name) {
        DataQuery query = new DataQuery(this);
        query.addParameter("cx", String.valueOf(position.getLon()));
        query.addParameter("cy", String.valueOf(position.getLat()));
        query.setCityId(MapEngine.getCityId(position));
        query.setup(R.id.view_poi_nearby, R.id.view_poi_nearby, null, false, false, createPoi(position, name));
        getPoiCategoryView().showQuery(query);
        openPanel(R.id.view_poi_nearby);
    }

    // ---- panel stack ----

    public int getCurrentPanelId() {
        return panelStack.isEmpty() ? View.NO_ID : panelStack.get(panelStack.size() - 1);
    }

    public boolean hasPanel(int id) {
        return panelStack.contains(id);
    }

    /** Shows the panel of this id on top of the stack (ids with no getter get a ListPanel). */
    public void openPanel(int id) {
        BasePanel panel = getPanel(id);
        if (panel.getId() != id) {
            panelStack.remove(Integer.valueOf(panel.getId()));
            panel.setId(id);
            panels.put(id, panel);
        }
        // The panel resumes after onShow's refreshPage (which resets the title bar) but still sees
        // whether it was hidden before (TrafficQueryFragment reads hidden once per showing).
        boolean hidden = panel.hidden;
        panel.onShow();
        panel.hidden = hidden;
        resume(panel);
        panel.hidden = false;
    }

    public void pushPanel(int id) {
        panelStack.remove(Integer.valueOf(id));
        panelStack.add(id);
    }

    /** Drops the panel of this id from the stack without showing another (nor later, by msgUpdateView). */
    public void removePanel(int id) {
        if (defaultPanelId == id) {
            defaultPanelId = R.id.mapinfo_btn;
        }
        if (panelStack.remove(Integer.valueOf(id))) {
            BasePanel panel = panels.get(id);
            if (panel == activePanel) {
                setActivePanel(null);
            }
            if (panel.getParent() == panelContainer) {
                panelContainer.removeView(panel);
            }
            panel.dismiss();
        }
    }

    /** Closes the panel of this id (a panel hiding itself) and shows the one below it. */
    public void closeTopPanel(int id) {
        boolean top = id == getCurrentPanelId();
        removePanel(id);
        if (top) {
            showTop();
        }
    }

    /** Closes every panel above the one of this id, then shows it (opening it if it was closed). */
    public void closePanelsThrough(int id) {
        if (!hasPanel(id)) {
            openPanel(id);
            return;
        }
        while (getCurrentPanelId() != id) {
            removePanel(getCurrentPanelId());
        }
        showTop();
    }

    private void showTop() {
        if (!panelStack.isEmpty()) {
            BasePanel panel = panels.get(getCurrentPanelId());
            panel.refreshPage();
            resume(panel);
        }
    }

    /** refreshPage resets the title bar after setActivePanel, so the panel resumes after it. */
    private void resume(BasePanel panel) {
        if (panel == activePanel) {
            panel.onResume();
        }
    }

    /** Puts the panel's view over the map; the title bar panel lives in the top container. */
    public void attachPanel(BasePanel panel) {
        if (panel.getParent() == panelContainer) {
            return;
        }
        panelContainer.removeAllViews();
        if (panel != titlePanel) {
            panelContainer.addView(panel);
        }
    }

    public void setActivePanel(BasePanel panel) {
        if (panel != activePanel) {
            BasePanel old = activePanel;
            activePanel = panel;
            if (old != null) {
                old.onPause();
            }
        }
    }

    public void onPanelClosed() {
        hideSoftInput();
    }

    public ViewGroup getTopContainer() {
        return topContainer;
    }

    /** Opens the panel of this id unless it is open already (then the panel its caller just opened stays on top). */
    public void showCommonPanel(int panelId) {
        if (!hasPanel(panelId)) {
            openPanel(panelId);
        }
    }

    private BasePanel getPanel(int id) {
        switch (id) {
            case R.id.map_panel: return getMapPanel();
            case R.id.map_status_bar_fragment: return getMapStatusPanel();
            case R.id.view_common: return getCommonPanel();
            case R.id.view_map_info: return getMapInfoPanel();
            case R.id.view_hotel_order: return getHotelOrderPanel();
            case R.id.view_hotel_list: return getHotelPanel();
            case R.id.top_discover_fragment: return getDiscoverPanel();
            case R.id.browser_fragment:
            case R.id.view_traffic_result_map: return getBrowserPanel();
            case R.id.view_subway_map: return getSubwayMapPanel();
            case R.id.poi_report_container: return getPoiReportPanel();
            case R.id.view_poi_select: return getPoiSelectPanel();
            case R.id.view_poi_nearby: return getPoiCategoryView();
            case R.id.view_poi_detail: return getPoiDetailPanel();
            case R.id.view_traffic_query: return getTrafficSearchPanel();
            case R.id.view_traffic_route: return getTrafficRoutePanel();
            case R.id.view_traffic_transfer: return getTrafficTransferPanel();
            case R.id.top_bus_hub_fragment: return getTrafficHubPanel();
            case R.id.top_bus_line_fragment: return getTrafficLinePanel();
            default:
                BasePanel panel = panels.get(id);
                return panel != null ? panel : create(new ListPanel(this), id);
        }
    }

    private <T extends BasePanel> T create(T panel, int id) {
        panel.setId(id);
        panels.put(id, panel);
        panel.onCreate(null);
        return panel;
    }

    // ---- panel getters (each panel is created on first use) ----

    public SphinxPage getMapPanel() {
        return mapPanel != null ? mapPanel : (mapPanel = create(new SphinxPage(this), R.id.map_panel));
    }

    public TitlePanel getMapStatusPanel() {
        if (titlePanel == null) {
            // Kept before onCreate: BasePanel.onCreate asks for the title bar, which is this panel.
            titlePanel = new TitlePanel(this);
            titlePanel.setId(R.id.map_status_bar_fragment);
            panels.put(R.id.map_status_bar_fragment, titlePanel);
            titlePanel.onCreate(null);
        }
        return titlePanel;
    }

    public CommonPanel getCommonPanel() {
        return commonPanel != null ? commonPanel : (commonPanel = create(new CommonPanel(this), R.id.view_common));
    }

    public MapInfoPanel getMapInfoPanel() {
        return mapInfoPanel != null ? mapInfoPanel : (mapInfoPanel = create(new MapInfoPanel(this), R.id.view_map_info));
    }

    public MapInfoPanel getMainPanel() {
        return getMapInfoPanel();
    }

    public HotelOrderPanel getHotelOrderPanel() {
        return hotelOrderPanel != null ? hotelOrderPanel : (hotelOrderPanel = create(new HotelOrderPanel(this), R.id.view_hotel_order));
    }

    public HotelListPanel getHotelPanel() {
        return hotelPanel != null ? hotelPanel : (hotelPanel = create(new HotelListPanel(this), R.id.view_hotel_list));
    }

    public DiscoverPanel getDiscoverPanel() {
        return discoverPanel != null ? discoverPanel : (discoverPanel = create(new DiscoverPanel(this), R.id.top_discover_fragment));
    }

    public BrowserPanel getBrowserPanel() {
        if (browserPanel == null) {
            browserPanel = create(new BrowserPanel(this), R.id.browser_fragment);
            panels.put(R.id.view_traffic_result_map, browserPanel);
        }
        return browserPanel;
    }

    public SubwayMapPanel getSubwayMapPanel() {
        return subwayMapPanel != null ? subwayMapPanel : (subwayMapPanel = create(new SubwayMapPanel(this), R.id.view_subway_map));
    }

    public SubwayMapPanel getSubwayMapFragment() {
        return getSubwayMapPanel();
    }

    public PoiListPanel getPoiReportPanel() {
        return poiReportPanel != null ? poiReportPanel : (poiReportPanel = create(new PoiListPanel(this), R.id.poi_report_container));
    }

    public PoiSelectPanel getPoiSelectPanel() {
        return poiSelectPanel != null ? poiSelectPanel : (poiSelectPanel = create(new PoiSelectPanel(this), R.id.view_poi_select));
    }

    public PoiCategoryView getPoiCategoryView() {
        return poiCategoryView != null ? poiCategoryView : (poiCategoryView = create(new PoiCategoryView(this), R.id.view_poi_nearby));
    }

    public PoiFoldablePage getPoiDetailPanel() {
        return poiDetailPanel != null ? poiDetailPanel : (poiDetailPanel = create(new PoiFoldablePage(this), R.id.view_poi_detail));
    }

    public TrafficQueryFragment getTrafficSearchPanel() {
        return trafficSearchPanel != null ? trafficSearchPanel : (trafficSearchPanel = create(new TrafficQueryFragment(this), R.id.view_traffic_query));
    }

    public TrafficRoutePanel getTrafficRoutePanel() {
        return trafficRoutePanel != null ? trafficRoutePanel : (trafficRoutePanel = create(new TrafficRoutePanel(this), R.id.view_traffic_route));
    }

    public TrafficTransferPanel getTrafficTransferPanel() {
        return trafficTransferPanel != null ? trafficTransferPanel : (trafficTransferPanel = create(new TrafficTransferPanel(this), R.id.view_traffic_transfer));
    }

    public TrafficHubPanel getTrafficHubPanel() {
        return trafficHubPanel != null ? trafficHubPanel : (trafficHubPanel = create(new TrafficHubPanel(this), R.id.top_bus_hub_fragment));
    }

    public TrafficLinePanel getTrafficLinePanel() {
        return trafficLinePanel != null ? trafficLinePanel : (trafficLinePanel = create(new TrafficLinePanel(this), R.id.top_bus_line_fragment));
    }

    // ---- queries ----

    public QueryTask sendQueries(List queries) {
        return runQueryList(queries);
    }

    public QueryTask sendQuery(ResponseData query) {
        return runQuery(query);
    }

    public void buildQuery(DataQuery query) {
        sendQuery(query);
    }

    public void startQuery(DataQuery query) {
        sendQuery(query);
    }

    /** Hands the finished task to the panel its query named: the target, else the source. */
    @Override
    public void onTaskFinished(QueryTask queryTask) {
        super.onTaskFinished(queryTask);
        ResponseData query = queryTask.getQuery();
        BasePanel panel = panels.get(query.getTargetViewId());
        if (panel == null) {
            panel = panels.get(query.getSourceViewId());
        }
        if (panel != null) {
            panel.onPostExecute(queryTask);
        }
    }

    // ---- messages and dialogs ----

    public void showMessage(int resId, int toastDuration) {
        showToast(getString(resId), toastDuration);
    }

    /** One toast for the screen: a new message replaces the one showing. */
    public void showToast(String text, int toastDuration) {
        if (messageToast == null) {
            messageToast = Toast.makeText(this, text, toastDuration);
        } else {
            messageToast.setText(text);
            messageToast.setDuration(toastDuration);
        }
        messageToast.show();
    }

    /** Shows the hint layout once: the pref key remembers that it was shown. */
    public void showHint(String prefKey, int layoutResId) {
        if (AppConfig.getPref(this, prefKey, null) == null) {
            AppConfig.setPref(this, prefKey, "1");
            Dialog dialog = new Dialog(this);
            dialog.setContentView(getLayoutInflater().inflate(layoutResId, null));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            addDialog(dialog);
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /** The dialog becomes the page dialog, dismissed when the screen pauses. */
    public void addDialog(Dialog dialog) {
        setDialog(dialog);
    }

    public Handler getHandler() {
        return handler;
    }

    /** Stand-in: this build has no camera screen. */
    public void showCamera() {
    }

    // ---- map ----

    public MapView getMapView() {
        return mapView;
    }

    public void setMapMode(SphinxState mode) {
        mapMode = mode;
    }

    public void resetMapMode() {
        setMapMode(SphinxState.NORMAL);
    }

    /** Ends any tool gesture before the map changes scale. */
    public void resetMapState() {
        mapTools.state = 0;
        updateResetTip(mapTools.state);
    }

    /** Clears the overlays: popup, long press, POI results, route plan and selected point. */
    public void clearMap() {
        mapEngine.clearLayer(MapLayer.POPUP_LAYER);
        mapEngine.clearLayer(MapLayer.LONG_CLICK_LAYER);
        mapEngine.clearLayer(MapLayer.PRIMARY_LOCKED_LAYER);
        mapEngine.clearLayer(MapLayer.SECONDARY_LOCKED_LAYER);
        mapEngine.clearLayer(MapLayer.TERTIARY_LOCKED_LAYER);
    }

    /** A map item for a point of the map; the caller puts it on a layer (MapOverlayHelper). */
    public MapItem createPoi(Position position, String name) {
        MapItem item = new MapItem();
        item.setPosition(position);
        item.setName(name);
        return item;
    }

    public boolean isMapLayerClickable(String layerName) {
        return mapView.getLayer(layerName).clickable;
    }

    public boolean isMapLayerVisible(String layerName) {
        return mapView.getLayer(layerName).visible;
    }

    /** The compass doubles as the reset tip: shown while a tool is active or the map is turned. */
    public void updateResetTip(int toolState) {
        compassView.setVisibility(toolState != 0 || mapView.getMapRotation() != 0 ? View.VISIBLE : View.GONE);
    }

    public void setCompassRotation(float rotation) {
        compassView.setRotation(-rotation);
    }

    /** Sets the compass back to the map's rotation. */
    public void resetCompass() {
        setCompassRotation(mapView.getMapRotation());
        updateResetTip(mapTools.state);
    }
}
