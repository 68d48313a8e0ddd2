/*
 * Holds one day's summary row: a type code, a date string, a total operation count and an int
 * credits value after that day, parcelled in that field order by writeToParcel, readFromParcel and
 * the constructor.
 */
package com.welvavan.data.profile.hulubill;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账单每日简要列表
 */
public class HuluDayBillItem implements Parcelable {
    public int type;
    public String date;
    public int totalOperateCount;
    public int creditsAfter;

    /**
     * Type 0 marks a bill, and since 0 is the field's default, an unset item counts as one.
     */
    public boolean isBill(){
        return type == 0;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // HuluBillDefault.BillDayInfo and HuluDayBill read lists of this class through CREATOR, so
        // this layout is part of their format too.
        dest.writeInt(this.type);
        dest.writeString(this.date);
        dest.writeInt(this.totalOperateCount);
        dest.writeInt(this.creditsAfter);
    }

    public void readFromParcel(Parcel source) {
        this.type = source.readInt();
        this.date = source.readString();
        this.totalOperateCount = source.readInt();
        this.creditsAfter = source.readInt();
    }

    public HuluDayBillItem() {
    }

    protected HuluDayBillItem(Parcel in) {
        this.type = in.readInt();
        this.date = in.readString();
        this.totalOperateCount = in.readInt();
        this.creditsAfter = in.readInt();
    }

    public static final Creator<HuluDayBillItem> CREATOR = new Creator<HuluDayBillItem>() {
        @Override
        public HuluDayBillItem createFromParcel(Parcel source) {
            return new HuluDayBillItem(source);
        }

        @Override
        public HuluDayBillItem[] newArray(int size) {
            return new HuluDayBillItem[size];
        }
    };
}
