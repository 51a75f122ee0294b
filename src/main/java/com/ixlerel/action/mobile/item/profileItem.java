package com.ixlerel.action.mobile.item;

/**
 * One row of the profile menu.
 */
public class profileItem {
    private final String rowName;

    public profileItem(String rowName) {
        this.rowName = rowName;
    }

    public String getRowName() {
        return rowName;
    }
}
