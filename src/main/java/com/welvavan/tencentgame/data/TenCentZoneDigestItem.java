/*
 * Parcelable entry pairing a tag and picture URL with a nested GameInfo and a string tencentId.
 * Fields are written and read in the order tag, pictureUrl, gameInfo, tencentId. gameInfo goes
 * through writeParcelable, which records its class name so the reader can find its creator.
 */
package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.GameInfo;

public class TenCentZoneDigestItem implements Parcelable {

    protected TenCentZoneDigestItem(Parcel in) {
        tag = in.readString();
        pictureUrl = in.readString();
        // The GameInfo class loader lets readParcelable resolve the creator named in the parcel; a
        // null gameInfo written by writeParcelable reads back as null.
        gameInfo = in.readParcelable(GameInfo.class.getClassLoader());
        tencentId = in.readString();
    }

    public static final Creator<TenCentZoneDigestItem> CREATOR = new Creator<TenCentZoneDigestItem>() {
        @Override
        public TenCentZoneDigestItem createFromParcel(Parcel in) {
            return new TenCentZoneDigestItem(in);
        }

        @Override
        public TenCentZoneDigestItem[] newArray(int size) {
            return new TenCentZoneDigestItem[size];
        }
    };

    public String tag;
    public String pictureUrl;
    public GameInfo gameInfo;
    public String tencentId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeString(pictureUrl);
        dest.writeParcelable(gameInfo, flags);
        dest.writeString(tencentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
