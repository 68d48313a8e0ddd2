package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.UserBaseInfo;

import java.util.List;

/**
 * A comment on a game: text, author, the comment it answers (refComment), the first replies,
 * praise state and counts, and where it was written from (device, app version, time played).
 * isShowCompleteCommentContent is list state: the full text is unfolded.
 */
public class GameCommentItem implements Parcelable {
    public long commentID;
    public String detail;
    public UserBaseInfo user;
    public long createTime;
    public long updateTime;
    public int state;
    public boolean praise;
    public int praiseCount;
    public int replyCount;
    public String device;
    public String appVersion;
    public long gameOnlineTotalTime;
    public GameCommentReplyItem refComment;
    public List<GameCommentReplyItem> replies;
    public GameAppInfo gameAppInfo;
    public boolean isShowCompleteCommentContent;

    public long getCommentID() {
        return commentID;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public UserBaseInfo getUserInfo() {
        return user;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getState() {
        return state;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public GameCommentReplyItem getRefComment() {
        return refComment;
    }

    public GameAppInfo getGameAppInfo() {
        return gameAppInfo;
    }

    /**
     * The time the author has played the game (kept in seconds) as shown beside the comment:
     * "游戏时长25分钟", "游戏时长3小时"; empty when unknown.
     */
    public String convertGameOnlineTotalTime() {
        long minutes = gameOnlineTotalTime / 60;
        if (minutes <= 0) {
            return "";
        }
        return minutes < 60 ? "游戏时长" + minutes + "分钟" : "游戏时长" + minutes / 60 + "小时";
    }

    /**
     * Comments are the same when their ids are.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof GameCommentItem && ((GameCommentItem) o).commentID == commentID;
    }

    @Override
    public int hashCode() {
        return (int) (commentID ^ (commentID >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<GameCommentItem> CREATOR = JsonParcels.creator(GameCommentItem.class);
}
