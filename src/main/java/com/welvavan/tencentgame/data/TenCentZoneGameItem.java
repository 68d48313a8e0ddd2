/*
 * Parcelable pair of a GameInfo and a TencentInfo, each nested through writeParcelable and read
 * back with its own class's loader, game before tencentInfo. CREATOR builds the elements of the
 * game lists in TenCentZoneAppList and TenCentZoneRecommendItem.
 */
package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.GameInfo;
import com.welvavan.module.TencentInfo;

public class TenCentZoneGameItem implements Parcelable {

    public GameInfo game;
    public TencentInfo tencentInfo;

    protected TenCentZoneGameItem(Parcel in) {
        game = in.readParcelable(GameInfo.class.getClassLoader());
        tencentInfo = in.readParcelable(TencentInfo.class.getClassLoader());
    }

    public static final Creator<TenCentZoneGameItem> CREATOR = new Creator<TenCentZoneGameItem>() {
        @Override
        public TenCentZoneGameItem createFromParcel(Parcel in) {
            return new TenCentZoneGameItem(in);
        }

        @Override
        public TenCentZoneGameItem[] newArray(int size) {
            return new TenCentZoneGameItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are forwarded so the nested objects see the same write context.
        dest.writeParcelable(game, flags);
        dest.writeParcelable(tencentInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
