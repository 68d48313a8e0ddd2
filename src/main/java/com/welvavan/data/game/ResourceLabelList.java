/*
 * Extends BaseGameList with a tag title and a cover image and carries both through a Parcel after
 * the parent's data. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 标签信息
 */
public class ResourceLabelList extends BaseGameList {

  public String tag_title;
  public String cover_image;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parent writes first and super(in) reads first, so both sides agree on where the two
    // strings begin.
    super.writeToParcel(dest, flags);
    dest.writeString(this.tag_title);
    dest.writeString(this.cover_image);
  }

  public ResourceLabelList() {
  }

  protected ResourceLabelList(Parcel in) {
    super(in);
    this.tag_title = in.readString();
    this.cover_image = in.readString();
  }

  public static final Creator<ResourceLabelList> CREATOR =
      new Creator<ResourceLabelList>() {
        @Override
        public ResourceLabelList createFromParcel(Parcel source) {
          return new ResourceLabelList(source);
        }

        @Override
        public ResourceLabelList[] newArray(int size) {
          return new ResourceLabelList[size];
        }
      };
}
