package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * An image of rich text: url, size and, for an animated one, the gif url.
 */
public class ImageInfo implements Parcelable {
    public String url;
    public int width;
    public int height;
    public String gifUrl;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<ImageInfo> CREATOR = JsonParcels.creator(ImageInfo.class);
}
