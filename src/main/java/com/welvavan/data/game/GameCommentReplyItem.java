/*
 * Holds one comment record: comment and user IDs, text, a sequence number, nickname, state and a
 * user remark. It is filled from JSON or from a parcel. The state value drives
 * refCommentIsDeleted. The parcel form writes and reads the seven fields in one fixed order.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GameCommentReplyItem implements Parcelable {
    public long commentID;

    public String text;

    public int seq;

    public long userID;

    public String nick;
    public int state;
    public String userRemark;

    public GameCommentReplyItem() {

    }

    /**
     * This constructor does not check for null, so json must be non-null or a NullPointerException
     * follows. Missing keys fall back to 0 for numbers and "" for strings. The keys here are
     * camel-cased, unlike the lower-case keys used elsewhere in this package.
     */
    public GameCommentReplyItem(JSONObject json) {
        this.commentID = json.optLong("commentID");
        this.userID = json.optLong("userID");
        this.text = json.optString("text");
        this.nick = json.optString("nick");
        this.seq = json.optInt("seq");
        this.state = json.optInt("state");
        this.userRemark = json.optString("userRemark");
    }

    public long getCommentID() {
        return commentID;
    }

    public String getText() {
        return text;
    }

    public long getUserId() {
        return userID;
    }

    public String getNick() {
        return nick;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public int getState() {
        return state;
    }

    /**
     * State 2 marks a comment its author or a moderator has deleted.
     */
    public boolean refCommentIsDeleted() {
        // Every other state value, including the default 0, returns false.
        return state == 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.commentID);
        dest.writeString(this.text);
        dest.writeInt(this.seq);
        dest.writeLong(this.userID);
        dest.writeString(this.nick);
        dest.writeInt(this.state);
        dest.writeString(this.userRemark);
    }

    /**
     * Reads in the exact order writeToParcel writes: long, string, int, long, string, int, string.
     */
    protected GameCommentReplyItem(Parcel in) {
        this.commentID = in.readLong();
        this.text = in.readString();
        this.seq = in.readInt();
        this.userID = in.readLong();
        this.nick = in.readString();
        this.state = in.readInt();
        this.userRemark = in.readString();
    }

    public static final Creator<GameCommentReplyItem> CREATOR = new Creator<GameCommentReplyItem>() {
        @Override
        public GameCommentReplyItem createFromParcel(Parcel source) {
            return new GameCommentReplyItem(source);
        }

        @Override
        public GameCommentReplyItem[] newArray(int size) {
            return new GameCommentReplyItem[size];
        }
    };
}
