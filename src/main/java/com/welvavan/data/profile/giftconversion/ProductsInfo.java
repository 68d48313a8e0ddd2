package com.welvavan.data.profile.giftconversion;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

import java.util.ArrayList;
import java.util.List;

/**
 * One banner (tab) of the exchange center with its page of products, laid out by structType,
 * the paging state and the user's credits.
 */
public class ProductsInfo implements Parcelable {
    public int bannerId;
    public String bannerName;
    public int structType;
    public int start;
    public int more;
    public UserCredits user;
    public List<AllProductInfoList> allProductInfoList = new ArrayList<>();
    public List<ProductGameInfoList> productGameInfoList = new ArrayList<>();
    public List<ProductInfoList> productInfoList = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<ProductsInfo> CREATOR = JsonParcels.creator(ProductsInfo.class);
}
