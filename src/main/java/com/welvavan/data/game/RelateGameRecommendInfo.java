/*
 * Describes a recommended related game: an id, a title, a size, a logo, a version and a
 * description string, plus two integer flags. All of these move through an Android Parcel in one
 * fixed order that writeToParcel and the protected Parcel constructor share.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

public class RelateGameRecommendInfo implements Parcelable {
    /**
     * Only the value 1 counts as true; 0, 2 or any other value returns false.
     */
    public boolean isScracked() {
        return iscracked == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.appid);
        dest.writeString(this.apptitle);
        dest.writeString(this.appsize);
        dest.writeString(this.applogo);
        dest.writeString(this.appversion);
        dest.writeString(this.appcrackdesc);
        dest.writeInt(this.iscracked);
        dest.writeInt(this.isTeenagers);
    }

    public RelateGameRecommendInfo() {
    }

    protected RelateGameRecommendInfo(Parcel in) {
        this.appid = in.readLong();
        this.apptitle = in.readString();
        this.appsize = in.readString();
        this.applogo = in.readString();
        this.appversion = in.readString();
        this.appcrackdesc = in.readString();
        this.iscracked = in.readInt();
        this.isTeenagers = in.readInt();
    }

    public static final Parcelable.Creator<RelateGameRecommendInfo> CREATOR = new Parcelable.Creator<RelateGameRecommendInfo>() {
        @Override
        public RelateGameRecommendInfo createFromParcel(Parcel source) {
            return new RelateGameRecommendInfo(source);
        }

        @Override
        public RelateGameRecommendInfo[] newArray(int size) {
            return new RelateGameRecommendInfo[size];
        }
    };

    public long appid;
    public String apptitle;
    public String appsize;
    public String applogo;
    public String appversion;
    public String appcrackdesc;

    /**
     * This field is private, so outside code reads it only through isScracked, while the parcel
     * methods still write and read the raw int.
     */
    private int iscracked;

    public int isTeenagers;
}
