package com.ixlerel.action.mobile.item;

/**
 * One row of an order table. The adapter shows qnt and totalPrice; the price argument is not kept.
 */
public class orderItem {
    private final String title, qnt, totalPrice, imgUrl;

    public orderItem(String title, String price, String qnt, String totalPrice, String imgUrl) {
        this.title = title;
        this.qnt = qnt;
        this.totalPrice = totalPrice;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getQnt() {
        return qnt;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
