/*
 * Pairs a source label with a flag saying whether a game gift was obtained, and makes both
 * parcelable. The two constants are the source labels this class defines.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadAboutGameGiftStat implements Parcelable {
    public static final String FROM_BACK_FROM_GAME_GIFT_LIST = "back_from_game_gift_list";
    public static final String FROM_GAME_GIFT_DETAIL = "game_gift_detail";
    public String from;
    public boolean hadGetGameGift;


    public DownloadAboutGameGiftStat(String from, boolean hadGetGameGift) {
        this.from = from;
        this.hadGetGameGift = hadGetGameGift;
    }


    protected DownloadAboutGameGiftStat(Parcel in) {
        from = in.readString();
        // The boolean travels as one byte. writeToParcel writes 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        hadGetGameGift = in.readByte() != 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // from may be null, because writeString and readString carry null through unchanged.
        dest.writeString(from);
        dest.writeByte((byte) (hadGetGameGift ? 1
                : 0));
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<DownloadAboutGameGiftStat> CREATOR = new Creator<DownloadAboutGameGiftStat>() {
        @Override
        public DownloadAboutGameGiftStat createFromParcel(Parcel in) {
            return new DownloadAboutGameGiftStat(in);
        }


        @Override
        public DownloadAboutGameGiftStat[] newArray(int size) {
            return new DownloadAboutGameGiftStat[size];
        }
    };
}
