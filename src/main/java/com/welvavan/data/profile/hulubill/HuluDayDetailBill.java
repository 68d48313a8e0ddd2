/*
 * Carries one page of a day's detail entries plus a totals entry and a date on top of BaseInfo,
 * and parcels them. writeToParcel emits the base fields, the list, the two page numbers, the
 * totals entry and the date, and the constructor reads them back in that exact order.
 */
package com.welvavan.data.profile.hulubill;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.List;

/**
 * 每日详细账单
 */
public class HuluDayDetailBill extends BaseInfo {

    public List<HuluDayBillDetailItem> userCreditsList;

    /**
     * currentPage and totalPage are stored as given; nothing here checks that one does not exceed
     * the other.
     */
    public int currentPage;

    public int totalPage;

    public HuluDayBillDetailItem totalUserCreditsInfo;

    public long currentDate;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.userCreditsList);
        dest.writeInt(this.currentPage);
        dest.writeInt(this.totalPage);
        // Written with its class name, unlike the list items, so the reader passes
        // HuluDayBillDetailItem's class loader.
        dest.writeParcelable(this.totalUserCreditsInfo, flags);
        dest.writeLong(this.currentDate);
    }

    public HuluDayDetailBill() {
    }

    protected HuluDayDetailBill(Parcel in) {
        super(in);
        this.userCreditsList = in.createTypedArrayList(HuluDayBillDetailItem.CREATOR);
        this.currentPage = in.readInt();
        this.totalPage = in.readInt();
        this.totalUserCreditsInfo = in.readParcelable(HuluDayBillDetailItem.class.getClassLoader());
        this.currentDate = in.readLong();
    }

    public static final Creator<HuluDayDetailBill> CREATOR = new Creator<HuluDayDetailBill>() {
        @Override
        public HuluDayDetailBill createFromParcel(Parcel source) {
            return new HuluDayDetailBill(source);
        }

        @Override
        public HuluDayDetailBill[] newArray(int size) {
            return new HuluDayDetailBill[size];
        }
    };
}
