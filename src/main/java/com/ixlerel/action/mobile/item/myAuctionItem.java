/*
 * Holds one record of 21 strings, covering bid, product, customer, order and store values, and
 * passes it between Android components as a Parcelable. Every field is final and there are no
 * setters, so an instance is read-only once built; a change means constructing a new one. The
 * constructor, the Parcel constructor and writeToParcel share one fixed field order, and parcel
 * reading depends on that order matching the writer exactly. bidder_name and bidderName are
 * separate fields with separate getters, stored tenth and last in the parcel.
 */
package com.ixlerel.action.mobile.item;

import android.os.Parcel;
import android.os.Parcelable;

public class myAuctionItem implements Parcelable {
    /**
     * All fields are final and assigned exactly once, either in the constructor or in the Parcel
     * constructor.
     */
    private final String auctionbid_id;
    private final String productauction_id;
    private final String product_id;
    private final String product_name;
    private final String customer_id;
    private final String customer_name;
    private final String customer_email;
    private final String customer_phone;
    private final String customer_address;
    private final String bidder_name;
    private final String order_id;
    private final String created_time;
    private final String created_date;
    private final String price;
    private final String status;
    private final String store_id;
    private final String auctioninfo;
    private final String auctionlistinfo;


    private final String baseImageUrl;

    private final String currentPrice;


    private final String bidderName;


    /**
     * Takes 21 positional String arguments in field order. Swapping two of them still compiles and
     * silently mislabels both, for example customer_email with customer_phone.
     */
    public myAuctionItem(String auctionbid_id, String productauction_id, String product_id, String product_name, String customer_id, String customer_name, String customer_email, String customer_phone, String customer_address, String bidder_name, String order_id, String created_time, String created_date, String price, String status, String store_id, String auctioninfo, String auctionlistinfo, String baseImageUrl, String currentPrice, String bidderName) {

        this.auctionbid_id = auctionbid_id;
        this.productauction_id = productauction_id;
        this.product_id = product_id;
        this.product_name = product_name;
        this.customer_id = customer_id;
        this.customer_name = customer_name;
        this.customer_email = customer_email;
        this.customer_phone = customer_phone;
        this.customer_address = customer_address;
        this.bidder_name = bidder_name;
        this.order_id = order_id;
        this.created_time = created_time;
        this.created_date = created_date;
        this.price = price;
        this.status = status;
        this.store_id = store_id;
        this.auctioninfo = auctioninfo;
        this.auctionlistinfo = auctionlistinfo;
        this.baseImageUrl = baseImageUrl;
        this.currentPrice = currentPrice;
        this.bidderName = bidderName;
    }

    /**
     * Reads 21 strings in exactly the order writeToParcel wrote them. A Parcel carries no field
     * names, so one misplaced read shifts every later field, for example putting currentPrice into
     * baseImageUrl.
     */
    protected myAuctionItem(Parcel in) {
        auctionbid_id = in.readString();
        productauction_id = in.readString();
        product_id = in.readString();
        product_name = in.readString();
        customer_id = in.readString();
        customer_name = in.readString();
        customer_email = in.readString();
        customer_phone = in.readString();
        customer_address = in.readString();
        bidder_name = in.readString();
        order_id = in.readString();
        created_time = in.readString();
        created_date = in.readString();
        price = in.readString();
        status = in.readString();
        store_id = in.readString();
        auctioninfo = in.readString();
        auctionlistinfo = in.readString();
        baseImageUrl = in.readString();
        currentPrice = in.readString();
        bidderName = in.readString();
    }

    /**
     * Android locates this field by the name CREATOR when rebuilding a myAuctionItem, so it must
     * stay public static final with that name.
     */
    public static final Creator<myAuctionItem> CREATOR = new Creator<myAuctionItem>() {
        @Override
        public myAuctionItem createFromParcel(Parcel in) {
            return new myAuctionItem(in);
        }

        @Override
        public myAuctionItem[] newArray(int size) {
            return new myAuctionItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order: auctionbid_id first through bidderName last. It must mirror the Parcel
        // constructor, and null strings come back as null.
        dest.writeString(auctionbid_id);
        dest.writeString(productauction_id);
        dest.writeString(product_id);
        dest.writeString(product_name);
        dest.writeString(customer_id);
        dest.writeString(customer_name);
        dest.writeString(customer_email);
        dest.writeString(customer_phone);
        dest.writeString(customer_address);
        dest.writeString(bidder_name);
        dest.writeString(order_id);
        dest.writeString(created_time);
        dest.writeString(created_date);
        dest.writeString(price);
        dest.writeString(status);
        dest.writeString(store_id);
        dest.writeString(auctioninfo);
        dest.writeString(auctionlistinfo);
        dest.writeString(baseImageUrl);
        dest.writeString(currentPrice);
        dest.writeString(bidderName);
    }

    public String getAuctionbid_id() {
        return auctionbid_id;
    }

    public String getProductauction_id() {
        return productauction_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    /**
     * Returns bidder_name, the tenth value, which is distinct from the bidderName returned by
     * getBidderName.
     */
    public String getBidder_name() {
        return bidder_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getStore_id() {
        return store_id;
    }

    /**
     * Both this value and auctionlistinfo are returned exactly as stored; nothing here parses
     * them.
     */
    public String getAuctioninfo() {
        return auctioninfo;
    }

    public String getAuctionlistinfo() {
        return auctionlistinfo;
    }

    public String getBaseImageUrl() {
        return baseImageUrl;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getBidderName() {
        return bidderName;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written, only strings.
        return 0;
    }
}
