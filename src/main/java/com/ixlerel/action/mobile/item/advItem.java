/*
 * Holds a product listing as thirteen strings and can be passed between Android components as a
 * Parcelable. Eleven fields are final; phone_number and city are the only ones that can be
 * replaced after construction, through their setters. The constructor, the Parcel constructor and
 * writeToParcel all follow one fixed field order, and the parcel reader depends on that order
 * matching the writer exactly. Price stays as text, so any arithmetic or formatting is left to the
 * caller.
 */
package com.ixlerel.action.mobile.item;

import android.os.Parcel;
import android.os.Parcelable;

public class advItem implements Parcelable {
    private final String product_id;
    private final String product_name;
    private final String product_type;
    private final String sku;
    private final String price;
    private final String image;
    private final String small_image;
    private final String thumb_image;
    private final String description;
    private final String seller_name;
    private final String brand;
    /**
     * Left non-final so setPhone_number and setCity can replace these two values after the object
     * is built; every other field is fixed at construction.
     */
    private String phone_number;
    private String city;

    /**
     * Stores all thirteen arguments unchanged. They are all String, so passing two in the wrong
     * position compiles but mislabels them, for example swapping image and small_image.
     */
    public advItem(String product_id, String product_name, String product_type, String sku, String price, String image,
                   String small_image, String thumb_image, String description,
                   String seller_name, String brand, String phone_number, String city) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_type = product_type;
        this.sku = sku;
        this.price = price;
        this.image = image;
        this.small_image = small_image;
        this.thumb_image = thumb_image;
        this.description = description;
        this.seller_name = seller_name;
        this.brand = brand;
        this.phone_number = phone_number;
        this.city = city;
    }

    /**
     * Reads thirteen strings in the same order writeToParcel writes them; a read out of step
     * shifts every later field by one position.
     */
    protected advItem(Parcel in) {
        product_id = in.readString();
        product_name = in.readString();
        product_type = in.readString();
        sku = in.readString();
        price = in.readString();
        image = in.readString();
        small_image = in.readString();
        thumb_image = in.readString();
        description = in.readString();
        seller_name = in.readString();
        brand = in.readString();
        phone_number = in.readString();
        city = in.readString();
    }

    /**
     * Must stay public static final and named CREATOR, because Android finds it by that name when
     * rebuilding an advItem from a parcel.
     */
    public static final Creator<advItem> CREATOR = new Creator<advItem>() {
        @Override
        public advItem createFromParcel(Parcel in) {
            return new advItem(in);
        }

        @Override
        public advItem[] newArray(int size) {
            return new advItem[size];
        }
    };

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getSmall_image() {
        return small_image;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public String getDescription() {
        return description;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public String getBrand() {
        return brand;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getCity() {
        return city;
    }

    /**
     * Changes only this instance; a parcel written earlier still holds the old city.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, only strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Parcel layout: product_id first through city last. It must match the Parcel constructor,
        // and null values round-trip as null.
        dest.writeString(product_id);
        dest.writeString(product_name);
        dest.writeString(product_type);
        dest.writeString(sku);
        dest.writeString(price);
        dest.writeString(image);
        dest.writeString(small_image);
        dest.writeString(thumb_image);
        dest.writeString(description);
        dest.writeString(seller_name);
        dest.writeString(brand);
        dest.writeString(phone_number);
        dest.writeString(city);
    }
}
