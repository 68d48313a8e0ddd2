/*
 * Holds one gift entry plus its nested list of content records and moves both through an Android
 * Parcel. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 * The content list is written with writeTypedList and rebuilt element by element through
 * ContentLog.CREATOR, so the nested class keeps its own matching read and write order.
 */
package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ZoneGiftInfoItem implements Parcelable {
    public String gift_desc;
    public String receive_times;
    public long createTime;
    public String app_name;
    public long expirationTime;
    public String gift_id;
    public long effectiveTime;
    public String name;
    public String id;
    public List<ContentLog> content;

    /**
     * Reads string, string, long, string, long, string, long, string, string, then the typed list,
     * mirroring writeToParcel; moving one field on only one side shifts every later field and
     * corrupts the read.
     */
    protected ZoneGiftInfoItem(Parcel in) {
        gift_desc = in.readString();
        receive_times = in.readString();
        createTime = in.readLong();
        app_name = in.readString();
        expirationTime = in.readLong();
        gift_id = in.readString();
        effectiveTime = in.readLong();
        name = in.readString();
        id = in.readString();
        // Pairs with writeTypedList below; a list written as null is read back as null rather than
        // as an empty list.
        content = in.createTypedArrayList(ContentLog.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gift_desc);
        dest.writeString(receive_times);
        dest.writeLong(createTime);
        dest.writeString(app_name);
        dest.writeLong(expirationTime);
        dest.writeString(gift_id);
        dest.writeLong(effectiveTime);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeTypedList(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel and Intent extras use this to rebuild items; newArray only allocates an array of the
     * given size, filled with nulls.
     */
    public static final Creator<ZoneGiftInfoItem> CREATOR = new Creator<ZoneGiftInfoItem>() {
        @Override
        public ZoneGiftInfoItem createFromParcel(Parcel in) {
            return new ZoneGiftInfoItem(in);
        }

        @Override
        public ZoneGiftInfoItem[] newArray(int size) {
            return new ZoneGiftInfoItem[size];
        }
    };

    /**
     * One record inside content, flattened on its own by writeTypedList for each element, so its
     * layout does not depend on the outer item's fields.
     */
    public static class ContentLog implements Parcelable {
        public String icon;
        public String count;
        public long createTime;
        public String app_name;
        public String gift_id;
        public String name;
        public String id;

        /**
         * Order here is icon, count, createTime, app_name, gift_id, name, id, the same as
         * writeToParcel below.
         */
        protected ContentLog(Parcel in) {
            icon = in.readString();
            count = in.readString();
            createTime = in.readLong();
            app_name = in.readString();
            gift_id = in.readString();
            name = in.readString();
            id = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(icon);
            dest.writeString(count);
            dest.writeLong(createTime);
            dest.writeString(app_name);
            dest.writeString(gift_id);
            dest.writeString(name);
            dest.writeString(id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ContentLog> CREATOR = new Creator<ContentLog>() {
            @Override
            public ContentLog createFromParcel(Parcel in) {
                return new ContentLog(in);
            }

            @Override
            public ContentLog[] newArray(int size) {
                return new ContentLog[size];
            }
        };
    }
}
