/*
 * Bundles five values for a comment-detail screen into a Parcelable that has getters but no
 * setters: an app id, a comment id, a comment id to locate, a state code and an entry-source code.
 * Callers assemble them with the nested Builder, whose build() passes them to the private
 * constructor. Parcelling writes the three longs and then the two ints, and the Parcel constructor
 * reads them back in the same sequence.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentDetailActivityParameter implements Parcelable {

    private long appId;
    private long commentId;
    private long locateCommentId;

    private int commentState;
    private int enterFrom;

    /**
     * This constructor is private, so outside code must go through Builder or CREATOR.
     */
    private CommentDetailActivityParameter(long appId, long commentId, long locateCommentId,
            int commentState, int enterFrom) {
        this.appId = appId;
        this.commentId = commentId;
        this.locateCommentId = locateCommentId;
        this.commentState = commentState;
        this.enterFrom = enterFrom;
    }


    public long getAppId() {
        return appId;
    }


    public long getCommentId() {
        return commentId;
    }


    public long getLocateCommentId() {
        return locateCommentId;
    }


    public int getCommentState() {
        return commentState;
    }


    public int getEnterFrom() {
        return enterFrom;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (three longs, then two ints) must match the Parcel constructor. Changing
        // one side alone shifts every later field.
        dest.writeLong(this.appId);
        dest.writeLong(this.commentId);
        dest.writeLong(this.locateCommentId);
        dest.writeInt(this.commentState);
        dest.writeInt(this.enterFrom);
    }


    protected CommentDetailActivityParameter(Parcel in) {
        this.appId = in.readLong();
        this.commentId = in.readLong();
        this.locateCommentId = in.readLong();
        this.commentState = in.readInt();
        this.enterFrom = in.readInt();
    }


    public static final Creator<CommentDetailActivityParameter> CREATOR = new Creator<CommentDetailActivityParameter>() {
        @Override
        public CommentDetailActivityParameter createFromParcel(Parcel source) {
            return new CommentDetailActivityParameter(source);
        }


        @Override
        public CommentDetailActivityParameter[] newArray(int size) {
            return new CommentDetailActivityParameter[size];
        }
    };


    /**
     * Any field left unset stays at its Java default of 0. For example,
     * newBuilder().setAppId(5).setCommentId(9).build() yields locateCommentId 0, commentState 0
     * and enterFrom 0. Each setter returns this so calls can be chained.
     */
    public static class Builder {
        private long appId;
        private long commentId;
        private long locateCommentId;

        private int commentState;
        private int enterFrom = 0;


        public Builder setAppId(long appId) {
            this.appId = appId;
            return this;
        }


        public Builder setCommentId(long commentId) {
            this.commentId = commentId;
            return this;
        }


        public Builder setLocateCommentId(long locateCommentId) {
            this.locateCommentId = locateCommentId;
            return this;
        }


        public Builder setCommentState(int commentState) {
            this.commentState = commentState;
            return this;
        }


        public Builder setEnterFrom(int enterFrom) {
            this.enterFrom = enterFrom;
            return this;
        }


        /**
         * The primitives are copied into a new object, so later setter calls on the same builder
         * do not change instances that were already built.
         */
        public CommentDetailActivityParameter build() {
            return new CommentDetailActivityParameter(appId, commentId, locateCommentId,
                    commentState, enterFrom);
        }


        public static Builder newBuilder() {
            return new Builder();
        }
    }
}
