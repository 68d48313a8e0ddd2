/*
 * Describes one app entry inside a topic and serialises it to an Android Parcel, with its linked
 * GameInfo, video links and dimensions, cover image and description. The private Parcel
 * constructor reads the fields in the same order writeToParcel writes them. That order differs
 * from the declaration order: appInfo is declared second but travels last.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.GameInfo;

public class ResourceTopicItem implements Parcelable {

    public int appId;
    public GameInfo appInfo;
    public String freeVideoUrl;
    public String videoUrl; //视频链接
    public int videoSize;
    public int videoDuration;
    public int videoWidth;
    public int videoHeight;
    public String coverUrl;
    /**
     * Sent through the parcel as one byte, 1 for true and 0 for false.
     */
    public boolean hasVideo;
    public String desc;

    public ResourceTopicItem() {

    }

    private ResourceTopicItem(Parcel parcel)
    {
        this.appId = parcel.readInt();
        this.freeVideoUrl = parcel.readString();
        this.videoUrl = parcel.readString();
        this.videoSize = parcel.readInt();
        this.videoDuration = parcel.readInt();
        this.videoWidth = parcel.readInt();
        this.videoHeight = parcel.readInt();
        this.coverUrl = parcel.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written in writeToParcel.
        this.hasVideo = (parcel.readByte() != 0);
        this.desc = parcel.readString();
        // Read last because writeToParcel writes appInfo after desc; reading it any earlier would
        // shift every later value.
        this.appInfo = parcel.readParcelable(GameInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ResourceTopicItem> CREATOR = new Parcelable.Creator<ResourceTopicItem>()
    {
        // Helper that the createFromParcel override delegates to.
        public ResourceTopicItem createItemFromParcel(Parcel in)
        {
            return new ResourceTopicItem(in);
        }

        public ResourceTopicItem[] createItemArray(int size)
        {
            return new ResourceTopicItem[size];
        }

        @Override
        public ResourceTopicItem createFromParcel(Parcel source) {
            return createItemFromParcel(source);
        }

        @Override
        public ResourceTopicItem[] newArray(int size) {
            return createItemArray(size);
        }
    };

    /**
     * Expects coverUrl to be set; an empty string gives false and any other string gives true.
     */
    public boolean hasCover() {
        return !this.coverUrl.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeInt(this.appId);
        destination.writeString(this.freeVideoUrl);
        destination.writeString(this.videoUrl);
        destination.writeInt(this.videoSize);
        destination.writeInt(this.videoDuration);
        destination.writeInt(this.videoWidth);
        destination.writeInt(this.videoHeight);
        destination.writeString(this.coverUrl);
        destination.writeByte((byte) (this.hasVideo ? 1 : 0));
        destination.writeString(this.desc);
        destination.writeParcelable(this.appInfo, flags);
    }
}
