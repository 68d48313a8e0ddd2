/*
 * Holds one page of comments plus the current user's own comment, on top of whatever BaseMoreInfo
 * carries. The parcel form writes the base fields first, then the comment list, then the own
 * comment. The parcel constructor reads them back in that same order.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

public class GameCommentInfo extends BaseMoreInfo {
    public List<GameCommentItem> comments = new ArrayList<>();
    /**
     * Written with writeParcelable, which accepts null, so an absent own comment comes back as
     * null.
     */
    public GameCommentItem myComment;

    public GameCommentInfo() {
    }

    protected GameCommentInfo(Parcel in) {
        super(in);
        // Must come after super(in) consumes the base fields. Otherwise the typed list would be
        // read from the wrong position.
        this.comments = in.createTypedArrayList(GameCommentItem.CREATOR);
        this.myComment = in.readParcelable(GameCommentItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.comments);
        dest.writeParcelable(this.myComment, flags);
    }

    public static final Parcelable.Creator<GameCommentInfo> CREATOR = new Parcelable.Creator<GameCommentInfo>() {
        @Override
        public GameCommentInfo createFromParcel(Parcel source) {
            return new GameCommentInfo(source);
        }

        @Override
        public GameCommentInfo[] newArray(int size) {
            return new GameCommentInfo[size];
        }
    };
}
