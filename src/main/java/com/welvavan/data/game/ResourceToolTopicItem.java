/*
 * Parcelable topic entry holding an int id, a title, a cover image and a list of strings named
 * apps, written and read in that order.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResourceToolTopicItem implements Parcelable {

  public int topic_id;
  public String title;
  public String cover_image;
  public List<String> apps;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.topic_id);
    dest.writeString(this.title);
    dest.writeString(this.cover_image);
    // writeStringList and createStringArrayList keep element order and turn a null list back into
    // null rather than an empty list.
    dest.writeStringList(this.apps);
  }

  public ResourceToolTopicItem() {
  }

  protected ResourceToolTopicItem(Parcel in) {
    this.topic_id = in.readInt();
    this.title = in.readString();
    this.cover_image = in.readString();
    this.apps = in.createStringArrayList();
  }

  public static final Creator<ResourceToolTopicItem> CREATOR =
      new Creator<ResourceToolTopicItem>() {
        @Override
        public ResourceToolTopicItem createFromParcel(Parcel source) {
          return new ResourceToolTopicItem(source);
        }

        @Override
        public ResourceToolTopicItem[] newArray(int size) {
          return new ResourceToolTopicItem[size];
        }
      };
}
