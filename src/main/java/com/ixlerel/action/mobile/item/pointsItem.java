/*
 * Holds three final strings (points, competition_id and competition_name) and passes them between
 * Android components as a Parcelable. points stays as text, so a caller that needs a number must
 * parse it. writeToParcel and the Parcel constructor both use the order points, competition_id,
 * competition_name.
 */
package com.ixlerel.action.mobile.item;

import android.os.Parcel;
import android.os.Parcelable;

public class pointsItem implements Parcelable {
    private final String points, competition_id, competition_name;

    public pointsItem(String points, String competition_id, String competition_name) {
        this.points = points;
        this.competition_id = competition_id;
        this.competition_name = competition_name;
    }

    /**
     * Reads the three strings in writeToParcel's order; reading out of step would put
     * competition_id into points.
     */
    protected pointsItem(Parcel in) {
        points = in.readString();
        competition_id = in.readString();
        competition_name = in.readString();
    }

    public String getPoints() {
        return points;
    }

    public String getCompetition_id() {
        return competition_id;
    }

    public String getCompetition_name() {
        return competition_name;
    }

    public static final Creator<pointsItem> CREATOR = new Creator<pointsItem>() {
        @Override
        public pointsItem createFromParcel(Parcel in) {
            return new pointsItem(in);
        }

        @Override
        public pointsItem[] newArray(int size) {
            return new pointsItem[size];
        }
    };

    /**
     * Write order must mirror the Parcel constructor; null values come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(points);
        dest.writeString(competition_id);
        dest.writeString(competition_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
