/*
 * Holds one auction listing as 27 strings plus an int usecode, so a screen can carry it between
 * Android components inside an Intent or Bundle. An instance is built either from a server JSON
 * object through fromJson, which passes the keys to the constructor in positional order, or
 * rebuilt from a Parcel by CREATOR. writeToParcel and the Parcel constructor must move the same 28
 * values in the same sequence. Only usecode can change after construction. Prices, dates and times
 * stay as the server's text and are never parsed here.
 */
package com.ixlerel.action.mobile.item;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuctionItem implements Parcelable {
    private final String productauction_id;
    private final String product_id;
    private final String product_name;
    private final String init_price;
    private final String reserved_price;
    private final String min_interval_price;
    private final String central_values;
    private final String max_interval_price;
    private final String start_date;
    private final String start_time;
    private final String end_date;
    private final String end_time;
    private final String created_time;
    private final String update_time;
    private final String status;
    private final String is_applied;
    private final String limit_time;
    private final String multi_winner;
    private final String price_bid_one;
    private final String price_bid_two;
    private final String price_bid_three;
    private final String featured;
    private final String allow_buyout;
    private final String day_to_buy;
    private final String baseImageUrl;
    private final String currentPrice;
    private final String bidderName;
    /**
     * usecode is the only non-final field, so setUsecode can change it after parsing; it travels
     * through a parcel as an int rather than a string.
     */
    private int usecode;

    /**
     * One entry of the server's auction list ("listauction"). getString and getInt throw on a
     * missing key; "usecode" must be numeric.
     */
    public static AuctionItem fromJson(JSONObject o) throws JSONException {
        // Arguments go in the constructor's exact positional order, and all but the last are
        // String, so swapping two keys still compiles but silently mislabels both fields. The key
        // read for bidderName is "BidderName" with a capital B, unlike every other key here. Any
        // single missing key aborts the whole item with a JSONException, so the caller never
        // receives a partly filled object.
        return new AuctionItem(o.getString("productauction_id"), o.getString("product_id"),
                o.getString("product_name"), o.getString("init_price"), o.getString("reserved_price"),
                o.getString("min_interval_price"), o.getString("central_values"), o.getString("max_interval_price"),
                o.getString("start_date"), o.getString("start_time"), o.getString("end_date"), o.getString("end_time"),
                o.getString("created_time"), o.getString("update_time"), o.getString("status"), o.getString("is_applied"),
                o.getString("limit_time"), o.getString("multi_winner"), o.getString("price_bid_one"),
                o.getString("price_bid_two"), o.getString("price_bid_three"), o.getString("featured"),
                o.getString("allow_buyout"), o.getString("day_to_buy"), o.getString("baseImageUrl"),
                o.getString("currentPrice"), o.getString("BidderName"), o.getInt("usecode"));
    }

    /**
     * Stores each argument unchanged, with no null or format checks; the parameter order matches
     * the field declarations and the parcel order, which keeps the three lists easy to compare
     * when a field is added.
     */
    public AuctionItem(String productauction_id, String product_id, String product_name, String init_price,
                       String reserved_price, String min_interval_price, String central_values, String max_interval_price,
                       String start_date, String start_time, String end_date, String end_time, String created_time,
                       String update_time, String status, String is_applied, String limit_time, String multi_winner,
                       String price_bid_one, String price_bid_two, String price_bid_three, String featured,
                       String allow_buyout, String day_to_buy, String baseImageUrl,String currentPrice,
                       String bidderName,int usecode) {
        this.productauction_id = productauction_id;
        this.product_id = product_id;
        this.product_name = product_name;
        this.init_price = init_price;
        this.reserved_price = reserved_price;
        this.min_interval_price = min_interval_price;
        this.central_values = central_values;
        this.max_interval_price = max_interval_price;
        this.start_date = start_date;
        this.start_time = start_time;
        this.end_date = end_date;
        this.end_time = end_time;
        this.created_time = created_time;
        this.update_time = update_time;
        this.status = status;
        this.is_applied = is_applied;
        this.limit_time = limit_time;
        this.multi_winner = multi_winner;
        this.price_bid_one = price_bid_one;
        this.price_bid_two = price_bid_two;
        this.price_bid_three = price_bid_three;
        this.featured = featured;
        this.allow_buyout = allow_buyout;
        this.day_to_buy = day_to_buy;
        this.baseImageUrl = baseImageUrl;
        this.currentPrice = currentPrice;
        this.bidderName = bidderName;
        this.usecode = usecode;
    }


    /**
     * Reads the values back in exactly the sequence writeToParcel wrote them: 27 strings, then one
     * int. A Parcel has no field names, only position, so reading out of step shifts every later
     * field. For example, swapping the first two reads would put product_id into
     * productauction_id, and the final readInt would then land on the wrong bytes. A new field
     * must take the same position here, in writeToParcel and in the constructor.
     */
    protected AuctionItem(Parcel in) {
        productauction_id = in.readString();
        product_id = in.readString();
        product_name = in.readString();
        init_price = in.readString();
        reserved_price = in.readString();
        min_interval_price = in.readString();
        central_values = in.readString();
        max_interval_price = in.readString();
        start_date = in.readString();
        start_time = in.readString();
        end_date = in.readString();
        end_time = in.readString();
        created_time = in.readString();
        update_time = in.readString();
        status = in.readString();
        is_applied = in.readString();
        limit_time = in.readString();
        multi_winner = in.readString();
        price_bid_one = in.readString();
        price_bid_two = in.readString();
        price_bid_three = in.readString();
        featured = in.readString();
        allow_buyout = in.readString();
        day_to_buy = in.readString();
        baseImageUrl = in.readString();
        currentPrice = in.readString();
        bidderName = in.readString();
        usecode = in.readInt();

    }

    /**
     * Android looks this field up by the name CREATOR when unparceling, so it must stay public
     * static final with that name; createFromParcel simply delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<AuctionItem> CREATOR = new Creator<AuctionItem>() {
        @Override
        public AuctionItem createFromParcel(Parcel in) {
            return new AuctionItem(in);
        }

        @Override
        public AuctionItem[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, which the framework then
            // fills when it reads a typed array of items.
            return new AuctionItem[size];
        }
    };

    public String getProductauction_id() {
        return productauction_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getInit_price() {
        return init_price;
    }

    public String getReserved_price() {
        return reserved_price;
    }

    public String getMin_interval_price() {
        return min_interval_price;
    }

    public String getCentral_values() {
        return central_values;
    }

    public String getMax_interval_price() {
        return max_interval_price;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getStatus() {
        return status;
    }

    public String getIs_applied() {
        return is_applied;
    }

    public String getLimit_time() {
        return limit_time;
    }

    public String getMulti_winner() {
        return multi_winner;
    }

    public String getPrice_bid_one() {
        return price_bid_one;
    }

    public String getPrice_bid_two() {
        return price_bid_two;
    }

    public String getPrice_bid_three() {
        return price_bid_three;
    }

    public String getFeatured() {
        return featured;
    }

    public String getAllow_buyout() {
        return allow_buyout;
    }

    public String getDay_to_buy() {
        return day_to_buy;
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

    public int getUsecode() {
        return usecode;
    }

    /**
     * Changes only this object; a parcel written earlier keeps the old value, and a copy rebuilt
     * from a parcel is a separate object, so a change on one side is not seen on the other.
     */
    public void setUsecode(int usecode) {
        this.usecode = usecode;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors, which holds because only strings and
        // an int are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This write order defines the parcel layout and must mirror the Parcel constructor, with
        // usecode last as an int. writeString accepts null and readString returns it as null, so
        // null fields survive the round trip.
        dest.writeString(productauction_id);
        dest.writeString(product_id);
        dest.writeString(product_name);
        dest.writeString(init_price);
        dest.writeString(reserved_price);
        dest.writeString(min_interval_price);
        dest.writeString(central_values);
        dest.writeString(max_interval_price);
        dest.writeString(start_date);
        dest.writeString(start_time);
        dest.writeString(end_date);
        dest.writeString(end_time);
        dest.writeString(created_time);
        dest.writeString(update_time);
        dest.writeString(status);
        dest.writeString(is_applied);
        dest.writeString(limit_time);
        dest.writeString(multi_winner);
        dest.writeString(price_bid_one);
        dest.writeString(price_bid_two);
        dest.writeString(price_bid_three);
        dest.writeString(featured);
        dest.writeString(allow_buyout);
        dest.writeString(day_to_buy);
        dest.writeString(baseImageUrl);
        dest.writeString(currentPrice);
        dest.writeString(bidderName);
        dest.writeInt(usecode);
    }
}
