/*
 * Data holder for one home-screen game section: a title, its game list, its navigation tabs and a
 * numeric type, all carried between Android components as a Parcelable. The parcel constructor and
 * readFromParcel read the fields in the same order that writeToParcel writes them (title,
 * app_list, navigator, type). That order is what lets CREATOR rebuild an equal item on the other
 * side.
 */
package com.welvavan.wechatgame;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeWechatGameItem implements Parcelable {
    public String title;
    public List<WechatGameEntry> app_list;
    public List<WechatGameNavTabEntry> navigator;
    public int type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // writeTypedList records a null list as a marker, and createTypedArrayList turns that
        // marker back into null, so an unset list stays null after a round trip.
        dest.writeTypedList(this.app_list);
        dest.writeTypedList(this.navigator);
        dest.writeInt(this.type);
    }

    /**
     * Refills an existing instance from the parcel. The read order must match writeToParcel
     * exactly, or the following fields get misaligned bytes.
     */
    public void readFromParcel(Parcel source) {
        this.title = source.readString();
        this.app_list = source.createTypedArrayList(WechatGameEntry.CREATOR);
        this.navigator = source.createTypedArrayList(WechatGameNavTabEntry.CREATOR);
        this.type = source.readInt();
    }

    public HomeWechatGameItem() {
    }

    /**
     * Used by CREATOR, and reads the parcel in the same order as readFromParcel.
     */
    protected HomeWechatGameItem(Parcel in) {
        this.title = in.readString();
        this.app_list = in.createTypedArrayList(WechatGameEntry.CREATOR);
        this.navigator = in.createTypedArrayList(WechatGameNavTabEntry.CREATOR);
        this.type = in.readInt();
    }

    public static final Creator<HomeWechatGameItem> CREATOR = new Creator<HomeWechatGameItem>() {
        @Override
        public HomeWechatGameItem createFromParcel(Parcel source) {
            return new HomeWechatGameItem(source);
        }

        @Override
        public HomeWechatGameItem[] newArray(int size) {
            return new HomeWechatGameItem[size];
        }
    };
}
