package com.mirora.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A hotel booking vendor; loaded like Shangjia, from key "hotel" of assets/vendors.json.
 */
public class HotelVendor {

    private static List<Shangjia> list = new ArrayList<Shangjia>();

    private HotelVendor() {
    }

    public static void loadList(Context context) {
        list = Shangjia.load(context, "hotel");
    }

    public static List<Shangjia> getList() {
        return list;
    }
}
