package com.mirora.map;

/** The map posts an int (the whole zoom level it settled on) back to the UI thread. */
public interface IntMessageListener {
    void sendIntMessage(int zoomLevel);
}
