/*
 * Wraps a list of HuluDayBillItem day summaries on top of BaseInfo and parcels it, writing the
 * base fields first and the typed list after, with the constructor reading them in the same order.
 */
package com.welvavan.data.profile.hulubill;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.List;

/**
 * 特定时间内的每日账单
 */
public class HuluDayBill extends BaseInfo {

    public List<HuluDayBillItem> credits;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.credits);
    }

    public void readFromParcel(Parcel source) {
        // Reads through a temporary instance so the base fields are consumed first; only the list
        // is kept on this object.
        this.credits = new HuluDayBill(source).credits;
    }

    public HuluDayBill() {
    }

    protected HuluDayBill(Parcel in) {
        super(in);
        this.credits = in.createTypedArrayList(HuluDayBillItem.CREATOR);
    }

    public static final Creator<HuluDayBill> CREATOR = new Creator<HuluDayBill>() {
        @Override
        public HuluDayBill createFromParcel(Parcel source) {
            return new HuluDayBill(source);
        }

        @Override
        public HuluDayBill[] newArray(int size) {
            return new HuluDayBill[size];
        }
    };
}
