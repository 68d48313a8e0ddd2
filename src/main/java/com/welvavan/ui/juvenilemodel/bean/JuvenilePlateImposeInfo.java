/*
 * Data holder carrying a list of Long values in teenagerConfigList. UsageDurationManager stores it
 * with setImposeInfo and returns it from getImposeInfo, and CREATOR rebuilds it through the
 * protected Parcel constructor.
 */
package com.welvavan.ui.juvenilemodel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.List;

public class JuvenilePlateImposeInfo extends BaseInfo {

    public List<Long> teenagerConfigList;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected JuvenilePlateImposeInfo(Parcel in) {
    }

    /**
     * newArray returns an array of the requested size in which every slot is null.
     */
    public static final Parcelable.Creator<JuvenilePlateImposeInfo> CREATOR = new Parcelable.Creator<JuvenilePlateImposeInfo>() {
        @Override
        public JuvenilePlateImposeInfo createFromParcel(Parcel source) {
            return new JuvenilePlateImposeInfo(source);
        }

        @Override
        public JuvenilePlateImposeInfo[] newArray(int size) {
            return new JuvenilePlateImposeInfo[size];
        }
    };
}
