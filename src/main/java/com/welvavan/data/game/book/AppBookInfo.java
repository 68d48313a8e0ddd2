/*
 * Carries one game's booking data between Android components as a Parcelable: a game id, whether
 * the game can be booked and whether the user has booked it. The two int flags stay private and
 * are read only through boolean checks, so callers get a yes or no instead of raw codes.
 */
package com.welvavan.data.game.book;

import android.os.Parcel;
import android.os.Parcelable;

public class AppBookInfo implements Parcelable {

    /** 未预约 */
    public static final int USER_STATUS_NOT_BOOK  = 0x00;
    /** 已预约 */
    public static final int USER_STATUS_BOOKED = 0x01;

    /** 游戏appid */
    public int appBookId;
    /** 游戏预约状态 1.可预约 */
    private int appStatus;
    /** 用户预约状态 0.未预约 1.已预约 */
    private int userBookStatus;

    /**
     * Only a status of exactly 1 means bookable, so a default-built object with 0 reports false.
     */
    public boolean canAppBook(){
        return appStatus == 1;
    }

    public boolean isUserBooked(){
        return userBookStatus == USER_STATUS_BOOKED;
    }

    public void setUserBookStatus(int bookStatus){
        this.userBookStatus = bookStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads the id, then the app
        // status, then the user status.
        dest.writeInt(this.appBookId);
        dest.writeInt(this.appStatus);
        dest.writeInt(this.userBookStatus);
    }

    public AppBookInfo() {
    }

    protected AppBookInfo(Parcel in) {
        this.appBookId = in.readInt();
        this.appStatus = in.readInt();
        this.userBookStatus = in.readInt();
    }

    public static final Creator<AppBookInfo> CREATOR = new Creator<AppBookInfo>() {
        @Override
        public AppBookInfo createFromParcel(Parcel source) {
            return new AppBookInfo(source);
        }

        @Override
        public AppBookInfo[] newArray(int size) {
            return new AppBookInfo[size];
        }
    };
}
