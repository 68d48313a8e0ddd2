/*
 * Parcelable list of area entries for a game, each holding an id, a logo, a name, a description
 * and a count. The outer type writes BaseInfo's fields and then the typed list of items; the
 * nested item type writes its own fields in a fixed order that its Parcel constructor mirrors.
 */
package com.welvavan.module.area;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;

public class GameSpecInfo extends BaseInfo {

    /**
     * Item order in the Parcel is id, logo, areaName, areaDesc, count, which differs from the
     * order the fields are declared in; the reader and writer both follow that Parcel order.
     */
    public static class GameSpecItemInfo implements Parcelable {
        public int count;
        public int id;
        public String areaName;
        public String areaDesc;
        public String logo;

        public GameSpecItemInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads two strings and two ints in exactly the writeToParcel order; swapping logo and
         * areaName here would silently put each value in the other field.
         */
        public GameSpecItemInfo(Parcel source) {
            this.id = source.readInt();
            this.logo = source.readString();
            this.areaName = source.readString();
            this.areaDesc = source.readString();
            this.count = source.readInt();
        }

        public static final Creator<GameSpecItemInfo> CREATOR = new Creator<GameSpecItemInfo>() {
            @Override
            public GameSpecItemInfo createFromParcel(Parcel source) {
                return new GameSpecItemInfo(source);
            }

            @Override
            public GameSpecItemInfo[] newArray(int size) {
                return new GameSpecItemInfo[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.logo);
            dest.writeString(this.areaName);
            dest.writeString(this.areaDesc);
            dest.writeInt(this.count);
        }
    }

    /**
     * This initializer runs right after super(source) in the Parcel constructor, so arealist is
     * already a list when readTypedList fills it.
     */
    public ArrayList<GameSpecItemInfo> arealist = new ArrayList<GameSpecItemInfo>();

    /**
     * Sets arealist again to a new empty list, so a freshly built instance starts with no items.
     */
    public GameSpecInfo() {
        arealist = new ArrayList<GameSpecItemInfo>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GameSpecInfo(Parcel source) {
        super(source);
        // readTypedList fills the existing list instead of creating one, which is why arealist
        // must not be null at this point.
        source.readTypedList(arealist, GameSpecItemInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(arealist);
    }

    public static final Parcelable.Creator<GameSpecInfo> CREATOR = new Parcelable.Creator<GameSpecInfo>() {
        @Override
        public GameSpecInfo createFromParcel(Parcel source) {
            return new GameSpecInfo(source);
        }

        @Override
        public GameSpecInfo[] newArray(int size) {
            return new GameSpecInfo[size];
        }
    };
}
