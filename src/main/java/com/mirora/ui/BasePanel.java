/*
 * Base panel for the Sphinx activity, drawn as a LinearLayout. onCreate pulls the context, the
 * stats manager and the shared title bar references, then lets a subclass build contentView
 * through createView. onShow pushes the panel and calls refreshPage, which resets the shared title
 * bar before onRefresh. onHide clears the popup, closes the panel and calls the stored listener.
 * The static helpers turn finished DataQuery and TrafficQuery responses into panels, dialogs, map
 * moves or toasts, and report what happened through return codes or stats actions.
 */
package com.mirora.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirora.AppConfig;
import com.common.core.exception.RequestException;
import com.common.core.geo.ZoomUtil;
import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.android.app.TKActivity;
import com.mirora.android.location.Position;
import com.mirora.android.task.QueryTask;
import com.mirora.android.widget.TKEditText;
import com.mirora.map.CityInfo;
import com.mirora.map.MapEngine;
import com.mirora.map.MapView;
import com.mirora.map.PoiOverlayHelper;
import com.mirora.model.CityResult;
import com.mirora.model.DataQuery;
import com.mirora.model.DataQueryResponse;
import com.mirora.model.DiscoverResponse;
import com.mirora.model.MapRegion;
import com.mirora.model.ModelResponse;
import com.mirora.model.PoiResult;
import com.mirora.model.ResponseData;
import com.mirora.model.TrafficModel;
import com.mirora.model.TrafficQuery;
import com.mirora.stats.EventTracker;
import com.mirora.stats.StatManager;
import com.mirora.ui.poi.PoiListPanel;
import com.mirora.util.DialogUtil;
import com.mirora.widget.SpringbackListView;
import com.mirora.widget.StringListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BasePanel extends LinearLayout {
    
	/**
	 * Static, so one flag covers every panel; requestData sets it and nothing shown here clears
	 * it.
	 */
	protected static boolean dataRequested = false;

    public Sphinx activity;

    public Context context;

    public StatManager statManager;

    public LayoutInflater inflater;
    
    public View contentView = null;

    public TitlePanel titleBar = null;

    public Button leftButton;

    public TKEditText searchBox;
    
    public Button rightButton;

	public Button titleButton;

	public View titleView;
	
    public List items;

    public BasePanel parentPanel = null;

    public QueryTask listener;

    protected PopupWindow popupWindow;

    /**
     * Prefix for this panel's stats actions: refreshPage logs it alone, clearPopup adds "ZE",
     * PanelClickListener adds "ZA", and logAction adds the caller's suffix.
     */
    public String pageTag;

    /**
     * Natural height of contentView as measured in onCreate; it stays 0 when createView leaves
     * contentView null.
     */
    public int height;

    /**
     * Set by handleQuery and handleCityQuery when an error dialog is shown; commitResult reads it
     * and clears it.
     */
    public boolean hasResult = false;

    public boolean hidden = true;

    Runnable dismissPopupRunnable = new DismissPopupTask(this);
    
    public BasePanel(Sphinx context) {
        super(context);
        this.setId(R.id.base_content_fraglayout);
        activity = context;
    }
    
    /**
     * Subclasses override this to assign contentView; onCreate ignores the returned view and only
     * looks at the field.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public final String getString(int resId) {
        return context.getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    /**
     * The title bar fields are copied only when the id differs from the one the constructor set,
     * so a subclass must assign its own id before this runs.
     */
    public void onCreate(Bundle bundle) {
        context = activity.getBaseContext();
        statManager = StatManager.getInstance(context);
        inflater = activity.getLayoutInflater();
        if (this.getId() != R.id.base_content_fraglayout) {
            titleBar = activity.getMapStatusPanel();
            leftButton = titleBar.leftButton;
            searchBox = titleBar.searchBox;
            rightButton = titleBar.rightButton;
            titleButton = titleBar.titleButton;
            titleView = titleBar.titleView;
        }
        createView(null, this, null);
        if (contentView != null) {
            // Both measure specs are 0, which means UNSPECIFIED with size 0, so height is the
            // content's unconstrained height.
            contentView.measure(0, 0);
            height = contentView.getMeasuredHeight();
            addView(contentView);
        }
    }

    public final void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * setBackListener, setCloseListener and setListener all write the same field, so the last call
     * wins; onHide invokes it.
     */
    public void setBackListener(QueryTask listener) {
        this.listener = listener;
    }

    /**
     * With a null pageTag the string concatenation yields the prefix "null".
     */
    public final void logAction(String s, Object... objects) {
        statManager.addAction(pageTag + s, objects);
    }
    
    public final void setItems(List newItems) {
        items = newItems;
    }
    
    public void setCloseListener(QueryTask listener) {
        this.listener = listener;
    }
    
    public final void setListener(QueryTask listener) {
        this.listener = listener;
    }   
    
    protected void onInit() {}
    
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }
    
    protected void bindTouch() {
        setOnTouchListener(new BasePanelTouchEventListener(this));
    }
    
    /**
     * The popup is cleared and the panel closed before the listener runs; hidden is set only at
     * the end.
     */
    public void onHide() {
        clearPopup();
        activity.closeTopPanel(this.getId());
        if (listener != null) {
            listener.invoke();
        }
        hidden = true;
    }
    
    /**
     * hidden turns false only after refreshPage, and so after the subclass's onRefresh, has
     * returned.
     */
    public void onShow() {
        activity.pushPanel(this.getId());
        refreshPage();
        hidden = false;
    }
    
    public void clearPopup() {
        int id = getId();
        // The base content id and the default title id skip all popup and stats handling.
        if (id == R.id.base_content_fraglayout || id == R.id.base_title_fraglayout_default) {
            return;
        } else {
            dismissPopup();
            activity.onPanelClosed();
            if (!TextUtils.isEmpty(pageTag)) {
                statManager.addAction(pageTag + "ZE");
            }
        }
    }
    
    public final PopupWindow getPopupWindow() {
        return popupWindow;
    }
    
    /**
     * For the two base ids only onRefresh runs. For any other id it logs pageTag, shows
     * top-container child 0 only for map_status_bar_fragment and child 1 otherwise, attaches and
     * activates this panel, resets the title bar, enables map touch and then calls onRefresh. That
     * branch needs titleBar, so onCreate must have run with a non-base id.
     */
    public void refreshPage() {
        int id = getId();
        if (id == R.id.base_content_fraglayout || id == R.id.base_title_fraglayout_default) {
            onRefresh();
            return;
        } else {
            
            if (!TextUtils.isEmpty(pageTag)) {
                statManager.addAction(pageTag);
            }
            if (R.id.map_status_bar_fragment == getId()) {
                activity.getTopContainer().getChildAt(0).setVisibility(View.VISIBLE);
                activity.getTopContainer().getChildAt(1).setVisibility(View.GONE);
            } else {
                activity.getTopContainer().getChildAt(0).setVisibility(View.GONE);
                activity.getTopContainer().getChildAt(1).setVisibility(View.VISIBLE);
            }
            activity.attachPanel(this);
            activity.setActivePanel(this);

            // Reset the shared title bar to its default look
            TitlePanel title = titleBar;
            title.contentView.setBackgroundResource(2130837575);
            // Only the view at index 4 is removed; a title bar holding more than five children
            // keeps the others.
            if (((ViewGroup) title.contentView).getChildCount() > 4) {
                ((ViewGroup) title.contentView).removeViewAt(4);
            }
            title.leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
            title.leftButton.setText(null);
            title.leftButton.setBackgroundDrawable(null);
            title.leftButton.setPadding(0, 0, 0, 0);
            title.leftButton.setCompoundDrawables(null, null, null, null);
            title.leftButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            title.leftButton.setOnClickListener(null);
            title.leftButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.leftButton.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            title.searchBox.setVisibility(View.GONE);
            title.searchBox.getInput().setHint(2131296347);
            title.rightButton.setText(null);
            title.rightButton.setBackgroundResource(2130837598);
            title.rightButton.setOnClickListener(null);
            title.rightButton.setVisibility(View.VISIBLE);
            title.titleButton.setBackgroundResource(2130837648);
            title.titleButton.setTextColor(title.defaultTextColor);
            title.titleButton.setText(null);
            title.titleButton.setEnabled(true);
            title.titleButton.setOnClickListener(null);
            title.titleButton.setVisibility(View.GONE);

            // After the reset, the right button logs pageTag plus "ZA" and hides this panel
            // through onHide.
            titleBar.rightButton.setOnClickListener(clickListener);
            EventTracker.getInstance().track(this.toString());
            activity.getMapView().setTouchEnabled(true);
        }
        
        onRefresh();
    }

    public void onRefresh() {}
    public void onRefresh2() {}
    protected void findViews() {}
    protected void setListener() {}
    // Sphinx calls these: onResume/onPause as this panel becomes/stops being the active one,
    // dismiss when it is removed, onPostExecute with a finished query whose setup named it.
    public void onResume() {}
    public void onPause() {}
    public void dismiss() {}
    public void onPostExecute(QueryTask queryTask) {}
    
    /**
     * Only the first call from any panel builds the query with dty 100 and i 0; later calls do
     * nothing.
     */
    protected final void requestData() {
		if (!BasePanel.dataRequested) {
			BasePanel.dataRequested = true;
			DataQuery dataQuery = new DataQuery(this.activity);
			dataQuery.addParameter("dty", "100");
			dataQuery.addParameter("i", "0");
			dataQuery.setup(-1, -1, null, true);
			this.activity.buildQuery(dataQuery);
		}
    }
    
    /**
     * Returns the previous hasResult and clears it. When it was true and items is set, each item,
     * which must be a ResponseData, has its response cleared and the whole list is sent again.
     * Example: hasResult true with 2 items means both are cleared, resent, and true is returned;
     * an immediate second call returns false.
     */
    public boolean commitResult() {
        boolean hadResult = hasResult;
        hasResult = false;
        if (hadResult && items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                ((ResponseData) items.get(i)).setResponse(null);
            }
            activity.sendQueries(items);
        }
        
        return hadResult;
    }
    
    public final boolean isCurrent() {
        return activity.getCurrentPanelId() == getId();
    }

    public final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Posting defers the dismissal to the content view's message queue, and contentView
            // must be non-null here.
            contentView.post(dismissPopupRunnable);
        }
    }

    private View.OnClickListener clickListener = new PanelClickListener(this);

    // Returns a code telling how the query result was handled
    public static int handleQuery(final DataQuery dataQuery, final Sphinx activity, final BasePanel panel) {
        if (dataQuery.isStopped()) {
            return -3;
        }

        if (TKActivity.showErrorDialog(dataQuery, activity, activity.hasPanel(R.id.error_tips_layout),
                panel.getId(), panel.getId(), panel.getId(), panel.negativeListener)) {
            panel.hasResult = true;
            return -2;
        }

        // The turn-page parameter picks mode 0 instead of 1 for handleResponse; when that call
        // handles the query, the query also goes to the traffic hub panel.
        boolean turnPage = dataQuery.hasParameter("BUSLINE_TURNPAGE");
        if (TKActivity.handleResponse(dataQuery, activity, turnPage ? 0 : 1, panel, false)) {
            if (turnPage) {
                activity.getTrafficHubPanel().setData(null, dataQuery);
            }
            return -1;
        }

        final DataQueryResponse response = (DataQueryResponse) dataQuery.getResponse();
        {
            TrafficModel rd = response.getTrafficModel();
            // A type 1 traffic model always feeds the hub panel, but panels are opened and closed
            // only when the query is not a page turn.
            if (rd != null && rd.getType() == 1) {
                activity.getTrafficHubPanel().setData(null, dataQuery);
                
                if (!dataQuery.isTurnPage()) {
                    activity.openPanel(R.id.top_bus_hub_fragment);
                    activity.removePanel(R.id.map_evaluation_switch_fragment);
                }
                return 4;
            }
        }
        do {
            final MapView mapView = activity.getMapView();
            MapRegion region = response.getMapRegion();
            
            // When bounds exist, the zoom is fitted to the screen size, the visible rect and the
            // bounds, and a RequestException keeps the current zoom. The map moves only when a
            // position is present; a region without one falls through to the city check.
            if (region != null) {
                Position position = region.getPosition();
                float z = mapView.getZoomLevel();
                ArrayList boundPositionList = region.getBounds();
                
                if (boundPositionList != null && boundPositionList.size() > 0) {
                    final DisplayMetrics dm = AppConfig.displayMetrics;
                    final Rect rect;
                    try {
                        rect = mapView.getVisibleRect();
                        z = ZoomUtil.getFitZoom(dm.widthPixels, dm.heightPixels, rect, boundPositionList);
                    } catch (RequestException e) {
                        // keep the current zoom level
                    }
                }
                
                if (position != null) {
                    activity.resetMapMode();
                    activity.resetCompass();
                    mapView.moveTo(position, z);
                    activity.getMainPanel().refresh();
                    activity.closePanelsThrough(R.id.map_status_bar_fragment);
                    return 5;
                }
            }
            
        } while (false);
        
        do {
            List<CityResult> cityList = response.getCityResults();
            if (cityList != null && cityList.size() > 0) {
                
                // With several cities, only the available ones are listed, each as name plus
                // result count, for example "X(12)".
                if (cityList.size() != 1) {
                    final ArrayList<CityInfo> cityInfoList = new ArrayList<CityInfo>();
                    final List<String> nameList = new ArrayList<String>();

                    int size = cityList.size();
                    for(int i = 0; i < size; i++) {
                        CityResult cityItem = cityList.get(i);
                        CityInfo cityInfo  = MapEngine.getCityInfo((int) cityItem.getCityId());
                        if (cityInfo.isAvailable()) {
                            cityInfoList.add(cityInfo);
                            nameList.add(cityInfo.getName() + "(" + cityItem.getResultCount() + ")");
                        }
                    }
                    
                    final StringListAdapter adapter = new StringListAdapter(activity, nameList);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    final View layout = inflater.inflate(R.layout.dialog_listview_with_table, null, false);
                    final Dialog alertDialog = DialogUtil.createDialog(activity, layout);
                    
                    ListView cityListView = (ListView) layout.findViewById(R.id.listview);
                    cityListView.setAdapter(adapter);
                    cityListView.setOnItemClickListener(new CityItemClickListener(cityList,dataQuery,cityInfoList,activity,alertDialog));
                    
                    TextView textView = (TextView) layout.findViewById(R.id.title_textview);
                    textView.setText(R.string.city_exists_in_result);
                    
                    Button btn = (Button) layout.findViewById(R.id.close_btn);
                    btn.setVisibility(View.GONE);
                    
                    alertDialog.show();
                    return 6;
                } else {
                    // A single available city is requeried at its centre with its id and returns
                    // 6; an unavailable one breaks out to the POI handling below.
                    int cityId = (int) cityList.get(0).getCityId();
                    CityInfo cityInfo  = MapEngine.getCityInfo(cityId);
                    if (cityInfo.isAvailable()) {
                        DataQuery cityQuery = new DataQuery(dataQuery);
                        Position position = cityInfo.getPosition();
                        cityQuery.addParameter("cx", String.valueOf(position.getLon()));
                        cityQuery.addParameter("cy", String.valueOf(position.getLat()));
                        cityQuery.setCityId(cityId);
                        activity.buildQuery(cityQuery);
                        return 6;
                    }
                     
                    break;
                }
            }
        } while (false);
        
        
        PoiResult poiDetail = response.getPoiResult();
        final String queryTag = dataQuery.getParameter("subty");
        // A missing POI result, or with subty "1" an empty one, ends in a toast and code 2.
        if (poiDetail == null || "1".equals(queryTag) && (poiDetail.getPoiList() == null || poiDetail.getPoiList().isEmpty())) {
            Toast.makeText(activity, activity.getString(R.string.not_found_poi), Toast.LENGTH_LONG).show();
            return 2;
        } else {
            final PoiListPanel poiPanel = activity.getPoiReportPanel();
            // Show type 0 refills and reopens the POI report panel. Type 1 needs a non-empty list,
            // closes panels down to the map status bar, opens the browser panel and draws the
            // POIs. Any other type skips both, yet every path that gets past them removes the bus
            // hub panel, sends msgUpdateView and returns 3.
            final long displayType = poiDetail.getShowType();
            do {
                if (displayType == 0L) {
                    activity.removePanel(R.id.poi_report_container);
                    poiPanel.setData(dataQuery, true);
                    activity.openPanel(R.id.poi_report_container);
                    poiPanel.refreshList();
                } else if (displayType == 1L) {
                    // For type 1 an empty list ends in the same toast and code 2 whatever subty
                    // was.
                    if (poiDetail == null || poiDetail.getPoiList() == null || poiDetail.getPoiList().isEmpty()) {
                        Toast.makeText(activity, activity.getString(R.string.not_found_poi), Toast.LENGTH_LONG).show();
                        return 2;
                    }
                    poiPanel.setData(dataQuery, true);
                    activity.closePanelsThrough(R.id.map_status_bar_fragment);
                    activity.getBrowserPanel().setData(activity.getString(R.string.detail), "AK");
                    activity.openPanel(R.id.browser_fragment);
                    PoiOverlayHelper.showPois(activity, poiDetail.getPoiList(), 0, poiPanel.getOverlayCallback());
                }
                activity.removePanel(R.id.top_bus_hub_fragment);
                activity.getHandler().sendEmptyMessage(Sphinx.msgUpdateView);
            } while (false);
            return 3;
        }
    }
    
    /**
     * An error dialog sets hasResult and stops here, and so does a true result from
     * handleResponseForCodes, which is given 700. A 700 code shows a toast chosen by dty (2, 4, 13
     * and 14 each have their own message, anything else not_found_poi). Otherwise only a
     * DiscoverResponse with a non-empty list opens the discover panel, and everything else gets
     * the not-found toast.
     */
    public static void handleCityQuery(DataQuery dataQuery, Sphinx activity, BasePanel panel) {
        final ModelResponse response = dataQuery.getResponse();

        if (TKActivity.showErrorDialog(dataQuery, activity, activity.hasPanel(R.id.error_tips_layout),
                panel.getId(), panel.getId(), panel.getId(), panel.negativeListener)) {
            panel.hasResult = true;
            return;
        }
        if (TKActivity.handleResponseForCodes(dataQuery, activity, 1, panel, false, new int[]{700})) {
            return;
        }
        
        if (response.getResponseCode() == 700) {
            String typeString = dataQuery.getParameter("dty");
            
            int resId;
            if ("2".equals(typeString)) {
                resId = 2131297375;
            } else if ("4".equals(typeString)) {
                resId = 2131297376;
            } else if ("13".equals(typeString)) {
                resId = 2131297377;
            } else if ("14".equals(typeString)) {
                resId = 2131297378;
            } else {
                resId = R.string.not_found_poi;
            }
            Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
        } else {
            boolean notFound = true;
            
            if (response instanceof DiscoverResponse) {
                DiscoverResponse discoverResponse = (DiscoverResponse) dataQuery.getResponse();
                if (discoverResponse.getResult() != null && discoverResponse.getResult().getList() != null
                        && discoverResponse.getResult().getList().size() > 0) {
                    notFound = false;
                }
            }
            
            if (notFound) {
                Toast.makeText(activity, R.string.not_found_poi, Toast.LENGTH_LONG).show();
            } else {
                activity.getDiscoverPanel().setData(dataQuery, true);
                activity.openPanel(R.id.top_discover_fragment);
                activity.getDiscoverPanel().refreshList();
            }
        }
    }
    
    /**
     * Logs pageviewid + "AO" with the outcome: -1 no model, -2 type 0, -3 type 3, 0 for type 1 with
     * no plans or type 2 with no lines, otherwise the number of plans or lines.
     */
    public static void showResult(Sphinx activity, TrafficQuery response, String pageviewid, SpringbackListView pullView) {
        // Type 1 with plans goes to the hub panel and type 2 with lines to the line panel, each
        // opened only when the query is not a page turn. A null model on a page turn with a pull
        // view stops its loading instead of showing a message. Types outside 0 to 3 do nothing and
        // log nothing.
        StatManager statManager = StatManager.getInstance(activity);
        TrafficModel rd = response.getTrafficModel();
        if (rd == null) {
            statManager.addAction(pageviewid + "AO", Integer.valueOf(-1));
            if (response.isTurnPage() && pullView != null) {
                pullView.stopLoading();
            } else {
                if (response.getStatusCode() == 0) {
                    activity.showMessage(R.string.server_return_error, Toast.LENGTH_SHORT);
                } else {
                    activity.showMessage(R.string.server_query_error, Toast.LENGTH_SHORT);
                }
            }
        } else if (rd.getType() == 0) {
            statManager.addAction(pageviewid + "AO", Integer.valueOf(-2));
            activity.showMessage(R.string.server_query_error, Toast.LENGTH_SHORT);
        } else if (rd.getType() == 3) {
            statManager.addAction(pageviewid + "AO", Integer.valueOf(-3));
            activity.showMessage(R.string.server_query_error_position_bound_error, Toast.LENGTH_SHORT);
        } else if (rd.getType() == 1 || rd.getType() == 2) {
            if ((rd.getType() == 1 && rd.getPlanList() != null && rd.getPlanList().size() > 0) || (rd.getType() == 2 && rd.getLineList() != null && rd.getLineList().size() > 0)) {
                if (rd.getType() == 1) {
                    statManager.addAction(pageviewid + "AO", Integer.valueOf(response.getTrafficModel().getPlanList().size()));
                    activity.getTrafficHubPanel().setData(response, null);     
                    if (!response.isTurnPage()) {
                        activity.openPanel(R.id.top_bus_hub_fragment);
                    }
                } else if (rd.getType() == 2) {
                    statManager.addAction(pageviewid + "AO", Integer.valueOf(response.getTrafficModel().getLineList().size()));
                    activity.getTrafficLinePanel().setData(response);
                    if (!response.isTurnPage()) {
                        activity.openPanel(R.id.top_bus_line_fragment);
                    }
                }
            } else {
                activity.showMessage(R.string.server_query_error, Toast.LENGTH_SHORT);
                statManager.addAction(pageviewid + "AO", Integer.valueOf(0));
            }
        }
    }
    
    /**
     * Null or empty content hides the view; anything else shows it with that text.
     */
    public static final void setTextOrHide(TextView textView, String content) {
        if (TextUtils.isEmpty(content)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Passed to showErrorDialog as the negative button action by both query handlers.
     */
    public DialogInterface.OnClickListener negativeListener = new NegativeListener(this);
}
