/*
 * Holds one topic entry: ID, title, description and logo. It is built from a JSON object or
 * restored from a parcel, and the setters can change any field afterwards. The parcel form carries
 * the four fields as a long followed by three strings.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTopicItem implements Parcelable {
    private long topicID;
    private String topicTitle;
    private String topicDesc;
    private String topicLogo;

    /**
     * A null object leaves the strings null and the ID 0. Missing keys give "" and 0. The opt
     * getters never throw, so the declared JSONException is not raised by this body.
     */
    public GameTopicItem(JSONObject obj) throws JSONException {
        if (obj != null) {
            topicID = obj.optLong("topicid");
            topicTitle = obj.optString("topictitle");
            topicDesc = obj.optString("topicdesc");
            topicLogo = obj.optString("topiclogo");
        }
    }

    public long getTopicID() {
        return topicID;
    }

    public void setTopicID(long topicID) {
        this.topicID = topicID;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public String getTopicLogo() {
        return topicLogo;
    }

    public void setTopicLogo(String topicLogo) {
        this.topicLogo = topicLogo;
    }


    /**
     * Private, so instances from a parcel come only through CREATOR. The read order must match
     * writeToParcel: ID, title, description, logo.
     */
    private GameTopicItem(Parcel in) {
        topicID = in.readLong();
        topicTitle = in.readString();
        topicDesc = in.readString();
        topicLogo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be added here and in the parcel constructor at the same position, or
        // later reads shift.
        dest.writeLong(topicID);
        dest.writeString(topicTitle);
        dest.writeString(topicDesc);
        dest.writeString(topicLogo);
    }

    public static final Creator<GameTopicItem> CREATOR = new Creator<GameTopicItem>() {
        @Override
        public GameTopicItem createFromParcel(Parcel source) {
            return new GameTopicItem(source);
        }

        @Override
        public GameTopicItem[] newArray(int size) {
            return new GameTopicItem[size];
        }
    };
}
