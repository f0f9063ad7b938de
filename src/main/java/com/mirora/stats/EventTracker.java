package com.mirora.stats;

/**
 * Remembers which screen or panel was brought to front last (its identity string).
 */
public class EventTracker {

    private static final EventTracker instance = new EventTracker();

    private volatile String current;

    public static EventTracker getInstance() {
        return instance;
    }

    public void track(String name) {
        current = name;
    }
}
