/*
 * Flat Parcelable for one recommended app: an int wall id, a long app id and six strings,
 * including a color and an app size kept as text. The public fields are written and read in
 * declaration order, and CREATOR rebuilds instances and arrays.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推荐信息
 */
public class ResourceToolRecommend implements Parcelable {

  public int wall_id;
  public long app_id;
  public String short_desc;
  public String app_logo;
  public String app_title;
  /**
   * Stored as a plain string; nothing here parses it into a color value.
   */
  public String color;
  public String cover_image;
  public String appSize;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Reads are positional, so changing any field's type or position here needs the same change in
    // the Parcel constructor.
    dest.writeInt(this.wall_id);
    dest.writeLong(this.app_id);
    dest.writeString(this.short_desc);
    dest.writeString(this.app_logo);
    dest.writeString(this.app_title);
    dest.writeString(this.color);
    dest.writeString(this.cover_image);
    dest.writeString(this.appSize);
  }

  public ResourceToolRecommend() {
  }

  protected ResourceToolRecommend(Parcel in) {
    this.wall_id = in.readInt();
    this.app_id = in.readLong();
    this.short_desc = in.readString();
    this.app_logo = in.readString();
    this.app_title = in.readString();
    this.color = in.readString();
    this.cover_image = in.readString();
    this.appSize = in.readString();
  }

  public static final Creator<ResourceToolRecommend> CREATOR =
      new Creator<ResourceToolRecommend>() {
        @Override
        public ResourceToolRecommend createFromParcel(Parcel source) {
          return new ResourceToolRecommend(source);
        }

        @Override
        public ResourceToolRecommend[] newArray(int size) {
          return new ResourceToolRecommend[size];
        }
      };
}
