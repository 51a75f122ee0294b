package com.ixlerel.action.mobile.item;

/**
 * One product of a category tab or of the search results. newPrice is shown as it is; oldPrice still has its last two decimals.
 */
public class tabsItem {
    private final String title, newPrice, oldPrice, imgURl;

    public tabsItem(String title, String newPrice, String oldPrice, String imgURl) {
        this.title = title;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.imgURl = imgURl;
    }

    public String getTitle() {
        return title;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getImgURl() {
        return imgURl;
    }
}
