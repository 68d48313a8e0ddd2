package com.welvavan.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * A medal of the medal wall. Medals of one medalType form a series ordered by medalLevel. The
 * user holds it when it has integral; isView 1 shows it beside the nick, 2 hides it.
 */
public class MedalItemInfo implements Parcelable {
    public int GUID;
    public String name;
    public String icon;
    public String desc;
    public int medalType;
    public int medalLevel;
    public long integral;
    public int isView;

    public MedalItemInfo() {
    }

    public MedalItemInfo(MedalItemInfo other) {
        GUID = other.GUID;
        name = other.name;
        icon = other.icon;
        desc = other.desc;
        medalType = other.medalType;
        medalLevel = other.medalLevel;
        integral = other.integral;
        isView = other.isView;
    }

    public int getGUID() {
        return GUID;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDesc() {
        return desc;
    }

    public boolean hasIntegral() {
        return integral > 0;
    }

    public boolean isMedalVisible() {
        return isView == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<MedalItemInfo> CREATOR = JsonParcels.creator(MedalItemInfo.class);
}
