/*
 * Carries a default bill made of a day-range summary and a one-day detail block on top of the
 * BaseInfo fields, and parcels all three. The outer writeToParcel writes the base part first, then
 * each nested object with writeParcelable; the Parcel constructor mirrors that order through
 * super(in) and readParcelable. BillDayInfo holds a day count, start and end values and a list of
 * HuluDayBillItem, and BillDayDetailInfo holds a date and a list of HuluDayBillDetailItem, each
 * list parcelled through that item type's CREATOR.
 */
package com.welvavan.data.profile.hulubill;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.List;

/**
 * 默认呼噜币账单
 */
public class HuluBillDefault extends BaseInfo {
    
    /**
     * Either nested field may be null; writeParcelable records the null and readParcelable returns
     * null for it.
     */
    public BillDayInfo creditsDayInfo;
    public BillDayDetailInfo creditsDetailInfo;

    public static class BillDayInfo implements Parcelable {

        public int day;
        public long startDate;
        public long endDate;
        public List<HuluDayBillItem> creditsDayLogInfos;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // These four writes must match both readFromParcel and the Parcel constructor field
            // for field.
            dest.writeInt(this.day);
            dest.writeLong(this.startDate);
            dest.writeLong(this.endDate);
            // writeTypedList writes the element count and then each item without its class name,
            // so the reader must supply HuluDayBillItem.CREATOR; a null list comes back as null.
            dest.writeTypedList(this.creditsDayLogInfos);
        }

        /**
         * Overwrites this instance in place, reading the same sequence as the Parcel constructor.
         */
        public void readFromParcel(Parcel source) {
            this.day = source.readInt();
            this.startDate = source.readLong();
            this.endDate = source.readLong();
            this.creditsDayLogInfos = source.createTypedArrayList(HuluDayBillItem.CREATOR);
        }

        public BillDayInfo() {
        }

        protected BillDayInfo(Parcel in) {
            this.day = in.readInt();
            this.startDate = in.readLong();
            this.endDate = in.readLong();
            this.creditsDayLogInfos = in.createTypedArrayList(HuluDayBillItem.CREATOR);
        }

        public static final Creator<BillDayInfo> CREATOR = new Creator<BillDayInfo>() {
            @Override
            public BillDayInfo createFromParcel(Parcel source) {
                return new BillDayInfo(source);
            }

            @Override
            public BillDayInfo[] newArray(int size) {
                return new BillDayInfo[size];
            }
        };
    }

    public static class BillDayDetailInfo implements Parcelable {

        public long currentDate;
        public List<HuluDayBillDetailItem> userCreditsInfos;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.currentDate);
            dest.writeTypedList(this.userCreditsInfos);
        }

        public void readFromParcel(Parcel source) {
            this.currentDate = source.readLong();
            this.userCreditsInfos = source.createTypedArrayList(HuluDayBillDetailItem.CREATOR);
        }

        public BillDayDetailInfo() {
        }

        protected BillDayDetailInfo(Parcel in) {
            this.currentDate = in.readLong();
            this.userCreditsInfos = in.createTypedArrayList(HuluDayBillDetailItem.CREATOR);
        }

        public static final Creator<BillDayDetailInfo> CREATOR = new Creator<BillDayDetailInfo>() {
            @Override
            public BillDayDetailInfo createFromParcel(Parcel source) {
                return new BillDayDetailInfo(source);
            }

            @Override
            public BillDayDetailInfo[] newArray(int size) {
                return new BillDayDetailInfo[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable also writes the nested class name, which is why the constructor passes a
        // class loader that can resolve it.
        dest.writeParcelable(this.creditsDayInfo, flags);
        dest.writeParcelable(this.creditsDetailInfo, flags);
    }

    /**
     * Only the two nested fields are copied onto this instance; the base fields read by the
     * temporary object are dropped, though they are still consumed from the parcel so the read
     * position stays aligned.
     */
    public void readFromParcel(Parcel source) {
        // The constructor reads past the base fields, which writeToParcel wrote first.
        HuluBillDefault read = new HuluBillDefault(source);
        this.creditsDayInfo = read.creditsDayInfo;
        this.creditsDetailInfo = read.creditsDetailInfo;
    }

    public HuluBillDefault() {
    }

    protected HuluBillDefault(Parcel in) {
        super(in);
        this.creditsDayInfo = in.readParcelable(BillDayInfo.class.getClassLoader());
        this.creditsDetailInfo = in.readParcelable(BillDayDetailInfo.class.getClassLoader());
    }

    public static final Creator<HuluBillDefault> CREATOR = new Creator<HuluBillDefault>() {
        @Override
        public HuluBillDefault createFromParcel(Parcel source) {
            return new HuluBillDefault(source);
        }

        @Override
        public HuluBillDefault[] newArray(int size) {
            return new HuluBillDefault[size];
        }
    };
}
