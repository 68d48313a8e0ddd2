/*
 * Holds a list of comments on top of the BaseMoreInfo fields. It parcels the base part first and
 * then the typed comment list, using CommentItem.CREATOR for each element.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.List;

public class PostCommentAuditList extends BaseMoreInfo {
    public List<CommentItem> comments;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeTypedList(comments);
    }

    /**
     * Fills only comments from the current parcel position. It does not read the BaseMoreInfo
     * fields that the Parcel constructor reads first.
     */
    public void readFromParcel(Parcel source) {
        comments = source.createTypedArrayList(CommentItem.CREATOR);
    }

    public PostCommentAuditList() {
    }

    /**
     * super(in) must come before the list because writeToParcel writes the base fields first.
     */
    protected PostCommentAuditList(Parcel in) {
        super(in);

        comments = in.createTypedArrayList(CommentItem.CREATOR);
    }

    public static final Parcelable.Creator<PostCommentAuditList> CREATOR = new Parcelable
            .Creator<PostCommentAuditList>() {

        @Override
        public PostCommentAuditList createFromParcel(Parcel source) {
            // Delegates to readAuditList, which calls the protected Parcel constructor.
            return readAuditList(source);
        }

        @Override
        public PostCommentAuditList[] newArray(int size) {
            return newAuditListArray(size);
        }

        public PostCommentAuditList readAuditList(Parcel source) {
            return new PostCommentAuditList(source);
        }

        public PostCommentAuditList[] newAuditListArray(int size) {
            return new PostCommentAuditList[size];
        }
    };
}
