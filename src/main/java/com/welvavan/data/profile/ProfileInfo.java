package com.welvavan.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.Medal;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.profile.edit.Hometown;
import com.welvavan.data.profile.edit.School;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.profile.SpaceStyleInfo;
import com.welvavan.module.profile.UserTagItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A user's profile page: who the user is, levels and credits, counts of posts, comments and
 * followers, photos and space background (shown when model is 2), personal details, and for the
 * viewer the remark and blacklist state.
 */
public class ProfileInfo extends BaseInfo {
    public long userID;
    public String nick;
    public String avatar;
    public int gender;
    public int age;
    public int role;
    public int level;
    public int exp;
    public int nextExp;
    public int credits;
    public long integral;
    public String integralNick;
    public String identityTitle;
    public int identityColor;
    public List<Medal> medalList = new ArrayList<>();
    public String signature;
    public String userRemark;
    public String ipAddr;
    public long lastLoginTime;
    public long followerCount;
    public long followingCount;
    public long postCount;
    public long commentCount;
    public long favoriteCount;
    public long gameCommentCount;
    public int model;
    public SpaceStyleInfo space;
    public List<PhotoInfo> photos = new ArrayList<>();
    public long birthday;
    public Hometown hometown;
    public School schoolInfo;
    public ArrayList<String> beenLocations = new ArrayList<>();
    public List<UserTagItem> tags = new ArrayList<>();
    public int isBlack;

    public ProfileInfo() {
    }

    public ProfileInfo(JSONObject json) {
        JsonParcels.fill(this, json.toString());
    }

    /**
     * The user of the profile as lists show users.
     */
    public static UserBaseInfo getUserBaseInfo(ProfileInfo info) {
        UserBaseInfo user = new UserBaseInfo();
        user.userID = info.userID;
        user.nick = info.nick;
        user.avatar = info.avatar;
        user.age = info.age;
        user.gender = info.gender;
        user.role = info.role;
        user.level = info.level;
        user.credits = info.credits;
        user.identityTitle = info.identityTitle;
        user.identityColor = info.identityColor;
        user.medalList = info.medalList;
        user.userRemark = info.userRemark;
        user.ipAddr = info.ipAddr;
        return user;
    }

    public long getUserID() {
        return userID;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getRole() {
        return role;
    }

    public int getLevel() {
        return level;
    }

    public int getExp() {
        return exp;
    }

    public int getNextExp() {
        return nextExp;
    }

    public int getCredits() {
        return credits;
    }

    public long getIntegral() {
        return integral;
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

    public String getSignature() {
        return signature;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public long getFollowingCount() {
        return followingCount;
    }

    public String getFollowerCountFormated() {
        return formatCount(followerCount);
    }

    public String getFollowingCountFormated() {
        return formatCount(followingCount);
    }

    /**
     * 9999 stays "9999", 12345 becomes "1.2万".
     */
    private static String formatCount(long count) {
        return count < 10000 ? String.valueOf(count) : String.format(Locale.getDefault(), "%.1f万", count / 10000f);
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setPhoto(List<PhotoInfo> photos) {
        this.photos = photos;
    }

    public long getBirthday() {
        return birthday;
    }

    public Hometown getHometown() {
        return hometown;
    }

    public School getSchool() {
        return schoolInfo;
    }

    public ArrayList<String> getBeenLocations() {
        return beenLocations;
    }

    public List<UserTagItem> getTags() {
        return tags;
    }

    public boolean isBlack() {
        return isBlack == 1;
    }

    public void updateIsBlack(boolean black) {
        isBlack = black ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Parcelable.Creator<ProfileInfo> CREATOR = JsonParcels.creator(ProfileInfo.class);
}
