/*
 * Groups a titled, numbered label with the list of apps shown under it, and makes both the label
 * and each nested App parcelable. The label's writeToParcel writes the title and the id, then
 * passes the list to writeTypedList, which calls each App's writeToParcel. The Parcel constructor
 * reverses this using App.CREATOR.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeLabelItem implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.id);
        // writeTypedList writes the list size first, or a null marker when app_list is null. As a
        // result, createTypedArrayList gives back null for a null list and an empty list for an
        // empty one.
        dest.writeTypedList(this.app_list);
    }

    public HomeLabelItem() {
    }

    protected HomeLabelItem(Parcel in) {
        this.title = in.readString();
        this.id = in.readInt();
        this.app_list = in.createTypedArrayList(App.CREATOR);
    }

    public static final Parcelable.Creator<HomeLabelItem> CREATOR = new Parcelable.Creator<HomeLabelItem>() {
        @Override
        public HomeLabelItem createFromParcel(Parcel source) {
            return new HomeLabelItem(source);
        }

        @Override
        public HomeLabelItem[] newArray(int size) {
            return new HomeLabelItem[size];
        }
    };

    public List<App> app_list;
    public String title;
    public int id;

    /**
     * One app entry inside a label. Its fields travel in the order title, id, logo, tags,
     * isTeenagers, and writeToParcel and the Parcel constructor must keep that order in step.
     */
    public static class App implements Parcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.appTitle);
            dest.writeLong(this.appId);
            dest.writeString(this.appLogo);
            dest.writeString(this.appTags);
            dest.writeInt(this.isTeenagers);
        }

        public App() {
        }

        protected App(Parcel in) {
            this.appTitle = in.readString();
            this.appId = in.readLong();
            this.appLogo = in.readString();
            this.appTags = in.readString();
            this.isTeenagers = in.readInt();
        }

        public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
            @Override
            public App createFromParcel(Parcel source) {
                return new App(source);
            }

            @Override
            public App[] newArray(int size) {
                return new App[size];
            }
        };

        public String appTitle;
        public long appId;
        public String appLogo;
        public String appTags;
        public int isTeenagers;
    }
}
