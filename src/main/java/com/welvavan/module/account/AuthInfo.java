/*
 * Parcelable holder for a temporary key and a numeric uuid, written to and rebuilt from an Android
 * Parcel after the fields that BaseInfo handles.
 */
package com.welvavan.module.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class AuthInfo extends BaseInfo {

    public String tmp_key;
    public long uuid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseInfo's fields go first and the Parcel constructor reads super(in) first, so both
        // sides stay in step; reordering either side would shift every later value.
        super.writeToParcel(dest, flags);
        dest.writeString(this.tmp_key);
        dest.writeLong(this.uuid);
    }

    public AuthInfo() {
    }

    /**
     * Reads tmp_key and then uuid in the same order writeToParcel wrote them; CREATOR below is
     * what calls this.
     */
    protected AuthInfo(Parcel in) {
        super(in);
        this.tmp_key = in.readString();
        this.uuid = in.readLong();
    }

    public static final Parcelable.Creator<AuthInfo> CREATOR = new Parcelable.Creator<AuthInfo>() {

        @Override
        public AuthInfo createFromParcel(Parcel source) {
            return new AuthInfo(source);
        }

        @Override
        public AuthInfo[] newArray(int size) {
            return new AuthInfo[size];
        }
    };
}
