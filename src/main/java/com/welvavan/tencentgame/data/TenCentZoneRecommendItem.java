/*
 * Parcelable section of a recommendation page: an int flag, a title, an optional head item, and
 * four typed lists of chosen, digest, special and game entries. Each list is parceled with
 * writeTypedList and rebuilt with its element class's CREATOR, so the element classes must keep
 * their own parcel orders stable too.
 */
package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class  TenCentZoneRecommendItem implements Parcelable {
    /**
     * Named values for the flag field; this class stores flag as a plain int and does not check it
     * against them.
     */
    public static final int FLAG_HEAD_INFO = 102;
    public static final int FLAG_SPECIAL_INFO = 103;
    public static final int FLAG_CHOSEN_INFO = 201;
    public static final int FLAG_GAME_INFO = 202;
    public static final int FLAG_DIGEST_INFO = 260;

    public String title;
    public int flag;
    /**
     * Nested through writeParcelable, so a missing head is written as null and read back as null.
     */
    public ZoneHomeHeadItem headInfo;
    public List<TenCentZoneDigestItem> infoList;
    public List<ZoneChosenListItem> chosenInfoList;
    public List<TenCentZoneGameItem> gameListInfo;
    public List<ZoneSpecialItem> specialInfo;

    /**
     * Reads flag, title and headInfo, then chosenInfoList, infoList, specialInfo and gameListInfo, matching
     * writeToParcel step for step. Reordering either side shifts every later field.
     */
    protected TenCentZoneRecommendItem(Parcel in) {
        flag = in.readInt();
        title = in.readString();
        headInfo= in.readParcelable(ZoneHomeHeadItem.class.getClassLoader());
        chosenInfoList = in.createTypedArrayList(ZoneChosenListItem.CREATOR);
        infoList = in.createTypedArrayList(TenCentZoneDigestItem.CREATOR);
        specialInfo = in.createTypedArrayList(ZoneSpecialItem.CREATOR);
        gameListInfo = in.createTypedArrayList(TenCentZoneGameItem.CREATOR);
    }

    public static final Creator<TenCentZoneRecommendItem> CREATOR = new Creator<TenCentZoneRecommendItem>() {
        @Override
        public TenCentZoneRecommendItem createFromParcel(Parcel in) {
            return new TenCentZoneRecommendItem(in);
        }

        @Override
        public TenCentZoneRecommendItem[] newArray(int size) {
            return new TenCentZoneRecommendItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flag);
        dest.writeString(title);
        dest.writeParcelable(headInfo, flags);
        // Lists that are null here are written as a null marker and come back null, not empty.
        dest.writeTypedList(chosenInfoList);
        dest.writeTypedList(infoList);
        dest.writeTypedList(specialInfo);
        dest.writeTypedList(gameListInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
