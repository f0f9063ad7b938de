/*
 * Runs the route-query panel. The user fills a start box and an end box, picks a transport mode
 * and submits; the panel then records the pair, sends a TrafficQuery and routes the reply through
 * handleRouteResult to the transfer list, the result map or an endpoint-choice dialog. The input
 * boxes, the point history and the route history are shared fields that the helper listener and
 * adapter classes read and change directly. createView must run findViews before setListener,
 * because the listeners and adapters are built on views found there. Each resume reloads both
 * histories, restores the saved mode and attaches the mode listener that pause removes.
 */
package com.mirora.ui.traffic;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirora.AppConfig;
import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.android.location.Position;
import com.mirora.android.task.QueryTask;
import com.mirora.map.CityInfo;
import com.mirora.map.TrafficOverlays;
import com.mirora.model.DataQuery;
import com.mirora.model.HistoryWord;
import com.mirora.model.MapItem;
import com.mirora.model.ResponseData;
import com.mirora.model.TrafficPlan;
import com.mirora.model.TrafficQuery;
import com.mirora.model.TrafficResult;
import com.mirora.provider.HistoryWordTable;
import com.mirora.provider.RoutePair;
import com.mirora.stats.StatManager;
import com.mirora.ui.BasePanel;
import com.mirora.util.DialogUtil;
import com.mirora.widget.LinearListAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 查询公交可视化
 */
public final class TrafficQueryFragment extends BasePanel implements View.OnClickListener {
    
    /**
     * Shared by every instance: full width, content height, centered in its parent. onResume uses
     * it to place the mode pane on the map status panel.
     */
    public static RelativeLayout.LayoutParams centeredLayoutParams;
    
    static {
        centeredLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centeredLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
    }
    
    LinearLayout resultLayout;
    ScrollView scrollView;
    
    PoiInputBox fromInput;
    PoiInputBox toInput;

    /**
     * Points the user picked before; reloaded on each resume and shown through poiAdapter.
     */
    HistoryPoiList historyList;
    /**
     * Start and end pairs already searched, shown through routeAdapter. The listener classes take
     * entries out, add them and reorder them.
     */
    RouteHistory resultList;
    
    /**
     * Both adapters are created in setListener, so they are null until createView has run.
     */
    LinearListAdapter poiAdapter;
    LinearListAdapter routeAdapter;

    /**
     * Text given to a select-on-map end point; together with startName it forms defaultNames.
     */
    public String endName;
    LinearLayout poiListLayout;
    /**
     * Header above the route history; clicking it opens the full history panel.
     */
    View listHeaderView;
    LinearLayout routeListLayout;
    
    private View optionsContainer;
    private ViewGroup optionGroupOne;
    private ViewGroup optionGroupTwo;
    private ViewGroup optionGroupThree;
    private ViewGroup optionGroupFour;
    
    /**
     * Holds startName and endName. Names on this list are not written to search history and are
     * not passed as prefilled search text.
     */
    List defaultNames;
    public String startName;
    Button swapButton;
    private RadioButton defaultModeRadio;
    private RadioButton modeThreeRadio;
    private RadioButton modeOneRadio;
    /**
     * Button id last chosen through setSelectedMode; reset to 0 on pause.
     */
    private int checkedModeId = 0;
    /**
     * Read on the first resume after hidden is set. When true, an empty start box is filled with
     * the "my location" name. When false, the start box is cleared instead. disableAutoReset
     * clears it and dismiss sets it again.
     */
    boolean needsReset = true;

    public boolean autoReset = true;
    /**
     * Set by markPendingSearch so the next resume submits the query when both boxes are filled. It
     * is cleared on pause.
     */
    private boolean pendingSearch = false;

    /**
     * Created once in the constructor and attached to modeGroup on each resume.
     */
    RadioGroup.OnCheckedChangeListener modeChangeListener;
    
    RadioGroup modeGroup = null;

    /**
     * Mode selection pane, inflated in findViews and shown inside the map status panel rather than
     * in this panel's own layout.
     */
    View transportModeView;
    
    Button searchButton;
    
    Button leftButton2 = null;
    Button rightButton2 = null;

