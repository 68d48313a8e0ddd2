/*
 * Holds the account profile returned by the profile request (id, phone, avatar, nickname,
 * real-name flag, level and growth) and writes it to a Parcel after BaseInfo's fields.
 */
package com.welvavan.module.profile.vip;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class VipUserInfo extends BaseInfo {

    public long id;
    public String phone;
    public String avatar;
    public String nickName;
    public boolean hasRealName;
    public int level;
    public int growth;

    /**
     * Treats any non-empty phone string as bound. phone must be non-null when this is called,
     * because isEmpty() is called on it directly.
     */
    public boolean hasBindPhone() {
        return !phone.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.phone);
        dest.writeString(this.avatar);
        dest.writeString(this.nickName);
        // The flag is stored as one byte, 1 or 0, and the constructor reads any non-zero byte as
        // true. It must stay at this position in the order to match the constructor.
        dest.writeByte(this.hasRealName ? (byte) 1 : (byte) 0);
        dest.writeInt(this.level);
        dest.writeInt(this.growth);
    }

    public VipUserInfo() {
    }

    protected VipUserInfo(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.phone = in.readString();
        this.avatar = in.readString();
        this.nickName = in.readString();
        this.hasRealName = in.readByte() != 0;
        this.level = in.readInt();
        this.growth = in.readInt();
    }

    public static final Parcelable.Creator<VipUserInfo> CREATOR = new Parcelable.Creator<VipUserInfo>() {
        @Override
        public VipUserInfo createFromParcel(Parcel source) {
            return new VipUserInfo(source);
        }

        @Override
        public VipUserInfo[] newArray(int size) {
            return new VipUserInfo[size];
        }
    };
}
