/*
 * Describes one post draft: an id, title, description, creation time, a count, image and voice
 * strings, and an int flag. Its only constructor reads from a Parcel, so instances here come from
 * a Parcel through CREATOR.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

public class PostDraftInfo implements Parcelable {
    public int draftId;
    public String title;
    public String desc;
    public long createTime;
    public int fontCount;
    public String image;
    public String voice;
    public int isRich;

    /**
     * Read order is int, String, String, long, int, String, String, int, matching writeToParcel
     * field for field. Swapping any two reads misaligns every field after them.
     */
    protected PostDraftInfo(Parcel in) {
        draftId = in.readInt();
        title = in.readString();
        desc = in.readString();
        createTime = in.readLong();
        fontCount = in.readInt();
        image = in.readString();
        voice = in.readString();
        isRich = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(draftId);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeLong(createTime);
        dest.writeInt(fontCount);
        dest.writeString(image);
        dest.writeString(voice);
        dest.writeInt(isRich);
    }

    /**
     * Both methods delegate to helpers that call the protected Parcel constructor or allocate an
     * array of the requested size.
     */
    public static final Creator<PostDraftInfo> CREATOR = new Creator<PostDraftInfo>() {

        @Override
        public PostDraftInfo createFromParcel(Parcel in) {
            return readDraftInfo(in);
        }

        @Override
        public PostDraftInfo[] newArray(int size) {
            return newDraftInfoArray(size);
        }

        public PostDraftInfo readDraftInfo(Parcel in) {
            return new PostDraftInfo(in);
        }

        public PostDraftInfo[] newDraftInfoArray(int size) {
            return new PostDraftInfo[size];
        }
    };
}
