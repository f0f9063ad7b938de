package com.mirora.model;

/**
 * One category card of the nearby search: a name, icon and colour, a mask of the visible sub
 * rows and, per sub button (0..8), its label and type.
 */
public class PoiCategory {

    /** Bit of each sub row 0..2 in the layout mask. */
    public static final int[] LAYOUT_MASKS = {1, 2, 4};

    private final int viewId;
    private final int layoutMask;
    /** Type 1 (tag search by the label) unless set. */
    private final int[] types = {1, 1, 1, 1, 1, 1, 1, 1, 1};
    private String name;
    private String[] subNames = new String[0];
    private int iconId;
    private int colorId;

    public PoiCategory(int viewId, int layoutMask) {
        this.viewId = viewId;
        this.layoutMask = layoutMask;
    }

    public final int getViewId() {
        return viewId;
    }

    public final int getLayoutMask() {
        return layoutMask;
    }

    public final void setType(int buttonIndex, int type) {
        types[buttonIndex] = type;
    }

    public final int getType(int buttonIndex) {
        return types[buttonIndex];
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSubNames(String[] subNames) {
        this.subNames = subNames;
    }

    /** Empty for a button without a label. */
    public final String getSubName(int index) {
        return index < subNames.length ? subNames[index] : "";
    }

    public final int getIconId() {
        return iconId;
    }

    public final void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public final int getColorId() {
        return colorId;
    }

    public final void setColorId(int colorId) {
        this.colorId = colorId;
    }
}
