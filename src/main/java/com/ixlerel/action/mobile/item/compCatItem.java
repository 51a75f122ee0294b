package com.ixlerel.action.mobile.item;

/**
 * One competition tile: its title and the address of its picture.
 */
public class compCatItem {
    private final String title, imgUrl;

    public compCatItem(String title, String imgUrl) {
        this.title = title;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
