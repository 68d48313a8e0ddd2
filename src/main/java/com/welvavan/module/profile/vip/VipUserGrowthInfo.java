/*
 * Carries the avatar, nickname, total and growth entries from the growth request, and is
 * parcelable on top of BaseInfo's fields.
 */
package com.welvavan.module.profile.vip;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.profile.vip.VipGrowth;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class VipUserGrowthInfo extends BaseInfo {

    public String avatar;
    public String nickName;
    public int total;

    private List<VipGrowth> growthList;

    public List<VipGrowth> getGrowthList() {
        // growthList has no default value and can be null. In that case this returns a new empty
        // list, otherwise a copy, so callers never get null or the internal list.
        return growthList == null ? new ArrayList<VipGrowth>() : new ArrayList<>(growthList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is BaseInfo fields, avatar, nickName, total, growthList. The Parcel
        // constructor below must read in exactly this order, or every later field shifts.
        super.writeToParcel(dest, flags);
        dest.writeString(this.avatar);
        dest.writeString(this.nickName);
        dest.writeInt(this.total);
        dest.writeTypedList(this.growthList);
    }

    public VipUserGrowthInfo() {
    }

    protected VipUserGrowthInfo(Parcel in) {
        super(in);
        this.avatar = in.readString();
        this.nickName = in.readString();
        this.total = in.readInt();
        this.growthList = in.createTypedArrayList(VipGrowth.CREATOR);
    }

    public static final Parcelable.Creator<VipUserGrowthInfo> CREATOR = new Parcelable.Creator<VipUserGrowthInfo>() {
        @Override
        public VipUserGrowthInfo createFromParcel(Parcel source) {
            return new VipUserGrowthInfo(source);
        }

        @Override
        public VipUserGrowthInfo[] newArray(int size) {
            return new VipUserGrowthInfo[size];
        }
    };
}
