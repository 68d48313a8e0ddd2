/*
 * Wraps the list of second-level zone categories and passes it through Android Parcels, writing
 * the BaseInfo fields before the list and reading them back in the same order. toString prints
 * only the category list and relies on each item's own toString.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛分区二级分区等model
 */
public class BbsZoneSubCategory
        extends BaseInfo {

    /**
     * 分区等
     */
    public List<BbsZoneSubCategoryItem> categories = new ArrayList<BbsZoneSubCategoryItem>();

    public BbsZoneSubCategory() {
        this.categories = new ArrayList<>();
    }

    protected BbsZoneSubCategory(Parcel in) {
        super(in);
        // The list from the parcel replaces the one from the field initializer, so the result has
        // exactly the length that was written.
        categories = in.createTypedArrayList(BbsZoneSubCategoryItem.CREATOR);
    }

    @Override
    public String toString() {
        return "BbsZoneSubCategory{" +
                "categories=" + categories +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(categories);
    }

    public static final Parcelable.Creator<BbsZoneSubCategory> CREATOR = new Parcelable.Creator<BbsZoneSubCategory>() {
        @Override
        public BbsZoneSubCategory createFromParcel(Parcel source) {
            return new BbsZoneSubCategory(source);
        }

        @Override
        public BbsZoneSubCategory[] newArray(int size) {
            return new BbsZoneSubCategory[size];
        }
    };
}
