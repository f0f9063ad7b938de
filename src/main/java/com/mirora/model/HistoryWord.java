/*
 * Holds one search-history entry as four values, fixed at construction and read back through
 * getters.
 */
package com.mirora.model;

import com.mirora.android.location.Position;

/**
 * A search-history entry: its type, the word, and the place it named (position, address).
 */
public class HistoryWord {

    private final int type;
    private final String name;
    private final Position position;
    private final String address;

    /**
     * No argument is checked, so a null position or address is stored and returned as null.
     */
    public HistoryWord(int type, String name, Position position, String address) {
        this.type = type;
        this.name = name;
        this.position = position;
        this.address = address;
    }

    public final int getType() {
        return type;
    }

    public final String getName() {
        return name;
    }

    public final Position getPosition() {
        return position;
    }

    public final String getAddress() {
        return address;
    }
}
