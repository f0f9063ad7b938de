package com.mirora.map;

import com.mirora.android.location.Position;

/** A new location fix; LocationHelper delivers its fixes to these. */
public interface LocationListener {
    void onLocationChanged(Position position);
}
