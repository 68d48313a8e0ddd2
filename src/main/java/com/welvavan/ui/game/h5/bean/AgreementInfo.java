/*
 * Holds an appCode and a decryptCode string and carries them across Android Parcels. The Parcel
 * constructor reads the two strings in the same order that writeToParcel writes them. Equality and
 * hash code are both built from the two fields, so equal instances hash alike.
 */
package com.welvavan.ui.game.h5.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.image.core.common.util.HashCodeUtil;
import com.welvavan.module.BaseInfo;

public class AgreementInfo extends BaseInfo {

    /**
     * Android's unparceling hook: createFromParcel delegates to the protected constructor, and
     * newArray returns an array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<AgreementInfo> CREATOR = new Parcelable.Creator<AgreementInfo>() {
        @Override
        public AgreementInfo createFromParcel(Parcel in) {
            return new AgreementInfo(in);
        }

        @Override
        public AgreementInfo[] newArray(int size) {
            return new AgreementInfo[size];
        }
    };

    public String appCode;
    public String decryptCode;

    /**
     * Read order must mirror writeToParcel, appCode first and then decryptCode; swapping only one
     * side would swap the two values after transport.
     */
    protected AgreementInfo(Parcel in) {
        appCode = in.readString();
        decryptCode = in.readString();
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getDecryptCode() {
        return decryptCode;
    }

    public void setDecryptCode(String decryptCode) {
        this.decryptCode = decryptCode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(appCode);
        parcel.writeString(decryptCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AgreementInfo that = (AgreementInfo) o;
        // Compares field contents, so two separately built instances holding the same strings are
        // equal.
        return appCode.equals(that.appCode) && decryptCode.equals(that.decryptCode);
    }

    @Override
    public int hashCode() {
        return HashCodeUtil.hashCode(appCode, decryptCode);
    }
}
