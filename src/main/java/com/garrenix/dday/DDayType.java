package com.garrenix.dday;

/**
 * The kinds of d-day. getValue() is the position in the edit screen's type spinner.
 */
public enum DDayType {
    D_DAY;

    public int getValue() {
        return ordinal();
    }
}
