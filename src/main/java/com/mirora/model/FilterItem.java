/*
 * Mirrors a FilterOption tree as mutable nodes: of copies an option and, recursively, all its
 * sub-options into child nodes. Selection is kept per node and starts false.
 */
package com.mirora.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a filter tree (DataQuery.makeFilter): an option, its selection state and children.
 */
public class FilterItem {

    private final FilterOption option;
    private final List<FilterItem> children = new ArrayList<FilterItem>();
    private boolean selected;

    /**
     * DataQuery.makeFilter uses this with a null option for the root, whose children it adds
     * itself.
     */
    FilterItem(FilterOption option) {
        this.option = option;
    }

    static FilterItem of(FilterOption option) {
        FilterItem item = new FilterItem(option);
        for (FilterOption child : option.getChildren()) {
            item.children.add(of(child));
        }
        return item;
    }

    public final FilterOption getFilterOption() {
        return option;
    }

    public final List<FilterItem> getChildren() {
        return children;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
