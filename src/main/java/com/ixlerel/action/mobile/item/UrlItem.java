/*
 * Mutable triple of a URL, a category id and a tab title that can be passed between components as
 * a Parcelable. writeToParcel and the Parcel constructor both use the order urlStr, catId,
 * tabTitle, and the two must stay in step.
 */
package com.ixlerel.action.mobile.item;

import android.os.Parcel;
import android.os.Parcelable;

public class UrlItem implements Parcelable {
    private String urlStr;
    private String catId;
    private String tabTitle;

    public UrlItem(String url, String catId, String TabTitleStr) {
        this.urlStr = url;
        this.catId = catId;
        this.tabTitle = TabTitleStr;
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them; swapping two reads would, for
     * example, show the catId as the tab title.
     */
    protected UrlItem(Parcel in) {
        urlStr = in.readString();
        catId = in.readString();
        tabTitle = in.readString();
    }

    public static final Creator<UrlItem> CREATOR = new Creator<UrlItem>() {
        @Override
        public UrlItem createFromParcel(Parcel in) {
            return new UrlItem(in);
        }

        @Override
        public UrlItem[] newArray(int size) {
            return new UrlItem[size];
        }
    };

    public String getUrlStr() {
        return urlStr;
    }

    /**
     * Setters change only this instance; any copy already rebuilt from a parcel keeps its own
     * values.
     */
    public void setUrlStr(String urlStr) {
        this.urlStr = urlStr;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(urlStr);
        dest.writeString(catId);
        dest.writeString(tabTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
