/*
 * Holds a feedback form draft (selected option, question text, attached pictures and contact
 * details) and flattens it into a Parcel so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order and with
 * the same types, or every field after a mismatch is read back wrong.
 */
package com.welvavan.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.picture.PictureUnit;

import java.util.List;

public class FeedbackDraft implements Parcelable {

    private int selectId;

    private String questionDetail;

    private List<PictureUnit> picture;

    private int contactType;

    private String contactDetail;

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    public String getQuestionDetail() {
        return questionDetail;
    }

    public void setQuestionDetail(String questionDetail) {
        this.questionDetail = questionDetail;
    }

    public List<PictureUnit> getPicture() {
        return picture;
    }

    public void setPicture(List<PictureUnit> picture) {
        this.picture = picture;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public String getContactDetail() {
        return contactDetail;
    }

    public void setContactDetail(String contactDetail) {
        this.contactDetail = contactDetail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.selectId);
        dest.writeString(this.questionDetail);
        // A null picture list is written as a -1 marker, which createTypedArrayList reads back as
        // null, so an unset list survives the round trip.
        dest.writeTypedList(this.picture);
        dest.writeInt(this.contactType);
        dest.writeString(this.contactDetail);
    }

    public FeedbackDraft() {
    }

    protected FeedbackDraft(Parcel in) {
        this.selectId = in.readInt();
        this.questionDetail = in.readString();
        // PictureUnit.CREATOR rebuilds each element; the list must be read at the position it was
        // written, between the question text and the contact type.
        this.picture = in.createTypedArrayList(PictureUnit.CREATOR);
        this.contactType = in.readInt();
        this.contactDetail = in.readString();
    }

    public static final Parcelable.Creator<FeedbackDraft> CREATOR = new Parcelable.Creator<FeedbackDraft>() {
        @Override
        public FeedbackDraft createFromParcel(Parcel source) {
            return new FeedbackDraft(source);
        }

        @Override
        public FeedbackDraft[] newArray(int size) {
            return new FeedbackDraft[size];
        }
    };
}
