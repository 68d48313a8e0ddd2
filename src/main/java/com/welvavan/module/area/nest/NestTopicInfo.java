/*
 * A flat topic record of an id, three strings and an int that writes itself to a Parcel and
 * rebuilds from one; GameNestInfo carries it as its optional topic.
 */
package com.welvavan.module.area.nest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏窝话题
 */
public class NestTopicInfo implements Parcelable {
    public int id;
    public String logo;
    public String name;
    public String desc;
    public int openModel;

    public NestTopicInfo() {}

    /**
     * Reads an int, three strings and an int in the same order writeToParcel writes them. A null
     * string written by writeString comes back as null.
     */
    public NestTopicInfo(Parcel in) {
        this.id = in.readInt();
        this.logo = in.readString();
        this.name = in.readString();
        this.desc = in.readString();
        this.openModel = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.logo);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeInt(this.openModel);
    }

    public static final Parcelable.Creator<NestTopicInfo> CREATOR = new Parcelable.Creator<NestTopicInfo>() {
        @Override
        public NestTopicInfo createFromParcel(Parcel source) {
            return new NestTopicInfo(source);
        }

        @Override
        public NestTopicInfo[] newArray(int size) {
            return new NestTopicInfo[size];
        }
    };
}
