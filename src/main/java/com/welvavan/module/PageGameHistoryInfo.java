/*
 * Parcelable page of game history entries, each an int id paired with a GameInfo; the outer object
 * parcels the list, and each entry parcels itself through its own CREATOR.
 */
package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PageGameHistoryInfo extends BaseInfo {

    public List<PageGameHistoryItem> history;

    /**
     * Only the history list is read and nothing is read for BaseInfo, matching writeToParcel,
     * which does not call the superclass writer. A list written as null comes back as null.
     */
    protected PageGameHistoryInfo(Parcel in) {
        history = in.createTypedArrayList(PageGameHistoryItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(history);
    }

    public static final Creator<PageGameHistoryInfo> CREATOR = new Creator<PageGameHistoryInfo>() {
        @Override
        public PageGameHistoryInfo createFromParcel(Parcel in) {
            return new PageGameHistoryInfo(in);
        }

        @Override
        public PageGameHistoryInfo[] newArray(int size) {
            return new PageGameHistoryInfo[size];
        }
    };

    /**
     * Both constructors here are protected, so outside this package and subclasses, entries come
     * only from CREATOR.
     */
    public static class PageGameHistoryItem implements Parcelable {
        public int id;
        public GameInfo gameInfo;

        protected PageGameHistoryItem(Parcel in) {
            id = in.readInt();
            // GameInfo's class loader lets readParcelable resolve the class name that
            // writeParcelable stored; a null gameInfo comes back as null.
            gameInfo = in.readParcelable(GameInfo.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeParcelable(gameInfo, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PageGameHistoryItem> CREATOR = new Creator<PageGameHistoryItem>() {
            @Override
            public PageGameHistoryItem createFromParcel(Parcel in) {
                return new PageGameHistoryItem(in);
            }

            @Override
            public PageGameHistoryItem[] newArray(int size) {
                return new PageGameHistoryItem[size];
            }
        };
    }
}
