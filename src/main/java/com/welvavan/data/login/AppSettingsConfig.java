/*
 * Holds a settings switch and two text entries, and moves them across an Android Parcel after
 * whatever BaseInfo writes. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them: superclass data, then enable, then the two strings. CREATOR calls
 * that constructor when unparcelling.
 */
package com.welvavan.data.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class AppSettingsConfig extends BaseInfo {
    public int enable; //压缩包解压弹出弹窗口开关，默认关闭，1:打开，非1:关闭
    public String arDecompressAuthTip; //压缩包解压接入TIP
    public String arDecompressIdentContent; //压缩包解压接入兜底文案

    /**
     * Only the exact value 1 counts as open. 0, 2 or -1 all return false, which matches the
     * field's comment.
     */
    public boolean isOpen() {
        return enable == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.enable);
        dest.writeString(this.arDecompressAuthTip);
        dest.writeString(this.arDecompressIdentContent);
    }

    public AppSettingsConfig() {
    }

    protected AppSettingsConfig(Parcel in) {
        super(in);
        this.enable = in.readInt();
        this.arDecompressAuthTip = in.readString();
        this.arDecompressIdentContent = in.readString();
    }

    public static final Parcelable.Creator<AppSettingsConfig> CREATOR =
            new Parcelable.Creator<AppSettingsConfig>() {
                @Override
                public AppSettingsConfig createFromParcel(Parcel source) {
                    return new AppSettingsConfig(source);
                }

                @Override
                public AppSettingsConfig[] newArray(int size) {
                    return new AppSettingsConfig[size];
                }
            };
}
