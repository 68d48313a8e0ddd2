/*
 * Holds metadata for one scanned video file and moves it between Android components as a
 * Parcelable. The setters for title, full name and path pass the text through a bytes-to-UTF-8
 * round trip before storing it. Two items count as equal when their title and path match, and
 * hashCode uses the same two fields, so a change to one of these methods needs the same change in
 * the other. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.welvavan.media.scanner;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class VideoItem implements Parcelable {

    public static final Parcelable.Creator<VideoItem> CREATOR =
            new Parcelable.Creator<VideoItem>() {
                @Override
                public VideoItem createFromParcel(Parcel source) {
                    return new VideoItem(source);
                }

                @Override
                public VideoItem[] newArray(int size) {
                    return new VideoItem[size];
                }
            };

    private int dbId;
    /**
     * Title, full name, path and extension default to the empty string, so equals and hashCode can
     * run on a freshly built item; pathRoot has no default and stays null until it is set.
     */
    private String title = "";
    private String fullName = "";
    private String postfix = "";
    private String path = "";
    private long duration;
    private int thumbnailId;
    private String pathRoot;
    private long size;
    private long createTime;
    private boolean select = false;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Encodes the title with the platform default charset and decodes those bytes as UTF-8; a
        // null argument throws NullPointerException from getBytes before anything is stored.
        try {
            this.title = new String(title.getBytes(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            this.title = title;
            e.printStackTrace();
        }
    }

    /**
     * Unlike setTitle and setPath, a decoding failure here keeps the previous fullName instead of
     * storing the raw argument.
     */
    public void setFullName(String fullName) {
        try {
            this.fullName = new String(fullName.getBytes(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getFullName() {
        return fullName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        try {
            this.path = new String(path.getBytes(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            this.path = path;
        }
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(int thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long time) {
        this.createTime = time;
    }

    /**
     * Takes the file's last-modified time in milliseconds since the epoch; for a null or missing
     * file, createTime keeps its earlier value. The Date wrapper returns the same long it was
     * given.
     */
    public void setCreateTime(File file) {

        if (file != null && file.exists()) {
            Date lastModDate = new Date(file.lastModified());
            createTime = lastModDate.getTime();
        }
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public void setPathRoot(String pathRoot) {
        this.pathRoot = pathRoot;
    }

    public String getPathRoot() {
        return pathRoot;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        VideoItem videoMsg = (VideoItem) o;

        // Only title and path take part, so two items with the same title and path but a different
        // size or duration are equal.
        return title.equals(videoMsg.title) && path.equals(videoMsg.path);

    }

    @Override
    public int hashCode() {
        int result = title.hashCode();
        // Mixes the same two fields that equals compares, using a multiplier of 31, so equal items
        // always produce the same hash.
        result = 31 * result + path.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "VideoMsg{" +
                "name='" + title + '\'' +
                ", path='" + path + '\'' +
                ", duration=" + duration +
                ", thumbnailId=" + thumbnailId +
                ", size=" + size +
                ", createTime=" + createTime +
                ", select=" + select +
                '}';
    }

    /**
     * Reads eleven values in the same order writeToParcel writes them; a new field must be added
     * at the same position in both methods.
     */
    protected VideoItem(Parcel in) {
        dbId = in.readInt();
        title = in.readString();
        fullName = in.readString();
        path = in.readString();
        postfix = in.readString();
        duration = in.readLong();
        thumbnailId = in.readInt();
        pathRoot = in.readString();
        size = in.readLong();
        createTime = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false.
        select = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dbId);
        dest.writeString(title);
        dest.writeString(fullName);
        dest.writeString(path);
        dest.writeString(postfix);
        dest.writeLong(duration);
        dest.writeInt(thumbnailId);
        dest.writeString(pathRoot);
        dest.writeLong(size);
        dest.writeLong(createTime);
        dest.writeByte(select ? (byte) 1 : (byte) 0);
    }

    public VideoItem() {}

    public void update(@NonNull VideoItem videoItem) {

    }

}
