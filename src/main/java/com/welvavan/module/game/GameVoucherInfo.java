/*
 * Describes one coupon for a game app, with its title, amounts, detail text, limit, validity
 * window and app id, and turns the start and end timestamps into date strings. Both timestamps
 * pass through getTimeStr, which wraps the value in a java.util.Date and formats it with the
 * pattern yyyy-MM-dd through DateUtils.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.utils.DateUtils;

import java.util.Date;

public class GameVoucherInfo implements Parcelable {
    public String apkName;
    public int couponId;
    public String couponTitle;
    public int decrease;
    public String detail;
    public int doorSill;
    public long endTime;
    public long startTime;
    public String limit;

    public long toolsAppId;

    public String getStartTimeStr() {
        return getTimeStr(startTime);
    }

    public String getEndTimeStr() {
        return getTimeStr(endTime);
    }

    /**
     * new Date takes milliseconds since the epoch, so timeStamp must be in milliseconds; a value
     * in seconds such as 1700000000 would be read as about 20 days and land in January 1970.
     */
    private String getTimeStr(long timeStamp) {
        Date date = new Date(timeStamp);
        return DateUtils.format("yyyy-MM-dd", date);
    }

    protected GameVoucherInfo(Parcel in) {
        this.apkName = in.readString();
        this.couponId = in.readInt();
        this.couponTitle = in.readString();
        this.decrease = in.readInt();
        this.detail = in.readString();
        this.doorSill = in.readInt();
        // endTime is read before startTime, mirroring writeToParcel; swapping only one side would
        // exchange the two dates.
        this.endTime = in.readLong();
        this.startTime = in.readLong();
        this.limit = in.readString();
        // toolsAppId is a long, read with readLong to match writeLong.
        this.toolsAppId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.apkName);
        dest.writeInt(this.couponId);
        dest.writeString(this.couponTitle);
        dest.writeInt(this.decrease);
        dest.writeString(this.detail);
        dest.writeInt(this.doorSill);
        dest.writeLong(this.endTime);
        dest.writeLong(this.startTime);
        dest.writeString(this.limit);
        dest.writeLong(this.toolsAppId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GameVoucherInfo> CREATOR = new Parcelable.Creator<GameVoucherInfo>() {
        public GameVoucherInfo createFromParcel(Parcel source) {
            return new GameVoucherInfo(source);
        }

        public GameVoucherInfo[] newArray(int size) {
            return new GameVoucherInfo[size];
        }
    };
}
