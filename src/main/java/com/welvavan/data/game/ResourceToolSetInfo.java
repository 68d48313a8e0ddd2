/*
 * Extends BaseMoreInfo with a list of DynamicToolListInfo entries, parcelled after the parent's
 * data and read back in the same order.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.game.DynamicToolListInfo;

import java.util.ArrayList;
import java.util.List;

public class ResourceToolSetInfo extends BaseMoreInfo {

  /**
   * Starts empty, but the Parcel constructor replaces it with the result of createTypedArrayList,
   * which is null if a null list was written.
   */
  public List<DynamicToolListInfo> toolSetList = new ArrayList<>();

  public ResourceToolSetInfo() {
  }

  protected ResourceToolSetInfo(Parcel in) {
    super(in);
    this.toolSetList = in.createTypedArrayList(DynamicToolListInfo.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeTypedList(this.toolSetList);
  }

  public static final Creator<ResourceToolSetInfo> CREATOR = new Creator<ResourceToolSetInfo>() {
    @Override
    public ResourceToolSetInfo createFromParcel(Parcel source) {
      return new ResourceToolSetInfo(source);
    }

    @Override
    public ResourceToolSetInfo[] newArray(int size) {
      return new ResourceToolSetInfo[size];
    }
  };
}
