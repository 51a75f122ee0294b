/*
 * Wraps a single public, mutable name string.
 */
package com.ixlerel.action.mobile.item;

public class listCatItem {
    public String name;

    public listCatItem(String str) {
        name = str;
    }
}
