/*
 * Carries one URL string across an Android Parcel: writeToParcel writes url, and CREATOR rebuilds
 * the object through the Parcel constructor, which reads it back.
 */
package com.welvavan.data.game.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class IdentityPolicyInfo extends BaseInfo {

    public String url; //认证申明链接
    
    /**
     * Reads only url and never calls the BaseInfo Parcel constructor, so the write side must stay
     * a single string for the two to line up.
     */
    protected IdentityPolicyInfo(Parcel in) {
        url = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Parcelable.Creator<IdentityPolicyInfo> CREATOR = new Parcelable.Creator<IdentityPolicyInfo>(){

        @Override
        public IdentityPolicyInfo createFromParcel(Parcel in) {
            return new IdentityPolicyInfo(in);
        }

        @Override
        public IdentityPolicyInfo[] newArray(int size) {
            return new IdentityPolicyInfo[size];
        }
    };
}
