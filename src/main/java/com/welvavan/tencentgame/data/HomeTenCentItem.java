/*
 * Parcelable data holders for a titled group of apps. HomeTenCentItem carries a title, an id and a
 * list of App entries, and each App carries display strings, a numeric id, a string id and an int
 * flag. Both classes write their fields to a Parcel in a fixed order and read them back in the
 * same order through their CREATOR. The group's list hands each element to App.CREATOR.
 */
package com.welvavan.tencentgame.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeTenCentItem implements Parcelable {

    public String title;
    public int id;
    public List<App> app_list;

    /**
     * Called from CREATOR; reads title, id, then app_list, in the order writeToParcel writes them.
     * A list written as null comes back null, not empty.
     */
    protected HomeTenCentItem(Parcel in) {
        title = in.readString();
        id = in.readInt();
        app_list = in.createTypedArrayList(App.CREATOR);
    }

    public static final Creator<HomeTenCentItem> CREATOR = new Creator<HomeTenCentItem>() {
        @Override
        public HomeTenCentItem createFromParcel(Parcel in) {
            return new HomeTenCentItem(in);
        }

        @Override
        public HomeTenCentItem[] newArray(int size) {
            return new HomeTenCentItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(id);
        dest.writeTypedList(app_list);
    }

    public static class App implements Parcelable {

        public String appTitle;
        public String appLogo;
        public String appTags;
        public long appId;
        public String tencentId;
        public int isTeenagers;

        public App() {}

        /**
         * Reads in write order, which differs from declaration order: appId comes second, right
         * after appTitle, so this constructor and writeToParcel must change together.
         */
        protected App(Parcel in) {
            appTitle = in.readString();
            appId = in.readLong();
            appLogo = in.readString();
            appTags = in.readString();
            tencentId = in.readString();
            isTeenagers = in.readInt();
        }

        public static final Creator<App> CREATOR = new Creator<App>() {
            @Override
            public App createFromParcel(Parcel in) {
                return new App(in);
            }

            @Override
            public App[] newArray(int size) {
                return new App[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appTitle);
            dest.writeLong(appId);
            dest.writeString(appLogo);
            dest.writeString(appTags);
            dest.writeString(tencentId);
            dest.writeInt(isTeenagers);
        }
    }
}
