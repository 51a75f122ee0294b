/*
 * Mutable row of six strings (count, image URL, id, rmvId, name and price) with a getter and
 * setter for each. It does not implement Parcelable, so it can't be put into an Intent or Bundle
 * as one. Count and price stay as text, so any totals need parsing by the caller.
 */
package com.ixlerel.action.mobile.item;

public class cartItem {

    private String name, price, Id, rmvId;
    private String imgUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getRmvId() {
        return rmvId;
    }

    public void setRmvId(String rmvId) {
        this.rmvId = rmvId;
    }

    /**
     * Declared below the accessors but set by the constructor like the others; it holds the count
     * as a String.
     */
    private String Count;


    /**
     * The parameter order here is count, imgUrl, id, rmvId, name, price, which differs from the
     * field declaration order; because all six are String, a misordered call still compiles.
     */
    public cartItem(String count, String imgUrl, String id, String rmvId, String name, String price) {
        Count = count;
        this.imgUrl = imgUrl;
        Id = id;
        this.rmvId = rmvId;
        this.name = name;
        this.price = price;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
