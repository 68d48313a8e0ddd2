/*
 * Holds an authorization login reply: an error code and message, plus an authorization code and
 * the user's nickname and avatar. The authorization activity builds it and serialises it to JSON,
 * and it also implements Parcelable with a fixed field order.
 */
package com.welvavan.ui.authorlogin;

import android.os.Parcel;
import android.os.Parcelable;

public class HlxAuthLoginResp implements Parcelable {
    public int errCode;
    public String code;
    public String nick;
    public String avatar;
    public String errMsg;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errCode);
        dest.writeString(this.code);
        dest.writeString(this.nick);
        dest.writeString(this.avatar);
        dest.writeString(this.errMsg);
    }

    /**
     * Refills an existing instance and must read in the same order writeToParcel writes, matching
     * the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.errCode = source.readInt();
        this.code = source.readString();
        this.nick = source.readString();
        this.avatar = source.readString();
        this.errMsg = source.readString();
    }

    /**
     * Used to build local error and cancel replies with only errCode and errMsg set.
     */
    public HlxAuthLoginResp() {
    }

    protected HlxAuthLoginResp(Parcel in) {
        this.errCode = in.readInt();
        this.code = in.readString();
        this.nick = in.readString();
        this.avatar = in.readString();
        this.errMsg = in.readString();
    }

    public static final Parcelable.Creator<HlxAuthLoginResp> CREATOR = new Parcelable.Creator<HlxAuthLoginResp>() {
        @Override
        public HlxAuthLoginResp createFromParcel(Parcel source) {
            return new HlxAuthLoginResp(source);
        }

        @Override
        public HlxAuthLoginResp[] newArray(int size) {
            return new HlxAuthLoginResp[size];
        }
    };
}