    /**
     * The histories and the mode listener are made here, before any view exists.
     */
    public TrafficQueryFragment(Sphinx sphinx) {
        super(sphinx);
        historyList = new HistoryPoiList(activity);
        resultList = new RouteHistory(activity, 10);
        modeChangeListener = new TransportModeListener(this);
    }

    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must come first because setListener attaches listeners to the views and input
        // boxes that findViews creates.
        contentView = inflater.inflate(R.layout.traffic_query, container, false);
        findViews();
        setListener();

        Resources resources = activity.getResources();

        Drawable pois = resources.getDrawable(R.drawable.ag_bf_xq);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon is given
        // its intrinsic size first.
        pois.setBounds(0, 0, pois.getIntrinsicWidth(), pois.getIntrinsicHeight());
        // Each option group is expected to hold its label TextView as child 0.
        TextView pointsOfInterest = (TextView) optionGroupOne.getChildAt(0);
        pointsOfInterest.setCompoundDrawables(pois, null, null, null);
        pointsOfInterest.setText(R.string.traffic_option_pois);

        Drawable nearbyRoutes = resources.getDrawable(R.drawable.ag_ls);
        nearbyRoutes.setBounds(0, 0, nearbyRoutes.getIntrinsicWidth(), nearbyRoutes.getIntrinsicHeight());
        TextView pointsNearby = (TextView) optionGroupTwo.getChildAt(0);
        pointsNearby.setCompoundDrawables(nearbyRoutes, null, null, null);
        pointsNearby.setText(R.string.traffic_option_nearby_routes);

        Drawable interline = resources.getDrawable(R.drawable.ag_qxcx);
        interline.setBounds(0, 0, interline.getIntrinsicWidth(), interline.getIntrinsicHeight());
        TextView findRoutes = (TextView) optionGroupThree.getChildAt(0);
        findRoutes.setCompoundDrawables(interline, null, null, null);
        findRoutes.setText(R.string.traffic_option_query_interline);

        Drawable metroMap = resources.getDrawable(R.drawable.ag_subway);
        metroMap.setBounds(0, 0, metroMap.getIntrinsicWidth(), metroMap.getIntrinsicHeight());
        TextView mapOfMetro = (TextView) optionGroupFour.getChildAt(0);
        mapOfMetro.setCompoundDrawables(metroMap, null, null, null);
        mapOfMetro.setText(R.string.traffic_option_metro_map);

        startName = getString(R.string.my_location);
        endName = getString(R.string.selectded_point_on_map);
        fromInput.setHint(getString(R.string.from_where));
        toInput.setHint(getString(R.string.to_where));
        // Arrays.asList gives a fixed-size list of the two names, which isDefaultName checks with
        // exact string equality.
        defaultNames = Arrays.asList(startName, endName);
        
