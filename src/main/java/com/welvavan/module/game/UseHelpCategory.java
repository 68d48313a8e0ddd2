/*
 * One category of the game help index: an id, title and logo plus its list of UseHelpInfo entries,
 * parceled as int, string, string, list and read back in that order.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 游戏使用帮助的目录数据结构
 *
 */
public class UseHelpCategory implements Parcelable {
    public int id;
    public String title;
    public String logo;

    /**
     * Can be null when unset or when null was parceled;
     * UseHelpCategoryList.convertToUseHelpCompatList checks it with StringUtils.isEmpty before
     * iterating.
     */
    public List<UseHelpInfo> contentList;

    protected UseHelpCategory(Parcel in) {
        id = in.readInt();
        title = in.readString();
        logo = in.readString();
        contentList = in.createTypedArrayList(UseHelpInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(logo);
        dest.writeTypedList(contentList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UseHelpCategory> CREATOR = new Creator<UseHelpCategory>() {
        @Override
        public UseHelpCategory createFromParcel(Parcel in) {
            return new UseHelpCategory(in);
        }

        @Override
        public UseHelpCategory[] newArray(int size) {
            return new UseHelpCategory[size];
        }
    };
}
