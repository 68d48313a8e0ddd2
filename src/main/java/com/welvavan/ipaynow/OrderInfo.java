package com.welvavan.ipaynow;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * An order to pay, as a web game hands it over: what is bought, the amount in yuan, and the pay
 * channel chosen ("12" alipay, "13" wechat, "25" QQ wallet, "11" union pay).
 */
public class OrderInfo implements Parcelable {
    public String subject;
    public String amount;
    public String channel;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<OrderInfo> CREATOR = JsonParcels.creator(OrderInfo.class);
}
