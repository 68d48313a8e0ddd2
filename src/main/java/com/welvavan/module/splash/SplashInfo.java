/*
 * Describes one splash-screen entry: its image, link, agreement link, display seconds, type and
 * the time window in which it may show. It can be written to a Parcel and is stored as JSON by
 * SplashPref. Two entries are equal when their ids match, whatever their other fields hold.
 */
package com.welvavan.module.splash;

import android.os.Parcel;
import android.os.Parcelable;

public class SplashInfo implements Parcelable {

    // 闪屏类型
    public enum SplashType {
        FULL_SCREEN(1),      // 全屏类型闪屏
        PORTION_SCREEN(2);   // 部分屏幕类型闪屏

        /**
         * The code each constant carries: getValue() returns 1 for FULL_SCREEN and 2 for
         * PORTION_SCREEN.
         */
        private int value = 0;

        SplashType(int m_val) {
            value = m_val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * id is the only field equals() and hashCode() use. startTime and duration are in seconds,
     * because SplashModule.getCachedSplash() compares them with the current epoch second.
     */
    public long id;
    // 显示秒数
    public int second;
    // 开始时间
    public long startTime;
    // 持续时间
    public long duration;
    // 地址
    public String imgUrl;
    // 跳转地址
    public String url;
    // 协议地址
    public String protocolUrl;
    // 闪屏类型
    public int type;

    @Override
    public String toString() {
        return "SplashInfo{" + "id=" + id + ", second=" + second + ", startTime=" + startTime + ", duration="
                + duration + ", imgUrl='" + imgUrl + '\'' + ", url='" + url + '\'' + ", protocolUrl='" + protocolUrl
                + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SplashInfo that = (SplashInfo) o;

        // Only id decides equality, so two entries with different images but the same id are
        // equal.
        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits so that equal ids give equal hashes. For example, id
        // 0x1_00000005 gives 5 ^ 1, which is 4 after the int cast.
        return (int) (id ^ (id >>> 32));
    }

    public SplashInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor below exactly, since each read
        // takes the next value in sequence.
        dest.writeLong(this.id);
        dest.writeInt(this.second);
        dest.writeLong(this.startTime);
        dest.writeLong(this.duration);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
        dest.writeString(this.protocolUrl);
        dest.writeInt(this.type);
    }

    protected SplashInfo(Parcel in) {
        this.id = in.readLong();
        this.second = in.readInt();
        this.startTime = in.readLong();
        this.duration = in.readLong();
        this.imgUrl = in.readString();
        this.url = in.readString();
        this.protocolUrl = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<SplashInfo> CREATOR = new Creator<SplashInfo>() {
        @Override
        public SplashInfo createFromParcel(Parcel source) {
            return new SplashInfo(source);
        }

        @Override
        public SplashInfo[] newArray(int size) {
            return new SplashInfo[size];
        }
    };
}
