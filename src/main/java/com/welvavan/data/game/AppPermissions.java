package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

import java.io.Serializable;

/**
 * One permission an app asks for: its name and what it is used for.
 */
public class AppPermissions implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String desc;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<AppPermissions> CREATOR = JsonParcels.creator(AppPermissions.class);
}
