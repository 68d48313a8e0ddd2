/*
 * Extends BaseMoreInfo with one head recommendation and three lists. The parent's data is
 * parcelled first, then the head recommendation, the create list, the wall list and app_list, and
 * the Parcel constructor reads them back in that same order.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具列表
 */
public class ResourceToolList extends BaseMoreInfo {

  public ResourceToolRecommend head_recommend;
  public List<ResourceToolCreateItem> create_list;
  public List<ResourceToolRecommend> wall_list;
  /** The tools listed with download buttons (ResourceToolFragment). */
  public List<GameInfo> app_list = new ArrayList<>();

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(this.head_recommend, flags);
    // writeTypedList stores a null list as -1, and createTypedArrayList returns null for that
    // marker. A list that was null therefore comes back null, not empty.
    dest.writeTypedList(this.create_list);
    dest.writeTypedList(this.wall_list);
    dest.writeTypedList(this.app_list);
  }

  public ResourceToolList() {
  }

  protected ResourceToolList(Parcel in) {
    super(in);
    // Resolved with ResourceToolRecommend's class loader; a head recommendation written as null
    // reads back as null.
    this.head_recommend = in.readParcelable(ResourceToolRecommend.class.getClassLoader());
    this.create_list = in.createTypedArrayList(ResourceToolCreateItem.CREATOR);
    this.wall_list = in.createTypedArrayList(ResourceToolRecommend.CREATOR);
    // Replaces the empty list set at declaration with the list read from the Parcel.
    this.app_list = in.createTypedArrayList(GameInfo.CREATOR);
  }

  public static final Creator<ResourceToolList> CREATOR =
      new Creator<ResourceToolList>() {
        @Override
        public ResourceToolList createFromParcel(Parcel source) {
          return new ResourceToolList(source);
        }

        @Override
        public ResourceToolList[] newArray(int size) {
          return new ResourceToolList[size];
        }
      };
}
