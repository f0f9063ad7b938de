/*
 * Builds and drives a panel of POI categories. It shows a grid of user-chosen shortcut items in
 * foldable rows of four, ten category cards that each have a heading button and up to nine
 * sub-buttons, and a filter list for browsing tags. Every button's content description carries
 * "label;type", and handleCategoryClick dispatches on that type to a tag search, a typed POI query
 * or another panel. showQuery must run before any click, because every search copies the query it
 * stores, while refreshPage rebuilds the shortcut grid from preferences and picks one of three
 * title-bar states. Filter config is built locally when available; otherwise it is fetched with a
 * dty 23 request whose reply arrives in onPostExecute.
 */
package com.mirora.ui.poi;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirora.AppConfig;
import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.android.task.QueryTask;
import com.mirora.map.MapEngine;
import com.mirora.model.DataQuery;
import com.mirora.model.FilterItem;
import com.mirora.model.FilterOption;
import com.mirora.model.FilterResult;
import com.mirora.model.MapItem;
import com.mirora.model.PoiCategory;
import com.mirora.model.ResponseData;
import com.mirora.ui.BasePanel;
import com.mirora.widget.FilterListView;
import com.mirora.widget.OnFilterSelectListener;

import java.util.ArrayList;
import java.util.List;

public final class PoiCategoryView extends BasePanel implements View.OnClickListener, OnFilterSelectListener {
    /**
     * Indexed by category position 0..9, in parallel with categoryColorIds and the categories
     * array built in createView.
     */
    private static final int[] categoryIconIds = { R.drawable.category_hotel, R.drawable.category_delicious, R.drawable.category_party, R.drawable.category_shopping, R.drawable.category_transport, R.drawable.category_bank, R.drawable.category_recreation, R.drawable.category_hospital, R.drawable.category_beauty, R.drawable.category_amusement };
    /**
     * Colour of each category heading button, at the same index as categoryIconIds.
     */
    private static final int[] categoryColorIds = { R.color.category_hotel, R.color.category_delicious, R.color.category_party, R.color.category_shopping, R.color.category_transport, R.color.category_bank, R.color.category_recreation, R.color.category_hospital, R.color.category_beauty, R.color.category_amusement };
    /**
     * Shortcut rows; each row holds four itemViews, so sixteen items need all four rows.
     */
    private static final int[] foldLayoutIds = { R.id.line_card0, R.id.line_card1, R.id.line_card2, R.id.line_card3 };
    private static final int[] itemViewIds = { R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7, R.id.item8, R.id.item9, R.id.item10, R.id.item11, R.id.item12, R.id.item13, R.id.item14, R.id.item15 };
    /**
     * Icon of each shortcut, indexed by its position in the prefs_custom_category string and in
     * categoryNames, not by its slot in itemViews.
     */
    private static final int[] itemIconIds = { R.drawable.category0, R.drawable.category1, R.drawable.category2, R.drawable.category3, R.drawable.category4, R.drawable.category5, R.drawable.category6, R.drawable.category7, R.drawable.category8, R.drawable.category9, R.drawable.category10, R.drawable.category11, R.drawable.category12, R.drawable.category13, R.drawable.category14, R.drawable.category15 };
    /**
     * One entry per category, each a ';'-separated list of sub-button labels.
     */
    private String[] categoryDescriptions;
    /**
     * Per category, the three sub-button rows, each shown or hidden by the category's layout mask.
     */
    private LinearLayout[][] subLayouts;
    /**
     * Per category, ten buttons: indices 0 to 8 are the sub-buttons, three per row, and index 9 is
     * the heading button.
     */
    private Button[][] subButtons;
    
    private Button foldButton;
    /**
     * Label carried by the last type 23 button clicked, matched later against filter option names
     * in restoreFilterSelection.
     */
    private String pendingCategory;
    private ScrollView scrollView;
    private LinearLayout containerLayout;
    private LinearLayout[] foldLayouts;
    private View[] itemViews;
    private View[] categoryViews;
    private String[] categoryTitles;
    private String[] categoryNames;
    
    /**
     * "No" shows every used shortcut row and "Yes" folds down to the first row; the value is
     * persisted under prefs_custom_fold.
     */
    private String foldState;
    /**
     * Number of shortcut rows that refreshPage made visible, from 1 to 4 whenever at least one
     * shortcut shows.
     */
    private int visibleFoldCount;
    
    private PoiCategory[] categories;
    /**
     * Either null or a one-element list holding the root FilterItem, whose children are the
     * top-level tag groups.
     */
    private List filterData;
    private FilterListView filterListView;

    protected TextView titleView2;
    
