package com.welvavan.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * An amount a product can be exchanged at: its face value (type, in yuan), the credits it costs
 * (total) and how many are left.
 */
public class ExchangeType implements Parcelable {
    public String type;
    public Long total;
    public int limitCount;

    public String getType() {
        return type;
    }

    public Long getTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<ExchangeType> CREATOR = JsonParcels.creator(ExchangeType.class);
}
