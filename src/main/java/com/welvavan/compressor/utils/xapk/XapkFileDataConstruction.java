/*
 * Holds the fields of an XAPK manifest.json, whose snake_case names match the JSON keys that
 * XapkUtils parses into it, and lets the object and its split APK entries be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and CREATOR calls that constructor to rebuild an instance. The nested
 * SplitApkEntry follows the same pattern for each item in split_apks.
 */
package com.welvavan.compressor.utils.xapk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class XapkFileDataConstruction implements Parcelable {

    /**
     * Name of the manifest that findMainApkFile looks for at the top of an extracted XAPK
     * directory.
     */
    public static final String PARSE_RULE_FILENAME = "manifest.json";

    public String xapk_version;
    public String package_name;
    public String name;
    public String version_code;
    public String version_name;
    public String min_sdk_version;
    public String target_sdk_version;
    public String icon;
    public long total_size;
    public List<String> permissions;
    /**
     * Each entry pairs a split id, such as "base" for the main APK, with that split's file name
     * inside the package.
     */
    public List<SplitApkEntry> split_apks;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.xapk_version);
        dest.writeString(this.package_name);
        dest.writeString(this.name);
        dest.writeString(this.version_code);
        dest.writeString(this.version_name);
        dest.writeString(this.min_sdk_version);
        dest.writeString(this.target_sdk_version);
        dest.writeString(this.icon);
        // permissions is written before total_size, and the constructor reads them in that same
        // order; swapping either side would shift every later value.
        dest.writeStringList(this.permissions);
        dest.writeLong(this.total_size);
        dest.writeTypedList(this.split_apks);
    }

    public XapkFileDataConstruction() {
    }

    protected XapkFileDataConstruction(Parcel in) {
        this.xapk_version = in.readString();
        this.package_name = in.readString();
        this.name = in.readString();
        this.version_code = in.readString();
        this.version_name = in.readString();
        this.min_sdk_version = in.readString();
        this.target_sdk_version = in.readString();
        this.icon = in.readString();
        this.permissions = in.createStringArrayList();
        this.total_size = in.readLong();
        // Uses the nested CREATOR to rebuild each SplitApkEntry written by writeTypedList.
        this.split_apks = in.createTypedArrayList(SplitApkEntry.CREATOR);
    }

    public static final Parcelable.Creator<XapkFileDataConstruction> CREATOR = new Parcelable.Creator<XapkFileDataConstruction>() {
        @Override
        public XapkFileDataConstruction createFromParcel(Parcel source) {
            return new XapkFileDataConstruction(source);
        }

        @Override
        public XapkFileDataConstruction[] newArray(int size) {
            return new XapkFileDataConstruction[size];
        }
    };

    public static class SplitApkEntry implements Parcelable {

        public String file;
        public String id;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // id goes first and file second, mirroring the read order in the constructor below.
            dest.writeString(this.id);
            dest.writeString(this.file);
        }

        public SplitApkEntry() {
        }

        protected SplitApkEntry(Parcel in) {
            this.id = in.readString();
            this.file = in.readString();
        }

        public static final Parcelable.Creator<SplitApkEntry> CREATOR = new Parcelable.Creator<SplitApkEntry>() {
            @Override
            public SplitApkEntry createFromParcel(Parcel source) {
                return new SplitApkEntry(source);
            }

            @Override
            public SplitApkEntry[] newArray(int size) {
                return new SplitApkEntry[size];
            }
        };
    }
}
