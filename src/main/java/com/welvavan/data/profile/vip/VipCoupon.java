package com.welvavan.data.profile.vip;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * A coupon of a VIP user: name, what it is worth and for what, when it expires and its state
 * (0 usable, 1 used, 2 expired).
 */
public class VipCoupon implements Parcelable {
    public long id;
    public String title;
    public String amount;
    public String desc;
    public long expireTime;
    public int status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<VipCoupon> CREATOR = JsonParcels.creator(VipCoupon.class);
}
