/*
 * Pairs a user id with a display name for a user reminded in a post; it can be built directly,
 * from JSON or from a Parcel.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RemindTopic implements Parcelable {
    public long userId; //用户id
    public String userName; // 用户名字

    /**
     * Has no no-arg constructor, so every instance starts with an id and name or is filled from
     * JSON or a Parcel.
     */
    public RemindTopic(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    protected RemindTopic(Parcel in) {
        userId = in.readLong();
        userName = in.readString();
    }

    /**
     * A null object leaves userId 0 and userName null; missing keys give 0 and an empty string
     * instead.
     */
    protected RemindTopic(JSONObject json) {
        if (json == null) {
            return;
        }
        this.userId = json.optLong("userId");
        this.userName = json.optString("userName");
    }

    public static final Creator<RemindTopic> CREATOR = new Creator<RemindTopic>() {
        @Override
        public RemindTopic createFromParcel(Parcel in) {
            return new RemindTopic(in);
        }

        @Override
        public RemindTopic[] newArray(int size) {
            return new RemindTopic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(userName);
    }
}
