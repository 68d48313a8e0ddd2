/*
 * One row of the flat help list built by UseHelpCategoryList.convertToUseHelpCompatList, marked
 * through type as either a category or a content entry. The five fields are parceled as int, int,
 * string, string, int and read back in the same order.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

public class UserHelpCompat implements Parcelable {
    /**
     * The converter sets type to one of these two values: 0 for a category row, 1 for a content
     * row.
     */
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_CONTENT = 1;

    public int id;
    /**
     * For content rows this is the owning category's id; category rows get 0.
     */
    public int parentId;
    public String title;
    public String logo;
    public int type;

    public UserHelpCompat(int id, int parentId, String title, String logo, int type) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.logo = logo;
        this.type = type;
    }

    protected UserHelpCompat(Parcel in) {
        id = in.readInt();
        parentId = in.readInt();
        title = in.readString();
        logo = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(parentId);
        dest.writeString(title);
        dest.writeString(logo);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserHelpCompat> CREATOR = new Creator<UserHelpCompat>() {
        @Override
        public UserHelpCompat createFromParcel(Parcel in) {
            return new UserHelpCompat(in);
        }

        @Override
        public UserHelpCompat[] newArray(int size) {
            return new UserHelpCompat[size];
        }
    };
}
