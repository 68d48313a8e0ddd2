package com.welvavan.data.topic;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.game.GameCommentReplyItem;

/**
 * A comment of a resource topic: text, author, the comment it answers, praise state and count.
 */
public class TopicCommentItem {
    public long commentID;
    public String text;
    public long updateTime;
    public int state;
    public UserBaseInfo user;
    public GameCommentReplyItem refComment;
    public int praiseCount;
    private boolean praise;

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }
}
