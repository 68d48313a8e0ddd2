/*
 * Describes one digest entry with a cover string, a title and an integer id, and serializes it to
 * and from an Android Parcel through writeToParcel, the protected Parcel constructor and CREATOR.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeDigestItem implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is cover, title, id, which differs from the order the fields are
        // declared in; the Parcel constructor mirrors this write order exactly.
        dest.writeString(this.cover);
        dest.writeString(this.title);
        dest.writeInt(this.id);
    }

    public HomeDigestItem() {
    }

    protected HomeDigestItem(Parcel in) {
        this.cover = in.readString();
        this.title = in.readString();
        this.id = in.readInt();
    }

    public static final Parcelable.Creator<HomeDigestItem> CREATOR = new Parcelable.Creator<HomeDigestItem>() {
        @Override
        public HomeDigestItem createFromParcel(Parcel source) {
            return new HomeDigestItem(source);
        }

        @Override
        public HomeDigestItem[] newArray(int size) {
            return new HomeDigestItem[size];
        }
    };

    public String cover;
    public int id;
    public String title;
}
