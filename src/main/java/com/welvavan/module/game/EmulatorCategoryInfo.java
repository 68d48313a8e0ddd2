/*
 * Wraps a list of emulator categories, each with an id, a name and an icon URL, so the list can
 * travel in a Parcel. The outer object writes just the typed list, and each EmulatorCategory
 * writes its int and two strings in a fixed order that its Parcel constructor reads back.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;

/**
 * 模拟器列表信息
 */
public class EmulatorCategoryInfo extends BaseInfo implements Parcelable {

    /**
     * Starts empty, but the Parcel constructor replaces it with whatever createTypedArrayList
     * returns, which is null if a null list was written.
     */
    public ArrayList<EmulatorCategory> categorylist = new ArrayList<EmulatorCategory>();


    public static class EmulatorCategory implements Parcelable {
        public int cateid; // 类别ID
        public String catename; // 名字
        public String imgurl; // 类别图标

        /**
         * Reads cateid, catename, then imgurl, the order writeToParcel writes them; a mismatch
         * would shift every later field.
         */
        public EmulatorCategory(Parcel source) {
            cateid = source.readInt();
            catename = source.readString();
            imgurl = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(cateid);
            dest.writeString(catename);
            dest.writeString(imgurl);
        }


        public static final Creator<EmulatorCategory> CREATOR = new Creator<EmulatorCategory>() {
            @Override
            public EmulatorCategory createFromParcel(Parcel source) {
                return new EmulatorCategory(source);
            }

            @Override
            public EmulatorCategory[] newArray(int size) {
                return new EmulatorCategory[size];
            }
        };
    }


    protected EmulatorCategoryInfo(Parcel in) {
        categorylist = in.createTypedArrayList(EmulatorCategory.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the category list is written here, matching the single read in the Parcel
        // constructor.
        dest.writeTypedList(categorylist);
    }

    public static final Creator<EmulatorCategoryInfo> CREATOR = new Creator<EmulatorCategoryInfo>() {
        @Override
        public EmulatorCategoryInfo createFromParcel(Parcel in) {
            return new EmulatorCategoryInfo(in);
        }

        @Override
        public EmulatorCategoryInfo[] newArray(int size) {
            return new EmulatorCategoryInfo[size];
        }
    };
}
