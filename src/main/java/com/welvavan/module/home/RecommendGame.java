/*
 * Holds one recommended game's description, cover URL, id and title. It parcels them as string,
 * string, long, string, and the protected constructor reads them back in the same order.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendGame implements Parcelable {
    public String short_desc;
    public String cover_url;
    public long app_id;
    public String app_title;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: short_desc, cover_url, app_id, app_title; the Parcel constructor depends on it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.short_desc);
        dest.writeString(this.cover_url);
        dest.writeLong(this.app_id);
        dest.writeString(this.app_title);
    }

    public RecommendGame() {
    }

    /**
     * Reads back in writeToParcel's order, so app_id is the third value.
     */
    protected RecommendGame(Parcel in) {
        this.short_desc = in.readString();
        this.cover_url = in.readString();
        this.app_id = in.readLong();
        this.app_title = in.readString();
    }

    public static final Parcelable.Creator<RecommendGame> CREATOR = new Parcelable.Creator<RecommendGame>() {
        @Override
        public RecommendGame createFromParcel(Parcel source) {
            return new RecommendGame(source);
        }

        @Override
        public RecommendGame[] newArray(int size) {
            return new RecommendGame[size];
        }
    };
}
