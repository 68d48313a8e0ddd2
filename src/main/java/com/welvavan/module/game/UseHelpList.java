/*
 * Holds a flat list of UseHelpInfo help entries and moves it through a Parcel as one typed list,
 * written and read in a single step.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 游戏使用帮助的内容列表
 *
 */
public class UseHelpList implements Parcelable {

    public List<UseHelpInfo> contentList;

    protected UseHelpList(Parcel in) {
        // Each element is rebuilt through UseHelpInfo.CREATOR; a list written as null reads back
        // as null.
        contentList = in.createTypedArrayList(UseHelpInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(contentList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UseHelpList> CREATOR = new Creator<UseHelpList>() {
        @Override
        public UseHelpList createFromParcel(Parcel in) {
            return new UseHelpList(in);
        }

        @Override
        public UseHelpList[] newArray(int size) {
            return new UseHelpList[size];
        }
    };

}