    /**
     * Set by showQuery; every search here copies it, so it must be set before any click is
     * handled.
     */
    DataQuery query;
    /**
     * Non-null from construction, so the source-type checks can run before showQuery replaces it.
     */
    protected MapItem searchCondition = new MapItem();
    
    public PoiCategoryView(Sphinx sphinx) {
        super(sphinx);
    }

    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.poi_category, viewGroup, false);
        
        // {category index, button index, category type}
        int[][] categorySettings = {
                {0, 0, 24},
                {1, 3, 65537},
                {2, 0, 4},
                {2, 6, 13},
                {2, 7, 14},
                {3, 3, 5},
        };
        
        // The second argument is a bit sum tested against PoiCategory.LAYOUT_MASKS below, and each
        // matching bit keeps one sub-button row visible; category 0 therefore shows three rows and
        // category 5 shows one.
        categories = new PoiCategory[] {
                new PoiCategory(R.id.category0, 1+2+4),
                new PoiCategory(R.id.category1, 1+2),
                new PoiCategory(R.id.category2, 1+2+4),
                new PoiCategory(R.id.category3, 1+2),
                new PoiCategory(R.id.category4, 1+2),
                new PoiCategory(R.id.category5, 1),
                new PoiCategory(R.id.category6, 1+2),
                new PoiCategory(R.id.category7, 1),
                new PoiCategory(R.id.category8, 1),
                new PoiCategory(R.id.category9, 1),
        };
        
        // Overrides the type of single buttons. For example, {1, 3, 65537} makes the first button
        // of the second row in category 1 open the hotel list in handleCategoryClick.
        for(int i = 0; i < categorySettings.length; i++) {
            categories[categorySettings[i][0]].setType(categorySettings[i][1], categorySettings[i][2]);
        }
        
        // Each of these string arrays must hold at least ten entries, because the loop below
        // indexes 0 to 9 directly.
        this.categoryNames = context.getResources().getStringArray(R.array.category_item_text);
        this.categoryTitles = context.getResources().getStringArray(R.array.category_item_hint_text);
        this.categoryDescriptions = context.getResources().getStringArray(R.array.category_item_description_text);
        for(int i = 0; i < 10; i++) {
            categories[i].setName(categoryTitles[i]);
            // getSubName(j) later reads these labels by button index.
            categories[i].setSubNames(categoryDescriptions[i].split(";"));
            categories[i].setIconId(categoryIconIds[i]);
            categories[i].setColorId(categoryColorIds[i]);
        }
        
        // onInit sizes its arrays from categories and reads their view ids, so categories must be
        // built first; bindTouch then needs the buttons that onInit found.
        onInit();
        bindTouch();
        for(int i = 0; i < categories.length; i++) {
            PoiCategory poiCategory = categories[i];
            subButtons[i][9].setText(poiCategory.getName());
            // The heading button's type is 1, so it runs a tag search on the category's own name.
            subButtons[i][9].setContentDescription(poiCategory.getName() + ";" + String.valueOf(1));
            for(int j = 0; j < PoiCategory.LAYOUT_MASKS.length; j++) {
                // A row is hidden when its mask bit is absent from the category's layout mask.
                if ((categories[i].getLayoutMask() & PoiCategory.LAYOUT_MASKS[j]) == 0) {
                    subLayouts[i][j].setVisibility(View.GONE);
                } else {
                    subLayouts[i][j].setVisibility(View.VISIBLE);
                }
            }
            for(int j = 0; j < 9; j++) {
                subButtons[i][j].setText(poiCategory.getSubName(j));
                int poiCategoryId = categories[i].getType(j);
                // Type 23 buttons carry the category name rather than their own label, so
                // pendingCategory later matches a filter group by category name.
                if (23 == poiCategoryId) {
                    subButtons[i][j].setContentDescription(poiCategory.getName() + ";" + String.valueOf(poiCategoryId));
                } else {
                    subButtons[i][j].setContentDescription(poiCategory.getSubName(j) + ";" + String.valueOf(poiCategoryId));
                }
            }
            // Only the left drawable is replaced; the other three are passed back unchanged.
            Drawable[] compoundDrawables = subButtons[i][9].getCompoundDrawables();
            compoundDrawables[0] = activity.getResources().getDrawable(poiCategory.getIconId());
            // setCompoundDrawables draws with the bounds already set on the drawable, so they are
            // fixed to the intrinsic size first.
            compoundDrawables[0].setBounds(0, 0, compoundDrawables[0].getIntrinsicWidth(), compoundDrawables[0].getIntrinsicHeight());
            subButtons[i][9].setCompoundDrawables(compoundDrawables[0],compoundDrawables[1],compoundDrawables[2],compoundDrawables[3]);
            subButtons[i][9].setTextColor(activity.getResources().getColor(poiCategory.getColorId()));
        }
        
        // The filter list is built early from the city of the current searchCondition when config
        // is available; a false result is ignored here.
        prepareFilterData();
        titleView2.setVisibility(View.VISIBLE);
        
        return contentView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = "AG";
    }

    public final void showQuery(DataQuery dataQuery) {
        if (filterListView != null) {
            filterListView.setVisibility(View.GONE);
        }
        leftButton.setText(R.string.close);
        
        // requestData runs before the new query is stored.
        requestData();
        this.query = dataQuery;
        this.searchCondition = query.getSearchCondition();
        
        // Source types 1 and 2 only clear the default panel. Any other source drops a stale POI
        // list panel and makes a panel the default one.
        if (searchCondition.getSourceType() != 2 && searchCondition.getSourceType() != 1) {
            if (activity.hasPanel(R.id.view_poi_list)) {
                activity.removePanel(R.id.view_poi_list);
            }
            Message msg = new Message();
            msg.what = Sphinx.msgSetDefaultPanel;
            // While the subway map is the current panel, it is the default panel rather than this
            // one.
            msg.arg1 = activity.getCurrentPanelId() == R.id.view_subway_map ? activity.getCurrentPanelId() : getId();
            activity.getHandler().sendMessage(msg);
            
        } else {
            activity.getHandler().sendEmptyMessage(Sphinx.msgClearDefaultPanel);
        }
        // Each new query starts the page scrolled to the top.
        scrollView.scrollTo(0,0);
        
        // Filter data that is already built is only reselected, not rebuilt for the new query's
        // city.
        prepareFilterData();
    }

    @Override
    public final void onFilterSelected(String s) {
    	// The list is hidden and the title bar is restored before the search starts.
    	resetFilterView();
    	// Walks the two levels under the root and acts only on the first selected leaf; if no leaf
    	// is selected, nothing is searched.
    	List parentList = ((FilterItem)filterData.get(0)).getChildren();
    	int plength = parentList.size();
    	for(int i = 0; i < plength; i++) {
    		FilterItem parentFilterItem = (FilterItem)parentList.get(i);
    		parentFilterItem.isSelected();
    		List children = parentFilterItem.getChildren();
    		int length = children.size();
    		for(int j = 0; j < length; j++) {
    			FilterItem filterItem = (FilterItem)children.get(j);
    			if (filterItem.isSelected()) {
    				// A leaf whose name contains the "all" string searches by its parent group's
    				// name instead, so choosing that entry covers the whole group.
    				if (filterItem.getFilterOption().getName().contains(activity.getString(R.string.category_all))) {
    					searchByTag(parentFilterItem.getFilterOption().getName());
    				} else {
    					searchByTag(filterItem.getFilterOption().getName());
    				}
    				return;
    			}
    		}
    	}
    }

    @Override
    public final void onPostExecute(QueryTask queryTask) {
        super.onPostExecute(queryTask);
        
        // Dispatches on the dty parameter of the answered request.
        ResponseData responseData = queryTask.getQuery();
        if ("s".equals(responseData.getApiType())) {
            String dataType = responseData.getParameter("dty");
            if ("1".equals(dataType)) {
                // dty 1 answers the tag and keyword searches from searchByTag and case 24.
                handleQuery((DataQuery)responseData, activity, this);
            } else if ("2".equals(dataType) || "4".equals(dataType) || "13".equals(dataType) || "14".equals(dataType)) {
                // These answer the typed queries sent through buildPoiQuery.
                handleCityQuery((DataQuery)responseData, activity, this);
            } else if ("23".equals(dataType)) {
                // This answers the filter config request made by a type 23 click; if the filter
                // can now be built, the pending category is selected and the list opens, otherwise
                // nothing happens.
                if(prepareFilterData()) {
                	restoreFilterSelection();
                }
            }
        }
    }
	
    @Override
    protected final void onInit() {
    	super.onInit();
    	
        scrollView = (ScrollView)contentView.findViewById(R.id.scroll);
        this.titleView2 = (TextView)contentView.findViewById(R.id.title2);
        containerLayout = (LinearLayout)contentView.findViewById(R.id.container);

        // itemViews and foldLayouts map one to one onto their id arrays.
        foldLayouts = new LinearLayout[foldLayoutIds.length];
        itemViews = new View[itemViewIds.length];
        for(int i = 0; i < foldLayouts.length; i++) {
        	foldLayouts[i] = (LinearLayout) contentView.findViewById(foldLayoutIds[i]);
        }
        for(int i = 0; i < itemViews.length; i++) {
        	itemViews[i] = contentView.findViewById(itemViewIds[i]);
        }
        foldButton = (Button)contentView.findViewById(R.id.fold);
        
        subButtons = new Button[categories.length][];
        subLayouts = new LinearLayout[categories.length][];
        categoryViews = new View[categories.length];
        for(int i = 0; i < categories.length; i++) {
        	categoryViews[i] = contentView.findViewById(categories[i].getViewId());
        	
        	// subLayouts index j is tested against LAYOUT_MASKS index j in createView, so the
        	// three row layouts must stay in this order.
        	subLayouts[i] = new LinearLayout[PoiCategory.LAYOUT_MASKS.length];
        	subLayouts[i][0] = (LinearLayout)categoryViews[i].findViewById(R.id.sub1layout);
        	subLayouts[i][1] = (LinearLayout)categoryViews[i].findViewById(R.id.sub2layout);
        	subLayouts[i][2] = (LinearLayout)categoryViews[i].findViewById(R.id.sub3layout);
        	
        	// This mapping fixes which getSubName and getType index each button uses: 0 to 2 for
        	// the first row, 3 to 5 for the second, 6 to 8 for the third and 9 for the heading.
        	subButtons[i] = new Button[10];
        	subButtons[i][0] = (Button)categoryViews[i].findViewById(R.id.sub1_text0);
        	subButtons[i][1] = (Button)categoryViews[i].findViewById(R.id.sub1_text1);
        	subButtons[i][2] = (Button)categoryViews[i].findViewById(R.id.sub1_text2);
        	subButtons[i][3] = (Button)categoryViews[i].findViewById(R.id.sub2_text0);
        	subButtons[i][4] = (Button)categoryViews[i].findViewById(R.id.sub2_text1);
        	subButtons[i][5] = (Button)categoryViews[i].findViewById(R.id.sub2_text2);
        	subButtons[i][6] = (Button)categoryViews[i].findViewById(R.id.sub3_text0);
        	subButtons[i][7] = (Button)categoryViews[i].findViewById(R.id.sub3_text1);
        	subButtons[i][8] = (Button)categoryViews[i].findViewById(R.id.sub3_text2);
        	subButtons[i][9] = (Button)categoryViews[i].findViewById(R.id.category_button);
        }
    }
    
    @Override
    protected final void bindTouch() {
        super.bindTouch();
        for(int i = 0; i < categoryViews.length; i++) {
        	// All ten buttons of each category, the heading included, route to onClick.
        	for(int j = 0; j < subButtons[i].length; j++) {
        		subButtons[i][j].setOnClickListener(this);
        	}
        }
        for(int i = 0; i < itemViewIds.length; i++) {
        	itemViews[i].setOnClickListener(this);
        }
        
        foldButton.setOnClickListener(this);
    }

    @Override
    public final void clearPopup() {
    	// The fold state is persisted before the popup is cleared.
    	AppConfig.setPref(context, "prefs_custom_fold", foldState);
        super.clearPopup();
    }

    @Override
    public final void refreshPage() {
        super.refreshPage();
        
        activity.showHint("PREFS_HINT_NEARBY_SEARCH", R.layout.hint_nearby_search);

        // Fold state and shortcut choice are reread on every refresh, so changes made elsewhere
        // apply the next time the panel shows.
        this.foldState = AppConfig.getPref(context, "prefs_custom_fold", "No");
        int count = 0;
        String category = AppConfig.getPref(context, "prefs_custom_category", "111100110001000");
        
        // Every row and item is hidden first; the loop below shows only the ones it fills.
        visibleFoldCount = 0;
        for(int i = 0; i < foldLayouts.length; i++) {
        	foldLayouts[i].setVisibility(View.GONE);
        }
        for(int i = 0; i < itemViews.length; i++) {
        	itemViews[i].setVisibility(View.GONE);
        }
        // each '1' enables one shortcut, the last shortcut is always shown; every row holds four
        int last = Math.min(category.length(), Math.min(categoryNames.length, itemIconIds.length) - 1);
        // With the default string and at least sixteen categoryNames, last is 15, so indices 0, 1,
        // 2, 3, 6, 7, 11 and 15 fill eight items; count reaching 1 opens row 0 and count reaching
        // 5 opens row 1.
        for(int i = 0; i <= last && count < itemViews.length; i++) {
        	if (i == last || category.charAt(i) == '1') {
        		// Only the text before the first ';' is shown as the label, while the whole entry
        		// becomes the content description that handleCategoryClick reads.
        		String[] names = categoryNames[i].split(";");
            	itemViews[count].setContentDescription(categoryNames[i]);
        		((TextView)itemViews[count].findViewById(R.id.text)).setText(names[0]);
        		ImageView imageView = (ImageView)itemViews[count].findViewById(R.id.item_icon);
        		imageView.setBackgroundResource(itemIconIds[i]);
        		itemViews[count].setVisibility(View.VISIBLE);
        		count++;
        		// A new row opens whenever count passes the capacity of the rows already open, at
        		// four items per row.
        		if (visibleFoldCount * 4 < count && visibleFoldCount < foldLayouts.length) {
        			foldLayouts[visibleFoldCount].setVisibility(View.VISIBLE);
        			visibleFoldCount++;
        		}
        	}
        }
        // Empty slots in the last open row are made INVISIBLE rather than GONE, so the filled
        // items keep their grid positions; with five items, slots 5 to 7 are kept this way.
        for(int i = count; i < visibleFoldCount * 4; i++) {
        	itemViews[i].setVisibility(View.INVISIBLE);
        }
        updateFoldState();
                
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        
        // An open filter list keeps state 2; otherwise source types 1 and 2 get state 0 and all
        // others state 1.
        if (filterListView.getVisibility() == View.VISIBLE) {
        	setViewState(2);
	    } else {
	        if (searchCondition.getSourceType() == 2 || searchCondition.getSourceType() == 1) {
	        	setViewState(0);
	        } else {
	        	setViewState(1);
	        }
	    }
		String center = getString(R.string.search_center, searchCondition.getName());
		SpannableStringBuilder style = new SpannableStringBuilder(center);	
		ForegroundColorSpan redSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.orange_bright));	
		// Colours the first two characters of the search-center text.
		style.setSpan(redSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		TextView buttonView = (TextView)contentView.findViewById(R.id.title1);
		buttonView.setVisibility(View.VISIBLE);
		LinearLayout layoutView = (LinearLayout)contentView.findViewById(R.id.title_layout);
		// The second title gets the screen width left after the layout padding and the measured
		// text of the first title, so both fit side by side.
		int leftWidth = (int) (context.getResources().getDisplayMetrics().widthPixels - layoutView.getPaddingLeft() - layoutView.getPaddingRight() - buttonView.getPaint().measureText(buttonView.getText().toString()));
		titleView2.setMaxWidth(leftWidth);
		titleView2.setText(style);
		
		if (commitResult()) {}
	}
    
    @Override
    public final void onRefresh2() {
    	resetFilterView();
    }
    
    @Override
    public final void onClick(View view) {
        switch(view.getId()) {
        case R.id.left_btn:
        	// Back first closes an open filter list; only when the list is closed does it clear
        	// the default panel and hide, holding activity.lock.
        	if (filterListView.getVisibility() == View.VISIBLE) {
        		resetFilterView();
        	} else {
                synchronized(activity.lock) {
	                activity.getHandler().sendEmptyMessage(Sphinx.msgClearDefaultPanel);
	                onHide();
                }
        	}
            break;
            
        case R.id.right_btn:
        	// For source types 1 and 2, the right button opens the POI select panel with the
        	// current query; for others it logs and hides.
        	if (searchCondition.getSourceType() == 2 || searchCondition.getSourceType() == 1) {
                activity.getPoiSelectPanel().setData(query, null, 0);
                activity.openPanel(R.id.view_poi_select);
        	} else {
        		synchronized(activity.lock) {
                	logAction("ZB");
                	onHide();
        		}
        	}
            break;
            
        case R.id.fold:
        	// Toggles between "No" and "Yes"; the logged value is "false" when folding and "true"
        	// when unfolding.
        	if (TextUtils.equals("No", foldState)) {
        		logAction("BH", "false");
        		foldState = "Yes";
        	} else {
        		logAction("BH", "true");
        		foldState = "No";
        	}
        	updateFoldState();
        	break;
        // Shortcut items log BD; the loop only confirms that the id is one of itemViewIds.
        case R.id.item0:
        case R.id.item1:	
        case R.id.item2:
        case R.id.item3:
        case R.id.item4:
        case R.id.item5:
        case R.id.item6:
        case R.id.item7:
        case R.id.item8:
        case R.id.item9:
        case R.id.item10:
        case R.id.item11:
        case R.id.item12:
        case R.id.item13:
        case R.id.item14:
        case R.id.item15:
            for(int i = 0; i < itemViewIds.length; i++) {
                int buttonViewId = itemViewIds[i];
                if (buttonViewId == view.getId()) {
                	handleCategoryClick(view, "BD");
                	break;
                }
            }
        	break;
        // Only this sub-button position logs BF; the other category buttons log BE.
        case R.id.sub3_text2:
            handleCategoryClick(view, "BF");
            break;
        case R.id.category_button:
        case R.id.sub1_text0:
        case R.id.sub1_text1:
        case R.id.sub1_text2:
        case R.id.sub2_text0:
        case R.id.sub2_text1:
        case R.id.sub2_text2:
        case R.id.sub3_text0:
        case R.id.sub3_text1:
        	handleCategoryClick(view, "BE");
        	break;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The key is always consumed; an open filter list is closed first, otherwise the panel
    	// hides.
    	if (filterListView.getVisibility() == View.VISIBLE) {
    		resetFilterView();
    	} else {
	        synchronized(activity.lock){
				onHide();
	        }
    	}
        return true;
    }
    
    private void handleCategoryClick(View view, String action) {
        String description = view.getContentDescription().toString();
        // content description holds "label;category type"
        String[] descriptions = description.split(";");
        // A description without ';' ends here, which covers any shortcut name that holds only a
        // label.
        if (descriptions.length < 2) {
        	return;
        }
        // A non-numeric second part makes parseInt throw.
        int poiCategoryId = Integer.parseInt(descriptions[1]);
        int dataQueryType = query.getQueryType();
        switch(poiCategoryId){
            case 1:
            	logAction(action, descriptions[0]);
            	searchByTag(descriptions[0]);
                break;
            case 2:
            	logAction(action, descriptions[0]);
            	// Typed queries 2, 4, 13 and 14 go out only when the stored query's type allows
            	// that data type; otherwise a toast specific to the type is shown.
            	if (DataQuery.checkDataType(dataQueryType, 2)) {
	                DataQuery dataQuery = buildPoiQuery(String.valueOf(poiCategoryId));
	                activity.startQuery(dataQuery);
	                activity.getHandler().sendEmptyMessage(Sphinx.msgUpdateView);
            	} else {
                	Toast.makeText(activity, R.string.unsupported_category_2, Toast.LENGTH_LONG).show();
            	}
                break;
            case 4:
            	logAction(action, descriptions[0]);
            	if (DataQuery.checkDataType(dataQueryType, 4)) {
	                DataQuery dataQuery = buildPoiQuery(String.valueOf(poiCategoryId));
	                activity.startQuery(dataQuery);
	                activity.getHandler().sendEmptyMessage(Sphinx.msgUpdateView);
            	} else {
                	Toast.makeText(activity, R.string.unsupported_category_4, Toast.LENGTH_LONG).show();
            	}
                break;
            case 5:
                logAction(action, descriptions[0]);
                // The subway map opens for the current city, and this panel becomes the default
                // one.
                activity.getSubwayMapFragment().setCity(AppConfig.getCurrentCity(context));
                activity.openPanel(R.id.view_subway_map);
                Message msg = new Message();
                msg.what = Sphinx.msgSetDefaultPanel;
                msg.arg1 = getId();
                activity.getHandler().sendMessage(msg);
                activity.getHandler().sendEmptyMessage(Sphinx.msgUpdateView);
                break;
            case 6:
            	// Logs BG without the clicked label.
            	logAction("BG");
            	activity.openPanel(R.id.view_movie_home);
                break;
            case 13:
            	logAction(action, descriptions[0]);
            	if (DataQuery.checkDataType(dataQueryType, 13)) {
	            	DataQuery dataQuery = buildPoiQuery(String.valueOf(poiCategoryId));
	                activity.startQuery(dataQuery);
	                activity.getHandler().sendEmptyMessage(Sphinx.msgUpdateView);
            	} else {
                	Toast.makeText(activity, R.string.unsupported_category_13, Toast.LENGTH_LONG).show();
            	}
                break;
            case 14:
            	logAction(action, descriptions[0]);
            	if (DataQuery.checkDataType(dataQueryType, 14)) {
	                DataQuery dataQuery = buildPoiQuery(String.valueOf(poiCategoryId));
	                activity.startQuery(dataQuery);
	                activity.getHandler().sendEmptyMessage(Sphinx.msgUpdateView);
            	} else {
                	Toast.makeText(activity, R.string.unsupported_category_14, Toast.LENGTH_LONG).show();
            	}
                break;
            case 23:
            	logAction(action);
            	// Set before either path, because both the immediate restore and the later
            	// onPostExecute read it.
            	pendingCategory = descriptions[0];
            	if(prepareFilterData()) {
            		restoreFilterSelection();
            	} else {
            	    // With no local config, the config is requested with dty 23 and the reply is
            	    // handled in onPostExecute.
            	    DataQuery dataQuery = new DataQuery(activity);
            		dataQuery.addParameter("dty", "23");
            		dataQuery.addParameter("configinfo", "{\"1\":\"0.0.0\"}");
            		dataQuery.setup(getId(), getId(), null, true);
    	        	activity.startQuery(dataQuery);
            	}
                break;
            case 24:
            	logAction(action, descriptions[0]);
            	// The keyword search for this type is allowed only for a nearby query, and it keeps
            	// that type.
            	if (dataQueryType != DataQuery.QUERY_TYPE_NEARBY) {
                	Toast.makeText(activity, R.string.unsupported_category_24, Toast.LENGTH_LONG).show();
            	} else {
                    DataQuery dataQuery = buildPoiQuery("1");
                    dataQuery.addParameter("subty", "0");
                    dataQuery.addParameter("k", getString(R.string.category_24_keyword));
                    dataQuery.addParameter("bias", "2");
                    dataQuery.setQueryType(dataQueryType);
                    activity.startQuery(dataQuery);
            	}
                break;
            case 65537:
                logAction(action, descriptions[0]);
                // The hotel panel is reset before its city is set and it is opened.
                activity.getHotelPanel().reset();
                activity.getHotelPanel().setCity(AppConfig.getCurrentCity(context));
                activity.openPanel(R.id.view_hotel_list);
                activity.getHandler().sendEmptyMessage(Sphinx.msgUpdateView);
                break;
        }
    }
    
    private void searchByTag(String tag) {
    	// An empty or null tag shows a message instead of searching.
    	if ( !TextUtils.isEmpty(tag)) {
            // Copies the stored query so its other parameters carry over, while dty, the keyword
            // and i are set here.
            DataQuery dataQuery = new DataQuery(query);
            dataQuery.addParameter("dty", "1");
            dataQuery.addParameter("subty", "0");
            dataQuery.addParameter("i", "0");
            dataQuery.addParameter("k", tag);
            dataQuery.addParameter("info", "tagsearch");
            dataQuery.addParameter("ext", "busline;mix");
            dataQuery.setup(getId(), getId(), getString(R.string.search_progress));
            activity.startQuery(dataQuery);
        } else {
            activity.showMessage(R.string.can_not_tag_search, Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Copies the stored query, sets the given data type, resets i to 0 and drops any poiid
     * parameter.
     */
    private DataQuery buildPoiQuery(String subDataType) {
        DataQuery dataQuery = new DataQuery(query);
        dataQuery.addParameter("dty", subDataType);
        dataQuery.addParameter("i", "0");
        dataQuery.removeParameter("poiid");
        dataQuery.setup(getId(), getId(), getString(R.string.search_progress));
        return dataQuery;
    }
    
    /**
     * State 0 shows the close button and a camera title button. State 1 shows a search box whose
     * touch opens the POI select panel, with a search title button. State 2 is for filter browsing
     * and shows only a back button.
     */
    private void setViewState(int viewstate) {
    	switch(viewstate) {
    	case 0:
    		leftButton.setText(R.string.close);
    		titleButton.setVisibility(View.VISIBLE);
    		titleButton.setBackgroundResource(R.drawable.title_btn_camera);
    		titleButton.setOnClickListener(this);
    		titleButton.setPadding(0, 0, 0, 0);
    		break;
    	case 1:
            leftButton.setVisibility(View.GONE);
            searchBox.setVisibility(View.VISIBLE);
            searchBox.actionTag = pageTag;
            searchBox.setSearchText("");
            activity.hideSoftInput();
            // A new touch listener is set on every switch to state 1.
            searchBox.setOnTouchListener(new PoiFilterTouchListener(this));
    		
    		titleButton.setVisibility(View.VISIBLE);
            titleButton.setOnClickListener(this);
    		titleButton.setText(R.string.search);
    		titleButton.setTextColor(activity.getResources().getColor(R.color.orange_bright));
    		titleButton.setBackgroundResource(R.drawable.btn_blue);
    		break;
    	case 2:
    		leftButton.setVisibility(View.VISIBLE);
    		leftButton.setText(R.string.search_filter_back);
    		searchBox.setVisibility(View.GONE);
    		titleButton.setVisibility(View.GONE);
    		break;
    	}
    }
    
    private boolean prepareFilterData() {
    	// Returns false only when there is no cached filter and no config could be loaded, leaving
    	// filterData as it was.
    	boolean hasData = true;
    	// The filter view is looked up again on each call, so filterListView is non-null once
    	// createView has run; refreshPage and onClick rely on that.
    	filterListView = (FilterListView)contentView.findViewById(R.id.filter);
    	View itemView;
    	itemView = filterListView.findViewById(R.id.filter_title_bar);
		itemView.setPadding(0, 0, 0, 0);
    	if(filterData != null && filterData.size() > 0) {
    		// Cached data is not rebuilt; selectFilter is called on the cached root with -1 and
    		// nothing is reloaded.
    		FilterListView.selectFilter((FilterItem)filterData.get(0), -1);
    	} else {
    		// Config is loaded for the city at the search condition's position and then read back
    		// from DataQuery.
    		DataQuery.loadFilterConfig("1", "0", context, MapEngine.getCityId(searchCondition.getPosition()));
    		FilterResult result = DataQuery.getFilterConfig();
	        if (result != null) {
	        	List itemList = new ArrayList();

		        List optionList = result.getOptionList();
		        if (optionList != null) {
		            int length = optionList.size();
		            for (int i = 0; i < length; i++) {
		            	itemList.add(((FilterOption)optionList.get(i)).getOption());
		            }
		        }

		        // The id list puts 0 ahead of the option ids, so it is one entry longer than
		        // itemList.
		        List ids = new ArrayList();
		        ids.add(Long.valueOf(0L));
		        int length = itemList.size();
		        for(int i = 0; i < length; i++) {
		        	ids.add(Long.valueOf(((FilterOption)itemList.get(i)).getId()));
		        }

		        FilterItem filter = DataQuery.makeFilter(context, ids, result.getVersion(), itemList, (byte) 18, true);
		        // The first child made by makeFilter is dropped before the root is stored.
		        filter.getChildren().remove(0);
		        filterData = new ArrayList();
	            filterData.add(filter);

		        filterListView.setData(filterData, (byte) 18, this, false, pageTag);
	        } else {
		    	hasData = false;
	        }
    	}
    	return hasData;
    }
    
    /**
     * Needs filterData with a root, which holds whenever prepareFilterData returned true.
     */
    private void restoreFilterSelection() {
    	leftButton.setText(R.string.search_filter_back);
    	List subFilterList = ((FilterItem) filterData.get(0)).getChildren();
        FilterItem filterItem = null;
        for (int i = 0; i < subFilterList.size(); i++) {
        	FilterItem subFilterItem = (FilterItem)subFilterList.get(i);
        	String categoryName = subFilterItem.getFilterOption().getName();
        	// If no top-level group is named pendingCategory, the selection stays as
        	// prepareFilterData left it and the list still opens.
        	if(TextUtils.equals(pendingCategory, categoryName)) {
        		filterItem = subFilterItem;
        		break;
        	}
    	}
        if(filterItem != null) {
        	FilterListView.selectFilter((FilterItem) filterData.get(0), filterItem);
        }
    	// setData runs after the selection, so the list shows the chosen group.
    	filterListView.setData(filterData, (byte) 18, this, false, pageTag);
    	filterListView.setVisibility(View.VISIBLE);
    	setViewState(2);
    }
    
    private void updateFoldState() {
		// With a single row there is nothing to fold, so the button hides and the state is forced
		// to "No".
		if (visibleFoldCount == 1) {
			foldButton.setVisibility(View.GONE);
			foldState = "No";
		} else {
			// "No" shows rows 1 up to visibleFoldCount - 1; "Yes" hides rows 1 to 3, leaving only
			// the first row.
			if (TextUtils.equals("No", foldState)) {
	    		for(int i = 1; i < visibleFoldCount; i++) {
	    			foldLayouts[i].setVisibility(View.VISIBLE);
	    			foldButton.setBackgroundResource(R.drawable.faces_excess);
	    			foldButton.setVisibility(View.VISIBLE);
	    		}
	    	} else {
	    		for(int i = 1; i < 4; i++) {
	    			foldLayouts[i].setVisibility(View.GONE);
	    			foldButton.setBackgroundResource(R.drawable.faces_hide);
	    			foldButton.setVisibility(View.VISIBLE);
	    		}
	    	}
		}
		// Every call persists the state, including a forced "No".
		AppConfig.setPref(context, "prefs_custom_fold", foldState);
    }

    private void resetFilterView() {
    	filterListView.setVisibility(View.GONE);
    	// Same rule as refreshPage: source types 1 and 2 return to state 0, and all others to
    	// state 1.
    	if (searchCondition.getSourceType() == 2 || searchCondition.getSourceType() == 1) {
	    	setViewState(0);
	    } else {
	    	setViewState(1);
	    }
    }
}
