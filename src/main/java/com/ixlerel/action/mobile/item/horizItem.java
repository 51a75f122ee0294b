package com.ixlerel.action.mobile.item;

/**
 * One offer of the home screen's strip. itemId is the product id and time the end of the special price.
 */
public class horizItem {
    private final String title, desc, oldPrice, newPrice, img, itemId, time;

    public horizItem(String title, String desc, String oldPrice, String newPrice, String img, String itemId, String time) {
        this.title = title;
        this.desc = desc;
        this.oldPrice = oldPrice;
        this.newPrice = newPrice;
        this.img = img;
        this.itemId = itemId;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public String getImg() {
        return img;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTime() {
        return time;
    }
}
