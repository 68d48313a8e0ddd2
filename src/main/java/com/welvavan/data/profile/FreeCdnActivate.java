/*
 * Holds one string, freeSign, beside the BaseInfo fields and parcels it after them.
 */
package com.welvavan.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class FreeCdnActivate extends BaseInfo {

	public static final Parcelable.Creator<FreeCdnActivate> CREATOR =
			new Parcelable.Creator<FreeCdnActivate>() {

				@Override
				public FreeCdnActivate createFromParcel(Parcel source) {
					return new FreeCdnActivate(source);
				}

				@Override
				public FreeCdnActivate[] newArray(int size) {
					return new FreeCdnActivate[size];
				}
	};

	public String freeSign;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	dest.writeString(this.freeSign);
    }

    /**
     * Reads only freeSign and touches no BaseInfo field. The Parcel's position must therefore
     * already sit at that string, not at the start of a stream that writeToParcel produced.
     */
    public void readFromParcel(Parcel source) {
        this.freeSign = source.readString();
    }

    public FreeCdnActivate() {
    }

    /**
     * Base fields come first and freeSign second, the order writeToParcel uses, so the two stay in
     * step.
     */
    protected FreeCdnActivate(Parcel in) {
    	super(in);
    	this.freeSign = in.readString();
    }
}
