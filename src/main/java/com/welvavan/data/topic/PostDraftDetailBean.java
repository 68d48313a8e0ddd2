/*
 * Wraps one PostDraftDetailInfo in a BaseInfo subclass and sends it through a Parcel as a nested
 * Parcelable. Its Parcel constructor and writeToParcel both handle only the draft field, so the
 * parcelled layout is the draft alone.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class PostDraftDetailBean extends BaseInfo {
    public PostDraftDetailInfo draft;

    protected PostDraftDetailBean(Parcel in) {
        // The class loader of PostDraftDetailInfo is passed so readParcelable can resolve the
        // class name that writeParcelable stored. A null draft reads back as null.
        draft = in.readParcelable(PostDraftDetailInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<PostDraftDetailBean> CREATOR = new Parcelable.Creator<PostDraftDetailBean>() {

        @Override
        public PostDraftDetailBean createFromParcel(Parcel in) {
            return readDraftDetailBean(in);
        }

        @Override
        public PostDraftDetailBean[] newArray(int size) {
            return newDraftDetailBeanArray(size);
        }

        public PostDraftDetailBean readDraftDetailBean(Parcel in) {
            return new PostDraftDetailBean(in);
        }

        public PostDraftDetailBean[] newDraftDetailBeanArray(int size) {
            return new PostDraftDetailBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the draft's class name before its fields, which readParcelable on
        // the other side uses to find the CREATOR.
        dest.writeParcelable(draft, flags);
    }
}
