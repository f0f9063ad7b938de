package com.mirora.map;

/** A status code of the map; 400 means no location is available. */
public interface StatusListener {
    void onStatusCode(int statusCode);
}
