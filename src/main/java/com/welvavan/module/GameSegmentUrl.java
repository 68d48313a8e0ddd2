/*
 * Parcelable record of one download segment URL, together with its weight, speed and encoded ints.
 */
package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

public class GameSegmentUrl implements Parcelable {

    public int weight;
    public int speed;
    public String url;

    public int encoded;

    public GameSegmentUrl() {
    }

    /**
     * Leaves encoded at 0 and stores url as given, which may be null.
     */
    public GameSegmentUrl(int weight, int speed, String url) {
        this.weight = weight;
        this.speed = speed;
        this.url = url;
    }

    @Override
    public String toString() {
        return "GameSegmentUrl{" +
                "weight=" + weight +
                ", speed=" + speed +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is weight, speed, encoded, url, which differs from the order the fields
        // are declared in; the Parcel constructor follows this order, so the two methods must stay
        // in step.
        dest.writeInt(weight);
        dest.writeInt(speed);
        dest.writeInt(encoded);
        dest.writeString(url);
    }

    protected GameSegmentUrl(Parcel in) {
        weight = in.readInt();
        speed = in.readInt();
        encoded = in.readInt();
        url = in.readString();
    }

    public static final Creator<GameSegmentUrl> CREATOR = new Creator<GameSegmentUrl>() {
        @Override
        public GameSegmentUrl createFromParcel(Parcel source) {
            return new GameSegmentUrl(source);
        }

        @Override
        public GameSegmentUrl[] newArray(int size) {
            return new GameSegmentUrl[size];
        }
    };
}
