/*
 * Holds one activity record: id, title, synopsis, picture_url, type, the jump_mode string, start,
 * end and last-edit times, activityStatus, voice and two custom icon strings. It is Parcelable, so
 * it can be nested inside the other wrappers, such as ActionDetailInfo, ActionListInfo and
 * LatestAction, and passed between components.
 */
package com.welvavan.data.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动信息
 */
public class ActionInfo implements Parcelable{

    public long id;                  // 活动ID
    public String title;             // 标题
    public String synopsis;          // 简略
    public String picture_url;       // 图片地址
    public int type;                 // 类型
    public String jump_mode;         // 跳转的参数
    public long startTime;
    public long endTime;
    public long lastEditTime;
    public int activityStatus;
    public String voice;
    public String customBackIcon;
    public String customShareIcon;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the thirteen fields in declaration order. The Parcel constructor must read the
        // same types in the same sequence, so a new field has to be appended in both places.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.synopsis);
        dest.writeString(this.picture_url);
        dest.writeInt(this.type);
        dest.writeString(this.jump_mode);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.lastEditTime);
        dest.writeInt(this.activityStatus);
        dest.writeString(this.voice);
        dest.writeString(this.customBackIcon);
        dest.writeString(this.customShareIcon);
    }

    /**
     * Leaves numeric fields at 0 and strings at null until the public fields are assigned.
     */
    public ActionInfo() {
    }

    protected ActionInfo(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.synopsis = in.readString();
        this.picture_url = in.readString();
        this.type = in.readInt();
        this.jump_mode = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.lastEditTime = in.readLong();
        this.activityStatus = in.readInt();
        this.voice = in.readString();
        this.customBackIcon = in.readString();
        this.customShareIcon = in.readString();
    }

    public static final Parcelable.Creator<ActionInfo> CREATOR = new Parcelable.Creator<ActionInfo>() {
        @Override
        public ActionInfo createFromParcel(Parcel source) {
            return new ActionInfo(source);
        }

        @Override
        public ActionInfo[] newArray(int size) {
            return new ActionInfo[size];
        }
    };
}
