package com.welvavan.data.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

import java.util.ArrayList;
import java.util.List;

/**
 * A theme of the theme center: title, preview images, package url and size, price (model 0 is
 * free, otherwise it costs price credits) and whether the user wears it (isuse 1).
 */
public class ThemeStyle implements Parcelable {
    public int id;
    public String title;
    public List<String> imgList = new ArrayList<>();
    public String downUrl;
    public long size;
    public int model;
    public int price;
    public int isuse;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<ThemeStyle> CREATOR = JsonParcels.creator(ThemeStyle.class);
}
