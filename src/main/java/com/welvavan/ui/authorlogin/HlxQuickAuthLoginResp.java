/*
 * Holds a quick-login reply with an error code and message, an authorization code and a nickname.
 * The quick-login activity fills it and sends it as JSON, and its Parcelable support mirrors the
 * full reply class.
 */
package com.welvavan.ui.authorlogin;

import android.os.Parcel;
import android.os.Parcelable;

public class HlxQuickAuthLoginResp implements Parcelable {
    public int errCode;
    public String errMsg;
    public String code;
    public String nickName;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order puts errMsg second, unlike the full reply class; readFromParcel and the
        // Parcel constructor must keep this same order.
        dest.writeInt(this.errCode);
        dest.writeString(this.errMsg);
        dest.writeString(this.code);
        dest.writeString(this.nickName);
    }

    public void readFromParcel(Parcel source) {
        this.errCode = source.readInt();
        this.errMsg = source.readString();
        this.code = source.readString();
        this.nickName = source.readString();
    }

    /**
     * Used for the locally built error and cancel replies.
     */
    public HlxQuickAuthLoginResp() {
    }

    protected HlxQuickAuthLoginResp(Parcel in) {
        this.errCode = in.readInt();
        this.errMsg = in.readString();
        this.code = in.readString();
        this.nickName = in.readString();
    }

    public static final Parcelable.Creator<HlxQuickAuthLoginResp> CREATOR = new Parcelable.Creator<HlxQuickAuthLoginResp>() {
        @Override
        public HlxQuickAuthLoginResp createFromParcel(Parcel source) {
            return new HlxQuickAuthLoginResp(source);
        }

        @Override
        public HlxQuickAuthLoginResp[] newArray(int size) {
            return new HlxQuickAuthLoginResp[size];
        }
    };
}
