/*
 * Carries a long size and an int length, parcelled after the BaseInfo fields.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class VideoLimitInfo extends BaseInfo implements Parcelable {

    public long size;
    public int length;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the BaseInfo part first, then size as a long and length as an int.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.size);
        dest.writeInt(this.length);
    }

    public VideoLimitInfo() {}

    /**
     * Reads the fields in the order writeToParcel wrote them, size before length; swapping them
     * would misread the parcel.
     */
    protected VideoLimitInfo(Parcel in) {
        super(in);
        this.size = in.readLong();
        this.length = in.readInt();
    }

    /**
     * Lets Android recreate instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<VideoLimitInfo> CREATOR = new Parcelable.Creator<VideoLimitInfo>() {
        @Override
        public VideoLimitInfo createFromParcel(Parcel source) {
            return new VideoLimitInfo(source);
        }

        @Override
        public VideoLimitInfo[] newArray(int size) {
            return new VideoLimitInfo[size];
        }
    };
}
