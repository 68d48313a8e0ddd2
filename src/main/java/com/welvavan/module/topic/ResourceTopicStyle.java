/*
 * Holds four colour strings for a topic's look (primary, secondary, background and divider) and
 * copies them to and from an Android Parcel.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

public class ResourceTopicStyle implements Parcelable {
    public String primaryColor; // 主色
    public String secondaryColor; // 辅色
    public String backgroundColor; // 背景色
    public String splitColor; // 分割线颜色

    /**
     * Leaves every colour null until a caller sets it.
     */
    public ResourceTopicStyle() {

    }

    /**
     * Reads the four strings in the order writeToParcel writes them; swapping either side would
     * mix up the colours.
     */
    protected ResourceTopicStyle(Parcel in) {
        this.primaryColor = in.readString();
        this.secondaryColor = in.readString();
        this.backgroundColor = in.readString();
        this.splitColor = in.readString();
    }

    public static final Creator<ResourceTopicStyle> CREATOR = new Creator<ResourceTopicStyle>() {
        @Override
        public ResourceTopicStyle createFromParcel(Parcel source) {
            return new ResourceTopicStyle(source);
        }

        @Override
        public ResourceTopicStyle[] newArray(int size) {
            return new ResourceTopicStyle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here, since Parcel.writeString records them and readString
        // returns null for them.
        dest.writeString(this.primaryColor);
        dest.writeString(this.secondaryColor);
        dest.writeString(this.backgroundColor);
        dest.writeString(this.splitColor);
    }
}
