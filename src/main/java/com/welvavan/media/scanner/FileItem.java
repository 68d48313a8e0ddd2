package com.welvavan.media.scanner;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * A file found by the scanner (apk, archive, music, document, ebook): title without the
 * extension, extension (postfix), full path and size. select is the list's check state. Equal
 * when title and path are, as VideoItem.
 */
public class FileItem implements Parcelable {
    private String title = "";
    private String postfix = "";
    private String path = "";
    private long size;
    private boolean select;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileItem)) {
            return false;
        }
        FileItem other = (FileItem) o;
        return title.equals(other.title) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * title.hashCode() + path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<FileItem> CREATOR = JsonParcels.creator(FileItem.class);
}
