/*
 * Parcelable record of one app entry: two int values, a long app id and three strings for logo,
 * title and tags.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

public class ResourceToolCreateItem implements Parcelable {

  public int isTeenagers;
  public int isOnlineOrAdvert;
  public long appId;
  public String appLogo;
  public String appTitle;
  public String appTags;

  /**
   * This is the only constructor, so within this code instances come from CREATOR. It reads int,
   * int, long, then three strings, mirroring writeToParcel; any reorder must be made on both
   * sides.
   */
  protected ResourceToolCreateItem(Parcel in) {
    isTeenagers = in.readInt();
    isOnlineOrAdvert = in.readInt();
    appId = in.readLong();
    appLogo = in.readString();
    appTitle = in.readString();
    appTags = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(isTeenagers);
    dest.writeInt(isOnlineOrAdvert);
    dest.writeLong(appId);
    dest.writeString(appLogo);
    dest.writeString(appTitle);
    dest.writeString(appTags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<ResourceToolCreateItem> CREATOR = new Creator<ResourceToolCreateItem>() {
    @Override
    public ResourceToolCreateItem createFromParcel(Parcel in) {
      return new ResourceToolCreateItem(in);
    }

    @Override
    public ResourceToolCreateItem[] newArray(int size) {
      return new ResourceToolCreateItem[size];
    }
  };
}
