/*
 * Wraps a user credits record and a list of products on top of the BaseInfo fields for passing
 * through a Parcel. writeToParcel writes base fields, then user, then products; the Parcel
 * constructor reads them in the same order, and each product is rebuilt through
 * ProductItmInfo.CREATOR.
 */
package com.welvavan.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;
import com.welvavan.data.profile.giftconversion.UserCredits;

import java.util.List;

public class ProductListInfo extends BaseInfo implements Parcelable {

    private UserCredits user;

    private List<ProductItmInfo> products;

    /**
     * Sets the status field inherited from BaseInfo; this class declares no status field of its
     * own.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public List<ProductItmInfo> getProducts() {
        return products;
    }

    public void setProducts(List<ProductItmInfo> products) {
        this.products = products;
    }

    public UserCredits getUser() {
        return user;
    }

    public void setUser(UserCredits user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must come first to match super(in) in the Parcel constructor, followed by
        // user and then products.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeTypedList(this.products);
    }

    public ProductListInfo() {
    }

    protected ProductListInfo(Parcel in) {
        super(in);
        this.user = in.readParcelable(UserCredits.class.getClassLoader());
        // A products list written as null is read back as null, not as an empty list.
        this.products = in.createTypedArrayList(ProductItmInfo.CREATOR);
    }

    public static final Creator<ProductListInfo> CREATOR = new Creator<ProductListInfo>() {
        @Override
        public ProductListInfo createFromParcel(Parcel source) {
            return new ProductListInfo(source);
        }

        @Override
        public ProductListInfo[] newArray(int size) {
            return new ProductListInfo[size];
        }
    };
}
