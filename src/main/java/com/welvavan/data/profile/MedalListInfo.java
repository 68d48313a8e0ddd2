/*
 * Groups a user credits record with a list of medal items and sends both through a Parcel after
 * the BaseInfo fields. writeToParcel and the Parcel constructor mirror each other: base fields
 * first, then user, then the medal list, and CREATOR ties the constructor to Android's
 * unparceling.
 */
package com.welvavan.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;
import com.welvavan.data.profile.giftconversion.UserCredits;

import java.util.List;

/**
 * 徽章列表信息信息
 */

public class MedalListInfo extends BaseInfo {

    private UserCredits user;
    private List<MedalItemInfo> medal;


    public UserCredits getUser() {
        return user;
    }

    public void setUser(UserCredits user) {
        this.user = user;
    }

    public List<MedalItemInfo> getMedal() {
        return medal;
    }

    public void setMedal(List<MedalItemInfo> medal) {
        this.medal = medal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first because the Parcel constructor calls super(in) before reading
        // anything else; changing this order would shift every later read.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeTypedList(this.medal);
    }

    public MedalListInfo() {

    }

    protected MedalListInfo(Parcel in) {
        super(in);
        // The UserCredits class loader lets the Parcel find the concrete class named in the
        // stream; a null user written by writeParcelable comes back as null.
        this.user = in.readParcelable(UserCredits.class.getClassLoader());
        // A null medal list written by writeTypedList comes back as null, not as an empty list, so
        // readers of getMedal must handle both.
        this.medal = in.createTypedArrayList(MedalItemInfo.CREATOR);
    }

    public static final Parcelable.Creator<MedalListInfo> CREATOR = new Parcelable.Creator<MedalListInfo>() {
        @Override
        public MedalListInfo createFromParcel(Parcel source) {
            return new MedalListInfo(source);
        }

        @Override
        public MedalListInfo[] newArray(int size) {
            return new MedalListInfo[size];
        }
    };
}
