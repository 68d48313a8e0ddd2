/*
 * Holds an upload token credential and a flag saying whether it may be used, parcelled after the
 * BaseInfo fields.
 */
package com.welvavan.data.topic;

import android.os.Parcel;

import com.welvavan.module.BaseInfo;

public class QiniuUploadToken extends BaseInfo {
    public String upToken;// token凭证
    public int isUse; // 是否可用

    public QiniuUploadToken() {
    }

    /**
     * Only an isUse of exactly 1 counts as usable; 0 or any other value gives false.
     */
    public boolean canUse(){
        return isUse == 1;
    }

    protected QiniuUploadToken(Parcel in) {
        // The base fields must be read first because super.writeToParcel writes them before
        // upToken and isUse.
        super(in);
        upToken = in.readString();
        isUse = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(upToken);
        dest.writeInt(isUse);
    }

    public static final Creator<QiniuUploadToken> CREATOR = new Creator<QiniuUploadToken>() {
        @Override
        public QiniuUploadToken createFromParcel(Parcel in) {
            return new QiniuUploadToken(in);
        }

        @Override
        public QiniuUploadToken[] newArray(int size) {
            return new QiniuUploadToken[size];
        }
    };

}
