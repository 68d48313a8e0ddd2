/*
 * Holds the list of help categories and turns that category-to-content tree into one flat list of
 * UserHelpCompat rows, each category row followed by the content rows that belong to it. The
 * category list itself parcels as a single typed list.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.framework.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏使用帮助
 */
public class UseHelpCategoryList implements Parcelable {
    public List<UseHelpCategory> indexList;

    protected UseHelpCategoryList(Parcel in) {
        indexList = in.createTypedArrayList(UseHelpCategory.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(indexList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UseHelpCategoryList> CREATOR = new Creator<UseHelpCategoryList>() {
        @Override
        public UseHelpCategoryList createFromParcel(Parcel in) {
            return new UseHelpCategoryList(in);
        }

        @Override
        public UseHelpCategoryList[] newArray(int size) {
            return new UseHelpCategoryList[size];
        }
    };
    
    /**
     * Returns a new list even when data is null or its indexList is empty, so callers never
     * receive null. For categories 3 and 5, where 3 holds items 10 and 11 and 5 holds none, the
     * result is category 3, content 10 with parent 3, content 11 with parent 3, category 5.
     */
    public static List<UserHelpCompat> convertToUseHelpCompatList(UseHelpCategoryList data) {
        List<UserHelpCompat> newData = new ArrayList<>();
        if (data == null || StringUtils.isEmpty(data.indexList)) {
            return newData;
        }
        
        for (int i = 0; i < data.indexList.size(); i++) {
            UseHelpCategory category = data.indexList.get(i);
            // Category rows take parent id 0 and keep the category logo.
            UserHelpCompat categoryCompat = new UserHelpCompat(category.id, 
                    0, category.title, category.logo, UserHelpCompat.TYPE_CATEGORY);
            newData.add(categoryCompat);
            
            if (StringUtils.isEmpty(category.contentList)) {
                continue;
            }
            
            for (int j = 0; j < category.contentList.size(); j++) {
                UseHelpInfo info = category.contentList.get(j);
                // Content rows point back to their category through parentId and carry no logo.
                UserHelpCompat compat = new UserHelpCompat(info.id,
                        category.id, info.title, null, UserHelpCompat.TYPE_CONTENT);
                newData.add(compat);
            }
        }
        return newData;
    }
}
