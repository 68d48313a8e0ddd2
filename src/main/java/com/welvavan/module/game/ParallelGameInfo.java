/*
 * Holds a package name together with a plugin package's name, version code and app name and a
 * nextIntent string, and moves them between components as a Parcelable. Values are set through the
 * five-argument constructor or read from a Parcel, and are exposed only through getters.
 * writeToParcel and the Parcel constructor handle the five fields in one fixed order, with strings
 * and the int interleaved, so any field added or moved must change both places.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

public class ParallelGameInfo implements Parcelable {
    private String packageName;

    private String pluginPackageName;

    private int pluginVersionCode;

    private String pluginAppName;

    private String nextIntent;

    public String getPluginPackageName() {
        return pluginPackageName;
    }

    public int getPluginVersionCode() {
        return pluginVersionCode;
    }

    public String getPluginAppName() {
        return pluginAppName;
    }

    public String getNextIntent() {
        return nextIntent;
    }

    /**
     * All fields are set here and the class has no setters, so an instance built this way keeps
     * these values.
     */
    public ParallelGameInfo(String packageName, String pluginPackageName,
            int pluginVersionCode, String pluginAppName, String nextIntent) {
        this.packageName = packageName;
        this.pluginPackageName = pluginPackageName;
        this.pluginVersionCode = pluginVersionCode;
        this.pluginAppName = pluginAppName;
        this.nextIntent = nextIntent;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "ParallelGameInfo{" +
                "packageName='" + packageName + '\'' +
                ", pluginPackageName='" + pluginPackageName + '\'' +
                ", pluginVersionCode=" + pluginVersionCode +
                ", pluginAppName='" + pluginAppName + '\'' +
                ", nextIntent='" + nextIntent + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is packageName, pluginPackageName, pluginVersionCode, pluginAppName,
        // nextIntent; the Parcel constructor below reads in exactly this order.
        dest.writeString(this.packageName);
        dest.writeString(this.pluginPackageName);
        dest.writeInt(this.pluginVersionCode);
        dest.writeString(this.pluginAppName);
        dest.writeString(this.nextIntent);
    }

    /**
     * Leaves every field at its default: null strings and a version code of 0.
     */
    public ParallelGameInfo() {
    }

    protected ParallelGameInfo(Parcel in) {
        this.packageName = in.readString();
        this.pluginPackageName = in.readString();
        this.pluginVersionCode = in.readInt();
        this.pluginAppName = in.readString();
        this.nextIntent = in.readString();
    }

    public static final Creator<ParallelGameInfo> CREATOR = new Creator<ParallelGameInfo>() {
        @Override
        public ParallelGameInfo createFromParcel(Parcel source) {
            return new ParallelGameInfo(source);
        }

        @Override
        public ParallelGameInfo[] newArray(int size) {
            return new ParallelGameInfo[size];
        }
    };
}
