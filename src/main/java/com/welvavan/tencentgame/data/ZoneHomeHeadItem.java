/*
 * Carries the header data for one app (picture, slogan, icon, name, ids, a teenager flag) across
 * an Android Parcel, with the Parcel constructor reading the five strings and then the two ints in
 * the order writeToParcel writes them.
 */
package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ZoneHomeHeadItem implements Parcelable {

    public String pictureUrl;
    public String appSlogan;
    public String appIconUrl;
    public String appName;
    public String tencentId;
    public int appId;
    public int isTeenagers;

    /**
     * Reads the five strings first and then appId and isTeenagers, matching writeToParcel; any new
     * field must be added at the same position on both sides.
     */
    protected ZoneHomeHeadItem(Parcel in) {
        pictureUrl = in.readString();
        appSlogan = in.readString();
        appIconUrl = in.readString();
        appName = in.readString();
        tencentId = in.readString();
        appId = in.readInt();
        isTeenagers = in.readInt();
    }

    public static final Creator<ZoneHomeHeadItem> CREATOR = new Creator<ZoneHomeHeadItem>() {
        @Override
        public ZoneHomeHeadItem createFromParcel(Parcel in) {
            return new ZoneHomeHeadItem(in);
        }

        @Override
        public ZoneHomeHeadItem[] newArray(int size) {
            return new ZoneHomeHeadItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the contract with the Parcel constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pictureUrl);
        dest.writeString(appSlogan);
        dest.writeString(appIconUrl);
        dest.writeString(appName);
        dest.writeString(tencentId);
        dest.writeInt(appId);
        dest.writeInt(isTeenagers);
    }
}
