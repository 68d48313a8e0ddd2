/*
 * Holds a list of ring entries on top of BaseMoreInfo state and moves it through a Parcel.
 * writeToParcel writes the inherited state and then the list, and the protected Parcel constructor
 * reads them back in that order through CREATOR.
 */
package com.welvavan.module.area.ring;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

public class BellsInfo extends BaseMoreInfo {
    public List<RingInfo> ringlist = new ArrayList<RingInfo>();

    public BellsInfo() {
    }

    protected BellsInfo(Parcel in) {
        super(in);
        // createTypedArrayList builds a new list from the Parcel, replacing the one created at
        // declaration.
        this.ringlist = in.createTypedArrayList(RingInfo.CREATOR);
    }

    /**
     * Lists only the ring entries, not the inherited state.
     */
    @Override
    public String toString() {
        return "BellsInfo{" +
                "ringlist=" + ringlist +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(ringlist);
    }

    public static final Parcelable.Creator<BellsInfo> CREATOR = new Parcelable.Creator<BellsInfo>() {

        public BellsInfo readInfo(Parcel in) {
            return new BellsInfo(in);
        }

        public BellsInfo[] newInfoArray(int size) {
            return new BellsInfo[size];
        }

        @Override
        public BellsInfo createFromParcel(Parcel in) {
            return readInfo(in);
        }

        @Override
        public BellsInfo[] newArray(int size) {
            return newInfoArray(size);
        }
    };
}
