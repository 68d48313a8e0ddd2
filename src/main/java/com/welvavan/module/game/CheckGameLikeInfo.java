/*
 * Carries a favorite-check result and exposes it as one boolean; the parceled form is the BaseInfo
 * fields followed by the favorite flag as a single int.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class CheckGameLikeInfo extends BaseInfo {
    int appfavorte;

    /**
     * True only when isSucc() holds and the flag is exactly 1; any other value, such as 0 or 2,
     * reads as not favorite.
     */
    public boolean isFavorite() {
        return (isSucc() && appfavorte == 1);
    }

    public CheckGameLikeInfo() {
    }

    protected CheckGameLikeInfo(Parcel in) {
        super(in);
        this.appfavorte = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.appfavorte);
    }

    public static final Parcelable.Creator<CheckGameLikeInfo> CREATOR = new Parcelable.Creator<CheckGameLikeInfo>() {
        public CheckGameLikeInfo createFromParcel(Parcel source) {
            return new CheckGameLikeInfo(source);
        }

        public CheckGameLikeInfo[] newArray(int size) {
            return new CheckGameLikeInfo[size];
        }
    };
}
