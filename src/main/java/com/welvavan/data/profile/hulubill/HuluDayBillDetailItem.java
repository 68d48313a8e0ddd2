/*
 * Describes one detail entry of a daily bill with a type code, id, action string, time string and
 * operation count, and parcels it. writeToParcel, readFromParcel and the Parcel constructor all
 * use the same five-field order.
 */
package com.welvavan.data.profile.hulubill;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 每日账单下的详细分栏目
 */
public class HuluDayBillDetailItem implements Parcelable {
    /**
     * 0：账单
     */
    public int type;
    public long id;
    public String actionType;

    public String time;

    public int operateCount;
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new instance reports true, because type defaults to 0 until it is set.
     */
    public boolean isBill(){
        return type == 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order requires the same change in readFromParcel and the constructor, or
        // ints and strings will be read from the wrong positions.
        dest.writeInt(this.type);
        dest.writeLong(this.id);
        dest.writeString(this.actionType);
        dest.writeString(this.time);
        dest.writeInt(this.operateCount);
    }

    /**
     * Fills this existing object instead of creating a new one.
     */
    public void readFromParcel(Parcel source) {
        this.type = source.readInt();
        this.id = source.readLong();
        this.actionType = source.readString();
        this.time = source.readString();
        this.operateCount = source.readInt();
    }

    public HuluDayBillDetailItem() {
    }

    protected HuluDayBillDetailItem(Parcel in) {
        this.type = in.readInt();
        this.id = in.readLong();
        this.actionType = in.readString();
        this.time = in.readString();
        this.operateCount = in.readInt();
    }

    public static final Creator<HuluDayBillDetailItem> CREATOR = new Creator<HuluDayBillDetailItem>() {
        @Override
        public HuluDayBillDetailItem createFromParcel(Parcel source) {
            return new HuluDayBillDetailItem(source);
        }

        @Override
        public HuluDayBillDetailItem[] newArray(int size) {
            return new HuluDayBillDetailItem[size];
        }
    };
}
