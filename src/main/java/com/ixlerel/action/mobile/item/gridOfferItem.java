/*
 * Holds five public, mutable strings for an offer; the constructor takes oldPrice before newPrice.
 */
package com.ixlerel.action.mobile.item;

public class gridOfferItem {
    public String name, oldPrice, newPrice, dayLeft, img;

    public gridOfferItem(String name, String oldPrice, String newPrice, String dayLeft, String img) {
        this.name = name;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.dayLeft = dayLeft;
        this.img = img;
    }
}
