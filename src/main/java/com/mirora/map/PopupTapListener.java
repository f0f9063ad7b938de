package com.mirora.map;

import com.mirora.android.location.Position;

/** A tap near a named map item: the item's position, its name, and the tapped point. */
public interface PopupTapListener {
    void onPopupTap(Position location, String id, Position position);
}
