/*
 * Holds the current user's ranking record and a list of star users, on top of the paging fields of
 * BaseMoreInfo. The no-arg constructor sets rank to -1 and an empty list, so a freshly built
 * object has no rank and no stars. The Parcel constructor restores rank, the user record and the
 * list in the order writeToParcel wrote them after the inherited fields.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.category.Daren;
import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛明星
 */
public class DarenInfo
        extends BaseMoreInfo
        implements Parcelable {

    /**
     * 用户排名,如果不是大V则无此字段
     */
    public long rank;

    /**
     * 用户资料,及排名等
     */
    public Daren userBigShot;

    /**
     * 以及明星资料
     */
    public List<Daren> bigShot;

    public DarenInfo() {
        // A value of -1 marks that no rank is present until one is set or read.
        this.rank = -1;
        this.bigShot = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.rank);
        dest.writeParcelable(this.userBigShot, flags);
        dest.writeTypedList(bigShot);
    }

    protected DarenInfo(Parcel in) {
        super(in);
        this.rank = in.readLong();
        this.userBigShot = in.readParcelable(Daren.class.getClassLoader());
        this.bigShot = in.createTypedArrayList(Daren.CREATOR);
    }

    public static final Parcelable.Creator<DarenInfo> CREATOR = new Parcelable.Creator<DarenInfo>() {
        @Override
        public DarenInfo createFromParcel(Parcel source) {
            return new DarenInfo(source);
        }

        @Override
        public DarenInfo[] newArray(int size) {
            return new DarenInfo[size];
        }
    };
}
