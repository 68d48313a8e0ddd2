/*
 * Parcelable category record with an id, a name and an icon URL, written and read in that order.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

public class GameCategory implements Parcelable {

    public int cateid; // 类别ID
    public String catename; // 名字
    public String imgurl; // 类别图标
    
    /**
     * Not written to or read from the Parcel, so after a round trip it holds its default of 0.
     */
    public int type;
    
    /**
     * Field order here must stay in step with writeToParcel.
     */
    public GameCategory(Parcel source) {
        cateid = source.readInt();
        catename = source.readString();
        imgurl = source.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cateid);
        dest.writeString(catename);
        dest.writeString(imgurl);
    }
    

    public static final Creator<GameCategory> CREATOR = new Creator<GameCategory>() {
        @Override
        public GameCategory createFromParcel(Parcel source) {
            return new GameCategory(source);
        }

        @Override
        public GameCategory[] newArray(int size) {
            return new GameCategory[size];
        }
    };
}
