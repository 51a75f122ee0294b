package com.ixlerel.action.mobile.item;

/**
 * One category tile. The fields are public and also exposed through getters.
 */
public class gridCatItem {
    public String name, url;

    public gridCatItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
