/*
 * Holds one row of a weekly sign-in ranking, made up of a weekly total, a sequence value and the
 * user, and serialises it to an Android Parcel. The two longs go first and the UserBaseInfo goes
 * last. The protected constructor must read them in that same order.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.UserBaseInfo;

public class SignInRanking implements Parcelable {
    public long weektotal;
    public UserBaseInfo user;
    public long seq;

    public SignInRanking()
    {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order differs from the declaration order: seq is written right after weektotal and
        // before user.
        dest.writeLong(weektotal);
        dest.writeLong(this.seq);
        dest.writeParcelable(user, flags);
    }

    protected SignInRanking(Parcel in) {
        this.weektotal = in.readLong();
        this.seq = in.readLong();
        // Read last to match writeToParcel; the user's class loader lets readParcelable rebuild
        // it.
        this.user = in.readParcelable(UserBaseInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<SignInRanking> CREATOR = new Parcelable.Creator<SignInRanking>()
    {
        public SignInRanking createSignInRankingFromParcel(Parcel in)
        {
            return new SignInRanking(in);
        }

        public SignInRanking[] createSignInRankingArray(int size)
        {
            return new SignInRanking[size];
        }

        @Override
        public SignInRanking createFromParcel(Parcel source) {
            return createSignInRankingFromParcel(source);
        }

        @Override
        public SignInRanking[] newArray(int size) {
            return createSignInRankingArray(size);
        }
    };
}
