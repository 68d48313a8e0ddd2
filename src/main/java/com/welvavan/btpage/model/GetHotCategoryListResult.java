/*
 * Carries a list of hot categories, each holding an integer id and a name, through a Parcel. The
 * outer result writes its base fields and then the typed list, and each HotCategory in the list
 * writes its id before its name. Every reading constructor mirrors its writer's order, so adding a
 * field means changing both sides in the same position.
 */
package com.welvavan.btpage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;

public class GetHotCategoryListResult extends BaseInfo {

    public static final Parcelable.Creator<GetHotCategoryListResult> CREATOR = new Parcelable.Creator<GetHotCategoryListResult>() {
        @Override
        public GetHotCategoryListResult createFromParcel(Parcel source) {
            return new GetHotCategoryListResult(source);
        }

        @Override
        public GetHotCategoryListResult[] newArray(int size) {
            return new GetHotCategoryListResult[size];
        }
    };
    public ArrayList<HotCategory> categoriesList;

    protected GetHotCategoryListResult(Parcel in) {
        super(in);
        // Each element is rebuilt by HotCategory.CREATOR, which reads the element's id and then
        // its name.
        this.categoriesList = in.createTypedArrayList(HotCategory.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.categoriesList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable element of categoriesList; it has no base class, so its Parcel data is just the
     * two fields below.
     */
    public static class HotCategory implements Parcelable {

        public static final Parcelable.Creator<HotCategory> CREATOR = new Parcelable.Creator<HotCategory>() {
            @Override
            public HotCategory createFromParcel(Parcel source) {
                return new HotCategory(source);
            }

            @Override
            public HotCategory[] newArray(int size) {
                return new HotCategory[size];
            }
        };
        public int categoriesId;
        public String name;

        protected HotCategory(Parcel in) {
            // The int must be read before the string because writeToParcel writes categoriesId
            // first.
            this.categoriesId = in.readInt();
            this.name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.categoriesId);
            dest.writeString(this.name);
        }

        @Override
        public int describeContents() {
            // Zero means that no file descriptors are packed into the parcel.
            return 0;
        }
    }
}
