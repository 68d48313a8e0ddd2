/*
 * Holds one news advert (app id, image, title) and parcels it as a long followed by two strings.
 * The protected Parcel constructor reads them in the same order and is reached through CREATOR.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsAdvert implements Parcelable {
    public long appID;
    public String image;
    public String title;

    public NewsAdvert() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.appID);
        dest.writeString(this.image);
        dest.writeString(this.title);
    }

    /**
     * Reads appID, image and title in writeToParcel's order; changing one side without the other
     * misreads the rest.
     */
    protected NewsAdvert(Parcel in) {
        this.appID = in.readLong();
        this.image = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<NewsAdvert> CREATOR = new Parcelable.Creator<NewsAdvert>() {
        @Override
        public NewsAdvert createFromParcel(Parcel source) {
            return new NewsAdvert(source);
        }

        @Override
        public NewsAdvert[] newArray(int size) {
            return new NewsAdvert[size];
        }
    };
}
