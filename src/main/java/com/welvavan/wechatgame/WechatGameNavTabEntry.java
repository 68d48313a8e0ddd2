/*
 * A navigation tab for the game pages: a title shown on the tab and a type that chooses which game
 * list the tab loads. Parcelable support lets a list of these travel in an Intent and in saved
 * state.
 */
package com.welvavan.wechatgame;

import android.os.Parcel;
import android.os.Parcelable;

public class WechatGameNavTabEntry implements Parcelable {
    public String title;
    public int type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The readers below read in this same order (title, then type).
        dest.writeString(this.title);
        dest.writeInt(this.type);
    }

    public void readFromParcel(Parcel source) {
        this.title = source.readString();
        this.type = source.readInt();
    }

    public WechatGameNavTabEntry() {
    }

    protected WechatGameNavTabEntry(Parcel in) {
        this.title = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<WechatGameNavTabEntry> CREATOR = new Creator<WechatGameNavTabEntry>() {
        @Override
        public WechatGameNavTabEntry createFromParcel(Parcel source) {
            return new WechatGameNavTabEntry(source);
        }

        @Override
        public WechatGameNavTabEntry[] newArray(int size) {
            return new WechatGameNavTabEntry[size];
        }
    };
}
