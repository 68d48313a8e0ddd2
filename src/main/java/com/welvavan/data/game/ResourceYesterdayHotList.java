/*
 * Extends BaseInfo with a list of GameInfo and a cover image string. After the parent's data it
 * writes the list before the string, and the Parcel constructor reads them in that order.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.GameInfo;

import java.util.List;

/**
 * 昨天热门列表
 */
public class ResourceYesterdayHotList extends BaseInfo {

  /**
   * Starts null, not empty, when the object is made with the no-argument constructor, so readers
   * must check for null before iterating.
   */
  public List<GameInfo> app_list;
  public String cover_image;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeTypedList(this.app_list);
    dest.writeString(this.cover_image);
  }

  public ResourceYesterdayHotList() {
  }

  protected ResourceYesterdayHotList(Parcel in) {
    super(in);
    this.app_list = in.createTypedArrayList(GameInfo.CREATOR);
    this.cover_image = in.readString();
  }

  public static final Creator<ResourceYesterdayHotList> CREATOR =
      new Creator<ResourceYesterdayHotList>() {
        @Override
        public ResourceYesterdayHotList createFromParcel(Parcel source) {
          return new ResourceYesterdayHotList(source);
        }

        @Override
        public ResourceYesterdayHotList[] newArray(int size) {
          return new ResourceYesterdayHotList[size];
        }
      };
}
