/*
 * Carries a page of photo-wall folders between components by flattening it into an Android Parcel.
 * The outer object writes its inherited BaseMoreInfo state first and then the folder list, and the
 * Parcel constructor reads them back in that same order. Each folder entry writes and reads its
 * own four fields in a fixed order. Both CREATOR objects rebuild instances from a Parcel through
 * their read helpers.
 */
package com.welvavan.module.area.photo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;

public class PhotoWallInfo extends BaseMoreInfo {
    /**
     * Initialised at declaration so the list exists before the Parcel constructor fills it: Java
     * runs this initialiser after super(in) returns, so readTypedList appends into an empty list.
     */
    public ArrayList<PhotoWallItemInfo> folderlist = new ArrayList<>();

    public PhotoWallInfo() {
        this.folderlist = new ArrayList<>();
    }

    public PhotoWallInfo(Parcel in) {
        super(in);
        in.readTypedList(folderlist, PhotoWallItemInfo.CREATOR);
    }

    public static final Parcelable.Creator<PhotoWallInfo> CREATOR = new Parcelable.Creator<PhotoWallInfo>() {
        public PhotoWallInfo readInfo(Parcel in) {
            return new PhotoWallInfo(in);
        }

        public PhotoWallInfo[] newInfoArray(int size) {
            return new PhotoWallInfo[size];
        }

        @Override
        public PhotoWallInfo createFromParcel(Parcel in) {
            return readInfo(in);
        }

        @Override
        public PhotoWallInfo[] newArray(int size) {
            return newInfoArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order matters: the inherited state goes first, then the list, matching the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(folderlist);
    }

    public static class PhotoWallItemInfo implements Parcelable {

        public int folderId;
        public String name;
        public String logo;
        public int count;

        public PhotoWallItemInfo() {
        }

        /**
         * Reads folderId, name, logo and count in exactly the order writeToParcel writes them;
         * changing one side without the other misreads every later field.
         */
        public PhotoWallItemInfo(Parcel source) {
            this.folderId = source.readInt();
            this.name = source.readString();
            this.logo = source.readString();
            this.count = source.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(folderId);
            dest.writeString(name);
            dest.writeString(logo);
            dest.writeInt(count);
        }

        public static final Parcelable.Creator<PhotoWallItemInfo> CREATOR = new Parcelable.Creator<PhotoWallItemInfo>() {

            @Override
            public PhotoWallItemInfo createFromParcel(Parcel source) {
                return readItemInfo(source);
            }

            @Override
            public PhotoWallItemInfo[] newArray(int size) {
                return newItemInfoArray(size);
            }

            public PhotoWallItemInfo readItemInfo(Parcel in) {
                return new PhotoWallItemInfo(in);
            }

            public PhotoWallItemInfo[] newItemInfoArray(int size) {
                return new PhotoWallItemInfo[size];
            }
        };

    }

}
