/*
 * Wraps a UseHelpCategoryList as the data of a BaseInfo response, parceling the base fields first
 * and then the list object, read back in that same order.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

/**
 * 游戏使用帮助返回结果
 */
public class UseHelpCategoryListResp extends BaseInfo {
    public UseHelpCategoryList data;

    protected UseHelpCategoryListResp(Parcel in) {
        super(in);
        // The class loader is needed to rebuild the nested list object; null data reads back as
        // null.
        data = in.readParcelable(UseHelpCategoryList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UseHelpCategoryListResp> CREATOR = new Parcelable.Creator<UseHelpCategoryListResp>() {
        @Override
        public UseHelpCategoryListResp createFromParcel(Parcel in) {
            return new UseHelpCategoryListResp(in);
        }

        @Override
        public UseHelpCategoryListResp[] newArray(int size) {
            return new UseHelpCategoryListResp[size];
        }
    };
}
