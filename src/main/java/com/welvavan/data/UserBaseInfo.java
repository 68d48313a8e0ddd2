package com.welvavan.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A user as lists, posts and comments show them. userRemark is the viewer's own note for this
 * user; the nick colors are "#rrggbb" strings for the day and night themes.
 */
public class UserBaseInfo implements Parcelable {
    public long userID;
    public String nick;
    public String avatar;
    public int age;
    public int gender;
    public int role;
    public int level;
    public long credits;
    public String identityTitle;
    public int identityColor;
    public List<Medal> medalList;
    public String userRemark;
    public String ipAddr;
    public String nickColor;
    public String nightNickColor;

    public long getUserID() {
        return userID;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public int getRole() {
        return role;
    }

    public int getLevel() {
        return level;
    }

    public long getCredits() {
        return credits;
    }

    public String getIdentityTitle() {
        return identityTitle;
    }

    public int getIdentityColor() {
        return identityColor;
    }

    public List<Medal> getMedalList() {
        return medalList;
    }

    public String getUserRemark() {
        return userRemark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<UserBaseInfo> CREATOR = JsonParcels.creator(UserBaseInfo.class);
}
