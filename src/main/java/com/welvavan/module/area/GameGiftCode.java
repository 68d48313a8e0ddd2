/*
 * Parcelable holder for one gift code string, written after BaseInfo's fields and read back by the
 * protected constructor through CREATOR.
 */
package com.welvavan.module.area;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class GameGiftCode extends BaseInfo {

    public String codenum;

    public GameGiftCode() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.codenum);
    }

    /**
     * Sets only codenum from the next string in source and does not read BaseInfo's fields, so it
     * lines up only with a Parcel positioned at the codenum value.
     */
    public void readFromParcel(Parcel source) {
        this.codenum = source.readString();
    }

    /**
     * super(in) reads the BaseInfo part before codenum, matching the order writeToParcel used.
     */
    protected GameGiftCode(Parcel in) {
        super(in);
        this.codenum = in.readString();
    }

    public static final Parcelable.Creator<GameGiftCode> CREATOR = new Parcelable.Creator<GameGiftCode>() {
        @Override
        public GameGiftCode createFromParcel(Parcel source) {
            return new GameGiftCode(source);
        }

        @Override
        public GameGiftCode[] newArray(int size) {
            return new GameGiftCode[size];
        }
    };
}
