/*
 * Carries server flags for prompting users to enable notifications, restored through a Parcel
 * after the BaseInfo fields. Each switch is an int where only 1 means on.
 */
package com.welvavan.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class OpenNotifyGuide extends BaseInfo {

    public int day;

    private int indexSwitch;

    private int msgSwitch;

    private int mainSwitch;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any value other than 1, including the default 0 of an unset field, counts as off.
     */
    public boolean openMainSwitch(){
        return mainSwitch == 1;
    }

    public boolean openHomeSwitch(){
        return indexSwitch == 1;
    }

    public boolean openMsgSwitch(){
        return msgSwitch == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first because the Parcel constructor calls super(in) before reading day
        // and the three switches in this same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.day);
        dest.writeInt(this.indexSwitch);
        dest.writeInt(this.msgSwitch);
        dest.writeInt(this.mainSwitch);
    }

    public OpenNotifyGuide() {
    }

    protected OpenNotifyGuide(Parcel in) {
        super(in);
        this.day = in.readInt();
        this.indexSwitch = in.readInt();
        this.msgSwitch = in.readInt();
        this.mainSwitch = in.readInt();
    }

    public static final Parcelable.Creator<OpenNotifyGuide> CREATOR = new Parcelable.Creator<OpenNotifyGuide>() {
        @Override
        public OpenNotifyGuide createFromParcel(Parcel source) {
            return new OpenNotifyGuide(source);
        }

        @Override
        public OpenNotifyGuide[] newArray(int size) {
            return new OpenNotifyGuide[size];
        }
    };
}
