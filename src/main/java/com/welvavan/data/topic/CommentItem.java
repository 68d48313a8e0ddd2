package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.game.GameCommentReplyItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment (floor) of a post: its text and images, author, floor number (seq), the comment it
 * answers, the users it reminds, its score, audit state, and for a user's own comment list the
 * post and board it belongs to.
 */
public class CommentItem implements Parcelable, Serializable {
    private long commentID;
    private String text;
    private List<String> images = new ArrayList<>();
    private UserBaseInfo user;
    private long seq;
    private long createTime;
    private int state;
    private GameCommentReplyItem refComment;
    private TopicItem post;
    private TopicCategory category;
    private int score;
    private String scoreTxt = "";
    private int scoreCount;
    private List<ScoreItem> scoreList = new ArrayList<>();
    private boolean commentTop;
    public List<RemindUser> remindUsers = new ArrayList<>();

    /**
     * A user reminded (@) by a comment.
     */
    public static class RemindUser {
        public long userID;
        public String nick;
    }

    public long getCommentID() {
        return commentID;
    }

    public String getText() {
        return text;
    }

    public List<String> getImages() {
        return images;
    }

    public UserBaseInfo getUserInfo() {
        return user;
    }

    public long getSeq() {
        return seq;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getState() {
        return state;
    }

    public GameCommentReplyItem getRefComment() {
        return refComment;
    }

    public TopicItem getTopicItem() {
        return post;
    }

    public TopicCategory getTopicCategory() {
        return category;
    }

    public int getScore() {
        return score;
    }

    public String getScoreTxt() {
        return scoreTxt == null ? "" : scoreTxt;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public List<ScoreItem> getScoreList() {
        return scoreList;
    }

    public boolean isCommentTop() {
        return commentTop;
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

    public static final Creator<CommentItem> CREATOR = JsonParcels.creator(CommentItem.class);
}
