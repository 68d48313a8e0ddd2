/*
 * Bundles a weekly sign-in ranking list with one highlighted entry, on top of the data
 * BaseMoreInfo keeps, and passes it through an Android Parcel. BaseMoreInfo's data is written and
 * read first, then the single SignInRanking, then the typed list. writeToParcel and the protected
 * constructor both follow that order.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.List;

public class SignInRankingInfo extends BaseMoreInfo {
    public SignInRanking userDaren; // 签到达人
    public List<SignInRanking> sign; // 周签到排行

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.userDaren, flags);
        dest.writeTypedList(this.sign);
    }

    /**
     * Leaves userDaren and sign null until they are set.
     */
    public SignInRankingInfo()
    {

    }

    protected SignInRankingInfo(Parcel in) {
        super(in);
        this.userDaren = in.readParcelable(SignInRanking.class.getClassLoader());
        // Builds a fresh list through SignInRanking.CREATOR, so sign does not need to be allocated
        // beforehand.
        this.sign = in.createTypedArrayList(SignInRanking.CREATOR);
    }

    public static final Parcelable.Creator<SignInRankingInfo> CREATOR = new Parcelable.Creator<SignInRankingInfo>()
    {
        public SignInRankingInfo createSignInRankingInfoFromParcel(Parcel in)
        {
            return new SignInRankingInfo(in);
        }

        public SignInRankingInfo[] createSignInRankingInfoArray(int size)
        {
            return new SignInRankingInfo[size];
        }

        @Override
        public SignInRankingInfo createFromParcel(Parcel source) {
            return createSignInRankingInfoFromParcel(source);
        }

        @Override
        public SignInRankingInfo[] newArray(int size) {
            return createSignInRankingInfoArray(size);
        }
    };
}
