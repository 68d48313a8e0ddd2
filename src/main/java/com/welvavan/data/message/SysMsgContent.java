package com.welvavan.data.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

import java.io.Serializable;

/**
 * Body of a system message: title, text, an optional image, and the link it opens.
 */
public class SysMsgContent implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String text;
    public String img;
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<SysMsgContent> CREATOR = JsonParcels.creator(SysMsgContent.class);
}
