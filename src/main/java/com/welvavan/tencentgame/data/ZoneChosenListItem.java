/*
 * Parcelable entry holding a list of ZoneGiftInfoItem, a tag, a nested GameInfo and a tencentId;
 * it is the element type of the gift list page and of the chosen list in a recommendation section.
 * The parcel order is giftVO, tencentTag, gameInfo, tencentId, and the constructor reads in that
 * order even though the fields are declared after both methods.
 */
package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.GameInfo;

import java.util.List;

public class ZoneChosenListItem implements Parcelable {

    protected ZoneChosenListItem(Parcel in) {
        giftVO = in.createTypedArrayList(ZoneGiftInfoItem.CREATOR);
        tencentTag = in.readString();
        gameInfo = in.readParcelable(GameInfo.class.getClassLoader());
        tencentId = in.readString();
    }

    public static final Creator<ZoneChosenListItem> CREATOR = new Creator<ZoneChosenListItem>() {
        @Override
        public ZoneChosenListItem createFromParcel(Parcel in) {
            return new ZoneChosenListItem(in);
        }

        @Override
        public ZoneChosenListItem[] newArray(int size) {
            return new ZoneChosenListItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(giftVO);
        dest.writeString(tencentTag);
        dest.writeParcelable(gameInfo, flags);
        dest.writeString(tencentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public List<ZoneGiftInfoItem> giftVO;
    public String tencentTag;
    public GameInfo gameInfo;
    public String tencentId;

}
