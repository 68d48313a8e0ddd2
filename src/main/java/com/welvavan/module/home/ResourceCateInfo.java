/*
 * Carries a list of resource categories and moves it between Android components through a Parcel.
 * The outer object lets BaseInfo read or write its fields first and then writes the category list,
 * and each CateItem writes its id, name, image URL and type in a fixed order. Each Parcel
 * constructor reads its fields back in that same order, so the read side and the write side must
 * always change together.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class ResourceCateInfo extends BaseInfo {

    /**
     * Created empty here so the Parcel constructor has an existing list for readTypedList to fill
     * in place.
     */
    public List<CateItem> catelist = new ArrayList<CateItem>();

    public ResourceCateInfo(Parcel source) {
        super(source);
        // Must come after super(source) because writeToParcel writes the base fields before the
        // list.
        source.readTypedList(catelist, CateItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(catelist);
    }

    /**
     * The Parcel order is cateid, catename, imgurl, type, which is not the declaration order. The
     * constructor and writeToParcel must be changed together.
     */
    public static class CateItem implements Parcelable {
        public static final Parcelable.Creator<CateItem> CREATOR = new Creator<CateItem>() {

            @Override
            public CateItem createFromParcel(Parcel source) {
                return new CateItem(source);
            }

            @Override
            public CateItem[] newArray(int size) {
                return new CateItem[size];
            }
        };
        public int cateid;
        public String imgurl;
        public int type;
        public String catename;

        public CateItem() {
        }

        public CateItem(Parcel source) {
            this();
            cateid = source.readInt();
            catename = source.readString();
            imgurl = source.readString();
            type = source.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public String toString() {
            return "CateItem{" +
                    "cateid=" + cateid +
                    ", imgurl=" + imgurl +
                    ", type='" + type + '\'' +
                    ", catename='" + catename + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(cateid);
            dest.writeString(catename);
            dest.writeString(imgurl);
            dest.writeInt(type);
        }
    }
    @Override
    public String toString() {
        return "ResourceInfo{ catelist=" + catelist + '}';
    }

    /**
     * Android unparcels through a public static field named exactly CREATOR. Both creators in this
     * file delegate to the Parcel constructors.
     */
    public static final Parcelable.Creator<ResourceCateInfo> CREATOR = new Parcelable.Creator<ResourceCateInfo>() {
        @Override
        public ResourceCateInfo createFromParcel(Parcel source) {
            return new ResourceCateInfo(source);
        }

        @Override
        public ResourceCateInfo[] newArray(int size) {
            return new ResourceCateInfo[size];
        }
    };


}
