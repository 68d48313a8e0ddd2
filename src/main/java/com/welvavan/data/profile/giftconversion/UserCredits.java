/*
 * Holds one ranked user's id, nickname and two long counters, and moves them across Android
 * Parcels. writeToParcel writes userID, nick, credits and integral in that order, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order, so both must change
 * together.
 */
package com.welvavan.data.profile.giftconversion;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 榜内用户的信息
 */
public class UserCredits implements Parcelable {
    private long userID;
    private String nick;
    private long credits;
    private long integral;

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public long getCredits() {
        return credits;
    }

    public void setCredits(long credits) {
        this.credits = credits;
    }

    public long getIntegral() {
        return integral;
    }

    public void setIntegral(long integral) {
        this.integral = integral;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format; a reader that skips or reorders a field shifts
        // every later read.
        dest.writeLong(this.userID);
        dest.writeString(this.nick);
        dest.writeLong(this.credits);
        dest.writeLong(this.integral);
    }

    public UserCredits() {
    }

    /**
     * A null nick round-trips as null, since writeString and readString both encode null.
     */
    protected UserCredits(Parcel in) {
        this.userID = in.readLong();
        this.nick = in.readString();
        this.credits = in.readLong();
        this.integral = in.readLong();
    }

    public static final Creator<UserCredits> CREATOR = new Creator<UserCredits>() {
        @Override
        public UserCredits createFromParcel(Parcel source) {
            return new UserCredits(source);
        }

        @Override
        public UserCredits[] newArray(int size) {
            return new UserCredits[size];
        }
    };
}
