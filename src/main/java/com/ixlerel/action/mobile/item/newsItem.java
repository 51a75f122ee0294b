/*
 * Holds four final strings (id, title, image and cont) and passes them between Android components
 * as a Parcelable. Nothing changes after construction. writeToParcel and the Parcel constructor
 * both use the order id, title, image, cont.
 */
package com.ixlerel.action.mobile.item;

import android.os.Parcel;
import android.os.Parcelable;

public class newsItem implements Parcelable {
    private final String id, title, image, cont;

    public newsItem(String id, String title, String image, String cont) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.cont = cont;
    }

    /**
     * Reads in writeToParcel's order; swapping two reads would, for example, show image text as
     * the title.
     */
    protected newsItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        image = in.readString();
        cont = in.readString();
    }

    /**
     * Defines the parcel layout that the Parcel constructor reads back; null strings round-trip as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(cont);
    }

    /**
     * Must keep the name CREATOR and stay public static final, because the framework looks it up
     * by that name.
     */
    public static final Creator<newsItem> CREATOR = new Creator<newsItem>() {
        @Override
        public newsItem createFromParcel(Parcel in) {
            return new newsItem(in);
        }

        @Override
        public newsItem[] newArray(int size) {
            return new newsItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getCont() {
        return cont;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
