/*
 * Holds a day and a night URL string on top of BaseInfo's fields, and flattens both into an
 * Android Parcel so instances can be passed between components.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class HintVirus extends BaseInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, then dayurl before nighturl; the Parcel constructor reads in
        // exactly this order, so reordering either side corrupts both strings.
        super.writeToParcel(dest, flags);
        dest.writeString(this.dayurl);
        dest.writeString(this.nighturl);
    }

    public HintVirus() {
    }

    protected HintVirus(Parcel in) {
        super(in);
        this.dayurl = in.readString();
        this.nighturl = in.readString();
    }

    public static final Parcelable.Creator<HintVirus> CREATOR = new Parcelable.Creator<HintVirus>() {
        @Override
        public HintVirus createFromParcel(Parcel source) {
            return new HintVirus(source);
        }

        @Override
        public HintVirus[] newArray(int size) {
            return new HintVirus[size];
        }
    };

    public String dayurl;
    public String nighturl;
}
