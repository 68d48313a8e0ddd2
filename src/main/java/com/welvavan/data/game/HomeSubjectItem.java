/*
 * Describes one subject entry with a cover string, an integer id and a title, serialized to and
 * from an Android Parcel through writeToParcel, the Parcel constructor and CREATOR.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeSubjectItem implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is cover, id, title, unlike HomeDigestItem's cover, title, id; the
        // constructor below must read the fields in this same sequence.
        dest.writeString(this.cover);
        dest.writeInt(this.id);
        dest.writeString(this.title);
    }

    public HomeSubjectItem() {
    }

    protected HomeSubjectItem(Parcel in) {
        this.cover = in.readString();
        this.id = in.readInt();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<HomeSubjectItem> CREATOR = new Parcelable.Creator<HomeSubjectItem>() {
        @Override
        public HomeSubjectItem createFromParcel(Parcel source) {
            return new HomeSubjectItem(source);
        }

        @Override
        public HomeSubjectItem[] newArray(int size) {
            return new HomeSubjectItem[size];
        }
    };

    public String cover;
    public int id;
    public String title;
}
