/*
 * Holds five final strings (data, type, detail, amount_credit and end_balance) and passes them
 * between Android components as a Parcelable. Nothing changes after construction. Amounts and
 * balances stay as text, so any arithmetic needs parsing by the caller. writeToParcel and the
 * Parcel constructor share one field order.
 */
package com.ixlerel.action.mobile.item;

import android.os.Parcel;
import android.os.Parcelable;

public class transItem implements Parcelable {
    private final String data, type, detail, amount_credit, end_balance;

    public transItem(String data, String type, String detail, String amount_credit, String end_balance) {
        this.data = data;
        this.type = type;
        this.detail = detail;
        this.amount_credit = amount_credit;
        this.end_balance = end_balance;
    }

    /**
     * Reads five strings in the order writeToParcel writes them; swapping amount_credit and
     * end_balance here would silently exchange the two values.
     */
    protected transItem(Parcel in) {
        data = in.readString();
        type = in.readString();
        detail = in.readString();
        amount_credit = in.readString();
        end_balance = in.readString();
    }

    public String getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Returns the stored text exactly; no number parsing or formatting happens here.
     */
    public String getAmount_credit() {
        return amount_credit;
    }

    public String getEnd_balance() {
        return end_balance;
    }

    public static final Creator<transItem> CREATOR = new Creator<transItem>() {
        @Override
        public transItem createFromParcel(Parcel in) {
            return new transItem(in);
        }

        @Override
        public transItem[] newArray(int size) {
            return new transItem[size];
        }
    };

    /**
     * Parcel layout is data, type, detail, amount_credit, end_balance, which must match the Parcel
     * constructor; null strings round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeString(type);
        dest.writeString(detail);
        dest.writeString(amount_credit);
        dest.writeString(end_balance);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
