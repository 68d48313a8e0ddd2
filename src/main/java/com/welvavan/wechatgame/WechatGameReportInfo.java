/*
 * Builds the payload for reporting mini game clicks: a list of WechatGameReportEntry items, each
 * with an app id, a timestamp in seconds and two position numbers. newInstance builds a one-item
 * report from a tapped WechatGameEntry, and both classes can travel as Parcelables.
 */
package com.welvavan.wechatgame;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class WechatGameReportInfo implements Parcelable {
    /**
     * Starts out as an empty list so that newInstance can add to it straight away.
     */
    public List<WechatGameReportEntry> appList = new ArrayList<>();

    public static class WechatGameReportEntry implements Parcelable {
        public String appID;

        /**
         * Unix time in seconds
         */
        public long operateTime;

        /**
         * posCard is the card's position and posInCard is the item's position inside it.
         * newInstance always sets posCard to 0.
         */
        public int posCard;
        public int posInCard;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The wire order is appID, operateTime, posCard, posInCard, and both readers below
            // follow it.
            dest.writeString(this.appID);
            dest.writeLong(this.operateTime);
            dest.writeInt(this.posCard);
            dest.writeInt(this.posInCard);
        }

        public void readFromParcel(Parcel source) {
            this.appID = source.readString();
            this.operateTime = source.readLong();
            this.posCard = source.readInt();
            this.posInCard = source.readInt();
        }

        public WechatGameReportEntry() {
        }

        protected WechatGameReportEntry(Parcel in) {
            this.appID = in.readString();
            this.operateTime = in.readLong();
            this.posCard = in.readInt();
            this.posInCard = in.readInt();
        }

        public static final Creator<WechatGameReportEntry> CREATOR = new Creator<WechatGameReportEntry>() {
            @Override
            public WechatGameReportEntry createFromParcel(Parcel source) {
                return new WechatGameReportEntry(source);
            }

            @Override
            public WechatGameReportEntry[] newArray(int size) {
                return new WechatGameReportEntry[size];
            }
        };
    }

    public WechatGameReportInfo() {
    }

    protected WechatGameReportInfo(Parcel in) {
        // Only appList is in the parcel, matching writeToParcel.
        this.appList = in.createTypedArrayList(WechatGameReportEntry.CREATOR);
    }

    public static final Creator<WechatGameReportInfo> CREATOR = new Creator<WechatGameReportInfo>() {
        @Override
        public WechatGameReportInfo createFromParcel(Parcel source) {
            return new WechatGameReportInfo(source);
        }

        @Override
        public WechatGameReportInfo[] newArray(int size) {
            return new WechatGameReportInfo[size];
        }
    };

    /**
     * posInList is expected to be 1-based, as the adapter passes position + 1. The timestamp is
     * whole seconds, so 12345678 ms becomes 12345 s after integer division.
     */
    public static WechatGameReportInfo newInstance(@NonNull WechatGameEntry entry, int posInList) {
        WechatGameReportInfo reportInfo = new WechatGameReportInfo();
        WechatGameReportEntry reportEntry = new WechatGameReportEntry();
        reportEntry.appID = entry.appID;
        reportEntry.posCard = 0;
        reportEntry.posInCard = posInList;
        reportEntry.operateTime = System.currentTimeMillis() / 1000;
        reportInfo.appList.add(reportEntry);
        return reportInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.appList);
    }

    public void readFromParcel(Parcel source) {
        this.appList = source.createTypedArrayList(WechatGameReportEntry.CREATOR);
    }
}
