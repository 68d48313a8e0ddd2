/*
 * Parcels a user's verification state, made of three int flags and two strings, in a fixed order
 * shared by the writer and the Parcel constructor.
 */
package com.welvavan.data.game.identity;

import android.os.Parcel;

import com.welvavan.module.BaseInfo;

/** 用户认证状态
 * 名字	type	                        描述
 * isIdentify	int                    是否认证
 * isAdult	    int                    是否成年
 * userRealName	String                 用户真实姓名
 * idCard	    String                 身份证号
 */
public class IdentityInfo extends BaseInfo {

    public int isIdentify;
    public int isAdult;
    /**
     * isBind is absent from the class comment's table but is parcelled between isAdult and
     * userRealName.
     */
    public int isBind;
    public String userRealName;
    public String idCard;

    public IdentityInfo() {
    }

    /**
     * Reads only this class's fields. BaseInfo state is neither read here nor written in
     * writeToParcel, so the two sides stay aligned.
     */
    protected IdentityInfo(Parcel in) {
        this.isIdentify = in.readInt();
        this.isAdult = in.readInt();
        this.isBind = in.readInt();
        this.userRealName = in.readString();
        this.idCard = in.readString();
    }

    public static final Creator<IdentityInfo> CREATOR = new Creator<IdentityInfo>() {
        @Override
        public IdentityInfo createFromParcel(Parcel in) {
            return new IdentityInfo(in);
        }

        @Override
        public IdentityInfo[] newArray(int size) {
            return new IdentityInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isIdentify);
        dest.writeInt(this.isAdult);
        dest.writeInt(this.isBind);
        dest.writeString(this.userRealName);
        dest.writeString(this.idCard);
    }
}