        return contentView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageTag is the prefix joined to the two-letter action codes logged by this panel and its
        // listeners.
        pageTag = "BA";
    }

    @Override
    protected final void findViews() {
        super.findViews();
        resultLayout = (LinearLayout) contentView.findViewById(R.id.result_scroll_content);
        searchButton = (Button) contentView.findViewById(R.id.search_btn);
        swapButton = (Button) contentView.findViewById(R.id.transfer_btn);
        
        // Inflated with no parent so that onResume can add it to another panel's layout.
        transportModeView = inflater.inflate(R.layout.mode_pane, null);

        modeGroup = (RadioGroup) transportModeView.findViewById(R.id.rg_transport_select);

        scrollView = (ScrollView) contentView.findViewById(R.id.scroll_layout);
        
        Button fromButton = (Button) contentView.findViewById(R.id.from_btn);
        Button toButton = (Button) contentView.findViewById(R.id.to_btn);
        
        // Each input box wraps one button and reports clicks back to this panel.
        fromInput = new PoiInputBox(this, fromButton);
        toInput = new PoiInputBox(this, toButton);
        
        listHeaderView = contentView.findViewById(R.id.result_list_header);
        routeListLayout = (LinearLayout) contentView.findViewById(R.id.route_list);
        poiListLayout = (LinearLayout) contentView.findViewById(R.id.info_list);
        
        optionsContainer = contentView.findViewById(R.id.options);
        optionGroupOne = (ViewGroup) optionsContainer.findViewById(R.id.option_group_one);
        optionGroupTwo = (ViewGroup) optionsContainer.findViewById(R.id.option_group_two);
        optionGroupThree = (ViewGroup) optionsContainer.findViewById(R.id.option_group_three);
        optionGroupFour = (ViewGroup) optionsContainer.findViewById(R.id.option_group_four);
    }

    @Override
    protected final void setListener() {
        super.setListener();
        fromInput.setClickListener(this);
        toInput.setClickListener(this);
        
        listHeaderView.setOnClickListener(this);
        swapButton.setOnClickListener(this);

        RouteItemClickListener routeItemClickListener = new RouteItemClickListener(this);
        routeAdapter = new RouteListAdapter(this, activity, routeListLayout, routeItemClickListener);
        
        RouteTagClickListener poiItemClickListener = new RouteTagClickListener(this);
        poiAdapter = new PoiListAdapter(this, activity, poiListLayout, poiItemClickListener);
        
        optionGroupOne.setOnClickListener(this);
        optionGroupTwo.setOnClickListener(this);
        optionGroupThree.setOnClickListener(this);
        optionGroupFour.setOnClickListener(this);
    }

    @Override
    public final void onPause() {
        // The mode listener is removed only when this panel is current, but the mode id and any
        // pending search are reset on every pause.
        if (isCurrent()) {
            modeGroup.setOnCheckedChangeListener(null);
        }
        checkedModeId = 0;
        pendingSearch = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The title button acts as the search button, and its clicks are handled by this panel's
        // onClick.
        titleButton.setBackgroundResource(R.drawable.tittle_bar_button_available);
        titleButton.setText(R.string.title_search);
        titleButton.setOnClickListener(this);
        // hidden is a one-shot flag. It is cleared here so the start box is set up only once per
        // showing.
        if (hidden) {
            hidden = false;
            if (needsReset) {
                // The start box gets a point named startName, which resolveCurrentCity later gives
                // type 1 and a position.
                if (fromInput.isEmpty()) {
                    MapItem from = new MapItem();
                    from.setName(startName);
                    fromInput.setPoi(from);
                }
            } else {
                fromInput.clear();
            }
        }
        leftButton.setVisibility(View.GONE);
        ViewGroup viewGroup = (ViewGroup) activity.getMapStatusPanel().contentView;
        // Placed centered in the map status panel's content view, using the shared layout params.
        viewGroup.addView(transportModeView, centeredLayoutParams);
        // The saved mode is checked before the listener is attached, so when the group has no
        // listener this restore is neither logged nor saved again.
        restoreSelectedMode();
        modeGroup.setOnCheckedChangeListener(modeChangeListener);
        defaultModeRadio = (RadioButton) modeGroup.findViewById(R.id.rb_simple_mode);
        modeThreeRadio = (RadioButton) modeGroup.findViewById(R.id.rb_deal_mode);
        modeOneRadio = (RadioButton) modeGroup.findViewById(R.id.rb_normal_mode);

        // Touch listeners on the three mode buttons are cleared, so only their default touch
        // handling applies.
        defaultModeRadio.setOnTouchListener(null);
        modeThreeRadio.setOnTouchListener(null);
        modeOneRadio.setOnTouchListener(null);

        historyList.load();
        poiAdapter.refreshList(historyList.getList());
        
        resultList.load();
        
        // The route header and list start visible and are hidden only when the route history is
        // empty. addRecord shows them again on the first entry.
        listHeaderView.setVisibility(View.VISIBLE);
        routeListLayout.setVisibility(View.VISIBLE);
        if (resultList.size() == 0) {
            listHeaderView.setVisibility(View.GONE);
            routeListLayout.setVisibility(View.GONE);
        }
        routeAdapter.refreshList(resultList.getList());
        
        updateSearchButton();
        
        scrollView.scrollTo(0, 0);

        // A search queued by markPendingSearch runs only when both boxes are filled.
        if (pendingSearch) {
            if (!fromInput.isEmpty() && !toInput.isEmpty()) {
                submitQuery();
            }
        }
    }

    /**
     * Exact, case-sensitive match against startName or endName.
     */
    private boolean isDefaultName(String s) {
        return defaultNames.contains(s);
    }
    
    /**
     * Null items, null names and the two default names are skipped. The name is trimmed only for
     * that check; the untrimmed name is stored with the item's position and address.
     */
    private void saveHistory(MapItem mapItem) {
        if (null != mapItem) {
            String name = mapItem.getName();
            if (name != null) {
                if (isDefaultName(name.trim())) {
                    return;
                }
                Position position = mapItem.getPosition();
                HistoryWord search = new HistoryWord(1, name, position, mapItem.getAddress());
                HistoryWordTable.addHistoryWord(activity, search, 1);
            }
        }
    }

    /**
     * Maps the checked button to the mode number sent in queries. With no button checked,
     * getCheckedRadioButtonId gives -1 and the default mode 2 is used.
     */
    private int getSelectedMode() {
        switch (modeGroup.getCheckedRadioButtonId()) {
        case R.id.rb_simple_mode:
            return 2;
        case R.id.rb_normal_mode:
            return 1;
        case R.id.rb_deal_mode:
            return 3;
        default:
            return 2;
        }
    }

    /**
     * Reads the mode saved by TransportModeListener, defaulting to "2". For example, "3" checks
     * rb_deal_mode, and any value other than 1 or 3 checks rb_simple_mode. A stored value that is
     * not a number makes Integer.parseInt throw.
     */
    public final void restoreSelectedMode() {
        int mode = Integer.parseInt(AppConfig.getPref(activity, "prefs_checked_radiobutton", String.valueOf(2)));
        int selection = R.id.rb_simple_mode;
        if (mode == 1) {
            selection = R.id.rb_normal_mode;
        } else if (mode == 3) {
            selection = R.id.rb_deal_mode;
        }
        modeGroup.check(selection);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the title bar while it is
     * unavailable.
     */
    final void updateSearchButton() {
        if (fromInput.isEmpty() || toInput.isEmpty()) {
            titleButton.setVisibility(View.INVISIBLE);
        } else {
            titleButton.setVisibility(View.VISIBLE);
        }
    }

    public final void disableAutoReset() {
        this.needsReset = false;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.traffic_around_btn:
            activity.openPanel(R.id.view_traffic_around);
            break;
        case R.id.transfer_btn:
            statManager.logAction(pageTag + "BC");
            swapLocations();
            break;
        case R.id.result_list_header:
            statManager.logAction(pageTag + "BE");
            activity.openPanel(R.id.view_traffic_history);
            break;
        case R.id.from_btn: {
            statManager.logAction(pageTag + "BA");
            // A default name is passed as null, so the point-select panel opens without that
            // placeholder as its search text.
            String from = isDefaultName(fromInput.getText()) ? null : fromInput.getText();
            DataQuery query = new DataQuery(activity);
            fromInput.getPoi();
            toInput.getPoi();
            query.setCityId(getCityId());
            activity.getPoiSelectPanel().setupForResult(query, from, 1, new StartPoiSelectedListener(this), 1);
            activity.openPanel(R.id.view_poi_select);
            break;
        }
        case R.id.to_btn: {
            statManager.logAction(pageTag + "BB");
            String to = isDefaultName(toInput.getText()) ? null : toInput.getText();
            DataQuery query = new DataQuery(activity);
            fromInput.getPoi();
            toInput.getPoi();
            query.setCityId(getCityId());
            activity.getPoiSelectPanel().setupForResult(query, to, 1, new EndPoiSelectedListener(this), 2);
            activity.openPanel(R.id.view_poi_select);
            break;
        }
        case R.id.option_group_one:
            // logAction here is the panel's own method, not the statManager.logAction used by the
            // other cases.
            logAction("YP");
            activity.openPanel(R.id.view_traffic_nearby);
            break;
        case R.id.option_group_two: {
            logAction("BJ");
            DataQuery query = new DataQuery(activity);
            fromInput.getPoi();
            toInput.getPoi();
            query.setCityId(getCityId());
            activity.getPoiSelectPanel().setup(query, null, 2);
            activity.openPanel(R.id.view_poi_select);
            break;
        }
        case R.id.option_group_three: {
            logAction("BK");
            DataQuery query = new DataQuery(activity);
            fromInput.getPoi();
            toInput.getPoi();
            query.setCityId(getCityId());
            activity.getPoiSelectPanel().setup(query, null, 2);
            activity.openPanel(R.id.view_poi_select);
            break;
        }
        case R.id.option_group_four:
            logAction("BL");
            activity.getSubwayMapPanel().setCityInfo(AppConfig.getCurrentCity(activity));
            activity.openPanel(R.id.view_subway_map);
            break;
        case R.id.title_btn:
            // The search runs only when both boxes are filled, the same condition under which
            // updateSearchButton shows the button.
            if (!fromInput.isEmpty() && !toInput.isEmpty()) {
                statManager.logAction(pageTag + "BI");
                submitQuery();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * The city is read from AppConfig on every call, so it follows a change of current city
     * without refreshing this panel.
     */
    final int getCityId() {
        return AppConfig.getCurrentCity(activity).getId();
    }

    @Override
    public final void onPostExecute(QueryTask queryTask) {
        super.onPostExecute(queryTask);
        ResponseData responseData = queryTask.getResponseData();
        if ("t".equals(responseData.getApiType())) {
            handleRouteResult(activity, pageTag, (TrafficQuery) responseData, true);
        }
    }
    
    /**
     * Exchanges the items held by the two boxes; each box keeps its own button.
     */
    final void swapLocations() {
        MapItem from = fromInput.getPoi();
        MapItem to = toInput.getPoi();
        fromInput.setPoi(to);
        toInput.setPoi(from);
    }
    
    /**
     * Only a point named startName is touched: it gets type 1 and, when it has no position, the
     * position of AppConfig.locationCityInfo. Example: a startName point with no position and no
     * known city shows a message and returns false, which stops searchRoute. Any other name
     * returns true with the item unchanged.
     */
    private boolean resolveCurrentCity(MapItem mapItem) {
        if (mapItem.getName().equals(startName)) {
            mapItem.setType(1);
            if (mapItem.getPosition() == null) {
                CityInfo cityInfo = AppConfig.locationCityInfo;
                if (cityInfo != null) {
                    Position position = cityInfo.getPosition();
                    mapItem.setPosition(position);
                } else {
                    activity.showMessage(R.string.cannot_location_cannot_search, Toast.LENGTH_SHORT);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Both points are saved to search history and the search is logged before they are resolved,
     * so both happen even when resolving stops the search.
     */
    public final void searchRoute(MapItem start, MapItem end) {
        saveHistory(start);
        saveHistory(end);
        statManager.logAction(
                pageTag + "AD",
                getSelectedMode(),
                fromInput.getText(),
                toInput.getText());

        // The || stops at the first failure, so when the start fails the end point is not resolved
        // and only one message is shown.
        if (!resolveCurrentCity(start) || !resolveCurrentCity(end)) return;

        TrafficQuery query = new TrafficQuery(context);
        // The query carries the mode from the radio group, this panel's id and the text shown
        // while searching.
        query.setup(
                start, 
                end,
                getSelectedMode(),
                getId(),
                getString(R.string.searching));
        query.setCityId(getCityId());
        activity.sendQuery(query);
    }

    /**
     * Static so it can be called without a panel instance; it branches on the result type. A null
     * result or type 0 logs an error code, shows a message and returns false. Type 2 opens the
     * endpoint-choice dialog on the route-search panel. Type 1 with plans opens the view chosen by
     * the first plan's type. Type 1 with no plans shows an error but still returns true, and so
     * does any other type.
     */
    public static boolean handleRouteResult(Sphinx activity, String pageTag, TrafficQuery routeQuery, boolean showPanel) {
        boolean show = true;
        TrafficResult routeData = routeQuery.getResult();
        StatManager statManager = StatManager.getInstance(activity);
        if (routeData == null) {
            statManager.logAction(pageTag + "AN", -1);
            showQueryError(activity, routeQuery);
            show = false;
        } else if (routeData.getType() == 0) {
            statManager.logAction(pageTag + "AN", -2);
            showQueryError(activity, routeQuery);
            show = false;
        } else {
            if (routeData.getType() == 2 || routeData.getType() == 1) {
                if (routeData.getType() == 2) {
                    // Start or end point is ambiguous, let the user choose
                    activity.getTrafficSearchPanel().showEndpointChoices(routeQuery.getResult().getStartCandidates(), routeQuery.getResult().getEndCandidates());
                } else {
                    if (routeData.getPlanList() != null && routeData.getPlanList().size() > 0) {
                        if (routeData.getType() == 1) {
                            // The first plan's type decides the view: 2 goes to the transfer list,
                            // while 3 and 1 go to the map.
                            List routeList = routeData.getPlanList();
                            if (showPanel) {
                                // showPanel only decides whether the route panel is reset before
                                // it gets the new data.
                                activity.getTrafficRoutePanel().reset();
                            }
                            statManager.logAction(pageTag + "AN", routeList.size());
                            // The route panel receives the query and all plans before any panel is
                            // opened.
                            int planType = ((TrafficPlan) routeList.get(0)).getType();
                            TrafficRoutePanel routePanel = activity.getTrafficRoutePanel();
                            routePanel.setData(routeQuery, planType, routeList);
                            // When the result map is on top it is removed first, so the transfer
                            // list replaces it instead of opening above it.
                            if (planType == 2) {
                                if (activity.getCurrentPanelId() == R.id.view_traffic_result_map) {
                                    activity.removePanel(R.id.view_traffic_result_map);
                                }
                                activity.getTrafficTransferPanel().setQuery(routeQuery);
                                activity.openPanel(R.id.view_traffic_transfer);
                            } else if (planType == 3) {
                                routePanel.setPlanType(planType);
                                routePanel.setCurrentPlan((TrafficPlan) routeList.get(0));
                                // When the map is already showing, only the plan type is switched.
                                // Otherwise the transfer list is removed if it is on top, the map
                                // is opened, reset and cleared, and the first plan is drawn and
                                // focused.
                                if (activity.getCurrentPanelId() == R.id.view_traffic_result_map) {
                                    activity.getBrowserPanel().switchPlanType(planType);
                                } else {
                                    if (activity.getCurrentPanelId() == R.id.view_traffic_transfer) {
                                        activity.removePanel(R.id.view_traffic_transfer);
                                    }
                                    activity.getBrowserPanel().setup(null, "BT");
                                    activity.openPanel(R.id.view_traffic_result_map);
                                    activity.resetMapMode();
                                    activity.clearMap();
                                    TrafficOverlays.drawPlan(activity, (TrafficPlan) routeList.get(0));
                                    TrafficOverlays.focusPlan((TrafficPlan) routeList.get(0), activity);
                                    TrafficOverlays.setPlanList(activity, routeList);
                                }
                            } else if (planType == 1) {
                                routePanel.setPlanType(planType);
                                if (activity.getCurrentPanelId() == R.id.view_traffic_result_map) {
                                    activity.getBrowserPanel().switchPlanType(planType);
                                } else {
                                    if (activity.getCurrentPanelId() == R.id.view_traffic_transfer) {
                                        activity.removePanel(R.id.view_traffic_transfer);
                                    }
                                    activity.getBrowserPanel().setup(null, "BU");
                                    activity.openPanel(R.id.view_traffic_result_map);
                                    activity.resetMapMode();
                                    activity.clearMap();
                                    TrafficOverlays.drawPlan(activity, (TrafficPlan) routeList.get(0));
                                    TrafficOverlays.focusPlan((TrafficPlan) routeList.get(0), activity);
                                    TrafficOverlays.setPlanList(activity, routeList);
                                }
                            }
                        }
                    } else {
                        statManager.logAction(pageTag + "AN", 0);
                        showQueryError(activity, routeQuery);
                    }
                }
            }
        }
        return show;
    }
    
    /**
     * Nothing is shown for a stopped query. A null result or status code 0 shows the generic
     * no-route message. Otherwise the server's message is shown when its response code is 0 or
     * more; a negative code shows nothing.
     */
    private static void showQueryError(Sphinx activity, TrafficQuery routeQuery) {
        if (!routeQuery.isStopped()) {
            TrafficResult routeData = routeQuery.getResult();
            if (routeData == null || routeQuery.getStatusCode() == 0) {
                activity.showMessage(R.string.cannot_find_suitable_route, Toast.LENGTH_SHORT);
                return;
            }
            if (routeData.getResponseCode() >= 0) {
                activity.showToast(routeData.getResponseMessage(), Toast.LENGTH_SHORT);
            }
        }
    }
    
    /**
     * The header and list are made visible when the history holds exactly one entry after the add,
     * that is, on the change from empty to non-empty. Later adds only refresh the rows.
     */
    final void addRecord(RoutePair item) {
        resultList.add(item);
        if (resultList.size() == 1) {
            listHeaderView.setVisibility(View.VISIBLE);
            routeListLayout.setVisibility(View.VISIBLE);
        }
        routeAdapter.refreshList(resultList.getList());
    }

    // Shows a list dialog to pick the start point, or the end point when no start choices are given
    void showEndpointChoices(List startChoices, List endChoices) {
        // The start list wins when both are given, and RouteChoiceClickListener then opens a
        // second dialog for the end list. With both null, the method returns before logging or
        // building a dialog.
        boolean hasEnd = true;
        boolean hasStart;
        if (startChoices != null) {
            hasStart = true;
        } else {
            hasStart = false;
        }
        if (endChoices == null) {
            hasEnd = false;
        }
        EndpointChoiceAdapter adapter;
        if (hasStart) {
            adapter = new EndpointChoiceAdapter(this, startChoices);
        } else {
            if (!hasEnd) {
                return;
            }
            adapter = new EndpointChoiceAdapter(this, endChoices);
        }
        statManager.logAction("BF");
        View view = activity.getLayoutInflater().inflate(R.layout.select_list_dialog, null, false);
        ListView listView = (ListView) view.findViewById(R.id.select_listview);
        listView.setAdapter(adapter);
        // The confirm button is hidden because tapping a row makes the choice. The item listener
        // gets the dialog so it can dismiss it after the pick.
        Dialog dialog = DialogUtil.createDialog(activity, view);
        ((TextView) view.findViewById(R.id.title_txv)).setText(hasStart ? R.string.choose_start_point : R.string.choose_end_point);
        ((Button) view.findViewById(R.id.confirm_btn)).setVisibility(View.GONE);
        listView.setOnItemClickListener(new RouteChoiceClickListener(this, hasStart, startChoices, hasEnd, endChoices, dialog));
        dialog.setOnDismissListener(new DialogDismissListener(this));
        dialog.show();
        activity.addDialog(dialog);
    }
    
    /**
     * Returns without a message when either box has no query point. With both present, an empty
     * start text or end text shows its own message and stops.
     */
    public final void submitQuery() {
        boolean hasError;
        String fromName;
        String toName;
        MapItem from;
        MapItem to;
        from = fromInput.getQueryPoi();
        to = toInput.getQueryPoi();
        if (from == null || to == null) {
            return;
        }
        fromName = fromInput.getText();
        toName = toInput.getText();
        if (TextUtils.isEmpty(fromName)) {
            activity.showMessage(R.string.cannot_location_and_from_where, Toast.LENGTH_SHORT);
            hasError = true;
        } else {
            if (TextUtils.isEmpty(toName)) {
                activity.showMessage(R.string.cannot_location_and_to_where, Toast.LENGTH_SHORT);
                hasError = true;
            } else {
                hasError = false;
            }
        }

        if (hasError) return;
        // Copies go into the route history and the originals go to searchRoute, which may change
        // the type and position of what it gets, so the stored pair keeps the points as entered.
        RoutePair item = new RoutePair(from.copy(), to.copy());
        addRecord(item);
        searchRoute(from, to);
    }
    
    public final void setFromPoi(MapItem from) {
        fromInput.setPoi(from);
    }
    
    public final void setToPoi(MapItem to) {
        toInput.setPoi(to);
    }
    
    /**
     * Any mode other than 1, 2 or 3 keeps rb_simple_mode. When modeChangeListener is attached,
     * checking the button goes through it, and it logs and saves the mode.
     */
    public final void setSelectedMode(int mode) {
        checkedModeId = R.id.rb_simple_mode;
        switch (mode) {
        case 1:
            checkedModeId = R.id.rb_normal_mode;
            break;

        case 2:
            checkedModeId = R.id.rb_simple_mode;
            break;

        case 3:
            checkedModeId = R.id.rb_deal_mode;
            break;

        default:
            break;
        }
        modeGroup.check(checkedModeId);
    }
    
    /**
     * Queues a search for the next resume; onPause clears it again.
     */
    public final void markPendingSearch() {
        pendingSearch = true;
    }

    /**
     * Both boxes are cleared and needsReset is set, so the next resume after hidden fills the
     * start box again.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
        fromInput.clear();
        toInput.clear();
        needsReset = true;
    }
    
    /**
     * Returns the mode selection pane, not the panel's main layout held in contentView.
     */
    public final View getContentView() {
        return transportModeView;
    }
}
