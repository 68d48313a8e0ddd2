package com.welvavan.data.profile.giftconversion;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

import java.util.ArrayList;
import java.util.List;

/**
 * A product that can be exchanged for credits. cashType tells how it is delivered (QQ, phone,
 * alipay, clothes, goods, memberships...); subProductList holds its choices (amounts, sizes), each
 * with its own price and stock.
 */
public class ProductInfoList implements Parcelable {
    public long productId;
    public String name;
    public String icon;
    public String originalImg;
    public long credits;
    public int cashType;
    public int limitCount;
    public String reserveTitle;
    public String reserveTitleColor;
    public List<SubProductInfo> subProductList = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<ProductInfoList> CREATOR = JsonParcels.creator(ProductInfoList.class);
}
