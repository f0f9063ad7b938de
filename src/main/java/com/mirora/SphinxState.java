package com.mirora;

/**
 * Map modes of Sphinx. NORMAL: taps open popups; CLICK_SELECT_POINT: the map is picking a point;
 * LONG_CLICK_SELECT_POINT: a long press dropped a point; MEASURE_DISTANCE: taps add measure points.
 */
public enum SphinxState {
    NORMAL,
    CLICK_SELECT_POINT,
    LONG_CLICK_SELECT_POINT,
    MEASURE_DISTANCE
}
