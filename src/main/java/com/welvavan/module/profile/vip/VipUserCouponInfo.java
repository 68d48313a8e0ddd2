/*
 * Holds one page of VIP coupons parsed from a response, and can be written to and rebuilt from an
 * Android Parcel on top of BaseMoreInfo's own fields.
 */
package com.welvavan.module.profile.vip;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.profile.vip.VipCoupon;
import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

public class VipUserCouponInfo extends BaseMoreInfo {

    private List<VipCoupon> couponList = new ArrayList<>();

    public List<VipCoupon> getCouponList() {
        // Returns a copy, so callers can change the returned list without altering this object.
        return new ArrayList<>(couponList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields are written first. The Parcel constructor reads them in the same
        // order, so any change here must be mirrored there.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.couponList);
    }

    public VipUserCouponInfo() {
    }

    protected VipUserCouponInfo(Parcel in) {
        super(in);
        this.couponList = in.createTypedArrayList(VipCoupon.CREATOR);
    }

    public static final Parcelable.Creator<VipUserCouponInfo> CREATOR = new Parcelable.Creator<VipUserCouponInfo>() {
        @Override
        public VipUserCouponInfo createFromParcel(Parcel source) {
            return new VipUserCouponInfo(source);
        }

        @Override
        public VipUserCouponInfo[] newArray(int size) {
            return new VipUserCouponInfo[size];
        }
    };
}
