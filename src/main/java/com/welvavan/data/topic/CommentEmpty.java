/*
 * A Parcelable with no fields. Writing puts nothing into the Parcel and reading takes nothing out,
 * so an instance carries only its type across a Parcel.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentEmpty implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing on purpose. The Parcel constructor reads nothing too, and if only one side
     * changed, it would consume or leave bytes that belong to whatever follows in the same Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public CommentEmpty() {
    }

    protected CommentEmpty(Parcel in) {
    }

    public static final Parcelable.Creator<CommentEmpty> CREATOR = new Parcelable
            .Creator<CommentEmpty>() {

        @Override
        public CommentEmpty createFromParcel(Parcel source) {
            // Delegates to readCommentEmpty, which ignores the Parcel.
            return readCommentEmpty(source);
        }

        @Override
        public CommentEmpty[] newArray(int size) {
            return newCommentEmptyArray(size);
        }

        public CommentEmpty readCommentEmpty(Parcel source) {
            return new CommentEmpty(source);
        }

        public CommentEmpty[] newCommentEmptyArray(int size) {
            return new CommentEmpty[size];
        }
    };
}
