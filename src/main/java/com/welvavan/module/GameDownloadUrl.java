/*
 * Parcelable name and URL pair for a game download, with a nested one-field holder for a mirror
 * address.
 */
package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

public class GameDownloadUrl implements Parcelable {

    public String name;
    public String url;

    public GameDownloadUrl() {
    }

    /**
     * Reads name, then url, the same order writeToParcel writes them; the this() call runs the
     * empty no-argument constructor.
     */
    public GameDownloadUrl(Parcel source) {
        this();
        name = source.readString();
        url = source.readString();
    }

    /**
     * Plain holder that is not Parcelable, and the outer class's writeToParcel does not write it.
     */
    public static class MirrorUrl {
        public String mirrorUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    @Override
    public String toString() {
        return "GameDownloadUrl{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public static final Creator<GameDownloadUrl> CREATOR = new Creator<GameDownloadUrl>() {
        @Override
        public GameDownloadUrl createFromParcel(Parcel source) {
            return new GameDownloadUrl(source);
        }

        @Override
        public GameDownloadUrl[] newArray(int size) {
            return new GameDownloadUrl[size];
        }
    };
}
