/*
 * Holds one user's score entry on a reply, with name, score value and text, admin flag, avatar and
 * remark, and can be built from JSON, rebuilt from a Parcel or Java-serialized.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreItem implements Parcelable, Serializable {
    /**
     * Pinned so Java serialization does not derive an id from the class shape, which would change
     * when members are added.
     */
    private static final long serialVersionUID = 1282409462399148553L;
    //回复评分数据
    private long userid;
    private String username;
    private long score;
    private String scoreTxt;
    private int isadmin;
    private String avatar;
    private String userRemark;

    public ScoreItem(JSONObject json) throws JSONException {
        // A null object leaves every field at its default, 0 for numbers and null for strings.
        if (json == null)
            return;

        this.userid = json.optLong("userid");
        this.username = json.optString("username");
        this.score = json.optLong("score");
        this.scoreTxt = json.optString("scoreTxt");
        this.isadmin = json.optInt("isadmin");
        this.avatar = json.optString("avatar");
        // Unlike the other strings, which become empty when the key is absent, userRemark stays
        // null when the key is missing or holds JSON null.
        this.userRemark = optString(json, "userRemark");
    }

    /**
     * isNull is true for both a missing key and a JSON null, and the fallback of optString is also
     * null, so only a real value yields a string.
     */
    private String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public long getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public long getScore() {
        return score;
    }

    public String getScoreTxt() {
        return scoreTxt;
    }

    /**
     * True only when isadmin is exactly 1.
     */
    public boolean isIsadmin() {
        return this.isadmin == 1;
    }

    public String getAvatar() {
        return avatar;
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
        dest.writeLong(this.userid);
        dest.writeString(this.username);
        dest.writeLong(this.score);
        dest.writeString(this.scoreTxt);
        dest.writeInt(this.isadmin);
        dest.writeString(this.avatar);
        dest.writeString(this.userRemark);
    }

    protected ScoreItem(Parcel in) {
        this.userid = in.readLong();
        this.username = in.readString();
        this.score = in.readLong();
        this.scoreTxt = in.readString();
        this.isadmin = in.readInt();
        this.avatar = in.readString();
        this.userRemark = in.readString();
    }

    public static final Creator<ScoreItem> CREATOR = new Creator<ScoreItem>() {
        @Override
        public ScoreItem createFromParcel(Parcel in) {
            return new ScoreItem(in);
        }

        @Override
        public ScoreItem[] newArray(int size) {
            return new ScoreItem[size];
        }
    };
}
