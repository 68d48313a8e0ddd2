/*
 * Describes one product with an id, name, icon, thumbnail, credit price, description, conversion
 * text, cash type, a list of exchange types and a list of clothing choices. Most fields are
 * private behind getters and setters, while clothes and limitCount are public. The Parcel
 * constructor reads the fields back in the order writeToParcel writes them, and the two nested
 * lists are rebuilt through the CREATOR of ExchangeType and ClothesChoice. The write order does
 * not follow field declaration order, since thumb and limitCount come after both lists.
 */
package com.welvavan.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProductItmInfo implements Parcelable {
    private int GUID;
    private String name;
    private String icon;
    private int credits;
    private String desc;
    private String convert;
    private int cashType;
    private List<ExchangeType> exchange;
    private String thumb;
    /**
     * Starts as an empty list for objects made with the no-argument constructor; the Parcel
     * constructor replaces it with whatever list was written.
     */
    public List<ClothesChoice> clothes = new ArrayList<>();
    public int limitCount;

    public ProductItmInfo() {

    }

    public int getGUID() {
        return GUID;
    }

    public void setGUID(int GUID) {
        this.GUID = GUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getConvert() {
        return convert;
    }

    public void setConvert(String convert) {
        this.convert = convert;
    }

    public int getCashType() {
        return cashType;
    }

    public void setCashType(int cashType) {
        this.cashType = cashType;
    }

    public List<ExchangeType> getExchange() {
        return exchange;
    }

    public void setExchange(List<ExchangeType> exchange) {
        this.exchange = exchange;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor depends on this exact sequence: GUID, name, icon, credits, desc,
        // convert, cashType, exchange, clothes, thumb, limitCount. Adding a field means adding it
        // at the same position on both sides.
        dest.writeInt(this.GUID);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeInt(this.credits);
        dest.writeString(this.desc);
        dest.writeString(this.convert);
        dest.writeInt(this.cashType);
        // writeTypedList accepts a null list and records it as absent, so a null exchange comes
        // back as null.
        dest.writeTypedList(this.exchange);
        dest.writeTypedList(this.clothes);
        dest.writeString(this.thumb);
        dest.writeInt(this.limitCount);
    }

    protected ProductItmInfo(Parcel in) {
        this.GUID = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.credits = in.readInt();
        this.desc = in.readString();
        this.convert = in.readString();
        this.cashType = in.readInt();
        // Each element is rebuilt by ExchangeType.CREATOR; a list written as null gives null here.
        this.exchange = in.createTypedArrayList(ExchangeType.CREATOR);
        // This assignment overrides the empty-list initializer, so after unparceling clothes is
        // null if a null list was written.
        this.clothes = in.createTypedArrayList(ClothesChoice.CREATOR);
        this.thumb = in.readString();
        this.limitCount = in.readInt();
    }

    public static final Creator<ProductItmInfo> CREATOR = new Creator<ProductItmInfo>() {
        @Override
        public ProductItmInfo createFromParcel(Parcel source) {
            return new ProductItmInfo(source);
        }

        @Override
        public ProductItmInfo[] newArray(int size) {
            return new ProductItmInfo[size];
        }
    };
}
