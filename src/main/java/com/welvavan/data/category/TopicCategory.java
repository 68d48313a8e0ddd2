package com.welvavan.data.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserBaseInfo;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A forum category (board): its id, title and look, its tags and moderators, the user's
 * subscription to it, and the level needed to search it (isSearch). tipMsg counts new posts not
 * seen yet.
 */
public class TopicCategory implements Parcelable, Serializable {
    public long categoryID;
    public String title;
    public String icon;
    public String description;
    public String forumname;
    public String rule;
    public int type;
    public int isGood;
    public int isSubscribe;
    public int subscribeType;
    public int isSearch;
    public int zoneId;
    public long postCount;
    public long viewCount;
    public long tipMsg;
    public ArrayList<TagInfo> tags = new ArrayList<>();
    public List<UserBaseInfo> moderator = new ArrayList<>();

    public TopicCategory() {
    }

    /**
     * A marker row of a category list, standing for the given id.
     */
    public TopicCategory(int categoryID) {
        this.categoryID = categoryID;
    }

    public TopicCategory(JSONObject json) {
        JsonParcels.fill(this, json.toString());
    }

    public long getCategoryID() {
        return categoryID;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getForumname() {
        return forumname;
    }

    public String getRule() {
        return rule;
    }

    public int getType() {
        return type;
    }

    public int getIsSubscribe() {
        return isSubscribe;
    }

    public int getSubscribeType() {
        return subscribeType;
    }

    public int getIsSearch() {
        return isSearch;
    }

    public int getZoneId() {
        return zoneId;
    }

    public long getPostCount() {
        return postCount;
    }

    public long getViewCount() {
        return viewCount;
    }

    public long getTipMsg() {
        return tipMsg;
    }

    public void setTipMsg(long tipMsg) {
        this.tipMsg = tipMsg;
    }

    public List<TagInfo> getTags() {
        return tags;
    }

    public List<UserBaseInfo> getModerator() {
        return moderator;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    // Travels as Serializable (intent extras of the old version's screens) in its JSON form.
    private Object writeReplace() {
        return new JsonParcels.Serialized(this);
    }

    public static final Creator<TopicCategory> CREATOR = JsonParcels.creator(TopicCategory.class);
}
