/*
 * Bundles one comment with its replies and a summary of the game it belongs to, plus a hide flag
 * and a position, on top of BaseMoreInfo. The parcel form writes base, comment, replies, game,
 * hideReplies and position in that order. The constructor reads the same sequence. The nested
 * CommentGame carries app ID, color, size, logo, title, category name and code. It can be rebuilt
 * by its parcel constructor or refilled in place with readFromParcel.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

public class GameCommentReplyInfo extends BaseMoreInfo {
    public GameCommentItem comment;
    public List<GameCommentItem> replies = new ArrayList<>();
    public CommentGame game;
    /**
     * Kept as an int so it parcels with writeInt. isHideReplies treats only the value 1 as hidden.
     */
    public int hideReplies;
    public int position;

    public GameCommentReplyInfo() {

    }

    protected GameCommentReplyInfo(Parcel in) {
        super(in);
        this.comment = in.readParcelable(GameCommentItem.class.getClassLoader());
        this.replies = in.createTypedArrayList(GameCommentItem.CREATOR);
        this.game = in.readParcelable(CommentGame.class.getClassLoader());
        this.hideReplies = in.readInt();
        this.position = in.readInt();
    }

    /**
     * Any value other than exactly 1, such as 0, 2 or -1, returns false.
     */
    public boolean isHideReplies() {
        return hideReplies == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the class before the content, so comment and game may be null
        // and read back as null.
        dest.writeParcelable(this.comment, flags);
        // writeTypedList writes element data without class names. The reader must supply
        // GameCommentItem.CREATOR, as the parcel constructor does.
        dest.writeTypedList(this.replies);
        dest.writeParcelable(this.game, flags);
        dest.writeInt(this.hideReplies);
        dest.writeInt(this.position);
    }

    public static final Parcelable.Creator<GameCommentReplyInfo> CREATOR = new Parcelable.Creator<GameCommentReplyInfo>() {
        @Override
        public GameCommentReplyInfo createFromParcel(Parcel source) {
            return new GameCommentReplyInfo(source);
        }

        @Override
        public GameCommentReplyInfo[] newArray(int size) {
            return new GameCommentReplyInfo[size];
        }
    };

    public static class CommentGame implements Parcelable {
        public long appId;
        public String categoryColor;
        public float appSize;
        public String appLogo;
        public String appTitle;
        public String categoryName;
        public int category;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.appId);
            dest.writeString(this.categoryColor);
            dest.writeFloat(this.appSize);
            dest.writeString(this.appLogo);
            dest.writeString(this.appTitle);
            dest.writeString(this.categoryName);
            dest.writeInt(this.category);
        }

        /**
         * Reads the same sequence as the parcel constructor, but into an existing instance. Both
         * must stay in step with writeToParcel: long, string, float, three strings, int.
         */
        public void readFromParcel(Parcel source) {
            this.appId = source.readLong();
            this.categoryColor = source.readString();
            this.appSize = source.readFloat();
            this.appLogo = source.readString();
            this.appTitle = source.readString();
            this.categoryName = source.readString();
            this.category = source.readInt();
        }

        public CommentGame() {
        }

        /**
         * Field order mirrors writeToParcel. The float for appSize sits between two strings, so
         * moving it shifts every later read.
         */
        protected CommentGame(Parcel in) {
            this.appId = in.readLong();
            this.categoryColor = in.readString();
            this.appSize = in.readFloat();
            this.appLogo = in.readString();
            this.appTitle = in.readString();
            this.categoryName = in.readString();
            this.category = in.readInt();
        }

        public static final Creator<CommentGame> CREATOR = new Creator<CommentGame>() {
            @Override
            public CommentGame createFromParcel(Parcel source) {
                return new CommentGame(source);
            }

            @Override
            public CommentGame[] newArray(int size) {
                return new CommentGame[size];
            }
        };
    }
}
