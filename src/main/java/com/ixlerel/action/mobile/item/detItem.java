package com.ixlerel.action.mobile.item;

/**
 * One product line of an order or of the wish list: name, price and thumbnail address.
 */
public class detItem {
    private final String name, price, img;

    public detItem(String name, String price, String img) {
        this.name = name;
        this.price = price;
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImg() {
        return img;
    }
}
