/*
 * Value object for one exposure record: an app id plus the page path it was seen on, parcelable so
 * it can be put into a Bundle or Intent. Equality and hashing use both fields, so
 * PageExposureHelper's hash sets and removeAll treat the same app on the same page as one record.
 */
package com.welvavan.statistics.gameexposure;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.welvavan.framework.base.utils.Preconditions;

/**
 * 曝光上报信息
 */
public class ExposureInfo implements Parcelable {
    /**
     * Both fields are public and mutable and feed hashCode, so an instance must not be changed
     * while it sits in a HashSet, or lookups will miss it.
     */
    public long appid;
    @NonNull
    public String pagePath;

    public ExposureInfo(long appid, @NonNull String pagePath) {
        Preconditions.checkNotNull(pagePath);

        this.appid = appid;
        this.pagePath = pagePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExposureInfo that = (ExposureInfo) o;

        return appid == that.appid && pagePath.equals(that.pagePath);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves. For example, appid 5
        // gives 5, and the result is then 155 plus the path hash.
        int result = (int) (appid ^ (appid >>> 32));
        result = 31 * result + pagePath.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ExposureInfo{" +
            "appid=" + appid +
            ", pagePath='" + pagePath + '\'' +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.appid);
        // Write order, long then string, must match the read order in readFromParcel and the
        // Parcel constructor.
        dest.writeString(this.pagePath);
    }

    public void readFromParcel(Parcel source) {
        this.appid = source.readLong();
        this.pagePath = source.readString();
    }

    public ExposureInfo() {
    }

    protected ExposureInfo(Parcel in) {
        this.appid = in.readLong();
        this.pagePath = in.readString();
    }

    public static final Creator<ExposureInfo> CREATOR = new Creator<ExposureInfo>() {
        @Override public ExposureInfo createFromParcel(Parcel source) {return new ExposureInfo(source);}

        @Override public ExposureInfo[] newArray(int size) {return new ExposureInfo[size];}
    };
}
