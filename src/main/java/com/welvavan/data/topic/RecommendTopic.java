/*
 * Identifies a recommended post by id, type code and title, and can be built from JSON, rebuilt
 * from a Parcel or Java-serialized.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class RecommendTopic implements Parcelable, Serializable {
    public long postID; // 贴子id
    public int isVideoTopic; // 贴子类型 0 普通帖子， 1 视频帖子,2 应用型,3 混合型
    public String title; // 贴子标题

    public RecommendTopic() {
    }

    public RecommendTopic(long postID, int isVideoTopic, String title) {
        this.postID = postID;
        this.isVideoTopic = isVideoTopic;
        this.title = title;
    }

    /**
     * Package-private: a null object leaves postID 0, isVideoTopic 0 and title null, while a
     * present object with missing keys gives 0, 0 and an empty title from the opt calls.
     */
    RecommendTopic(JSONObject obj) {
        if (obj == null) {
            return;
        }
        this.postID = obj.optLong("postID");
        this.isVideoTopic = obj.optInt("isVideoTopic");
        this.title = obj.optString("title");
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(postID);
        dest.writeInt(isVideoTopic);
        dest.writeString(title);
    }
    /**
     * Reads postID, isVideoTopic and title in the same order writeToParcel writes them.
     */
    protected RecommendTopic(Parcel in) {
        postID = in.readLong();
        isVideoTopic = in.readInt();
        title = in.readString();
    }
    public static final Creator<RecommendTopic> CREATOR = new Creator<RecommendTopic>() {
        @Override
        public RecommendTopic createFromParcel(Parcel in) {
            return new RecommendTopic(in);
        }

        @Override
        public RecommendTopic[] newArray(int size) {
            return new RecommendTopic[size];
        }
    };

    /**
     * For postID 5, isVideoTopic 1 and title abc, returns RecommendTopic{postID=5, isVideoTopic=1,
     * title='abc'}.
     */
    @Override
    public String toString() {
        return "RecommendTopic{" +
                "postID=" + postID +
                ", isVideoTopic=" + isVideoTopic +
                ", title='" + title + '\'' +
                '}';
    }
}
