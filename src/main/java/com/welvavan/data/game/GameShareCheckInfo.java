/*
 * Holds the server's answer on whether sharing is open, as two int flags on top of BaseInfo.
 * isOpenShare looks only at openv4. open is parceled but no method here reads it. The parcel order
 * is base fields, then open, then openv4.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class GameShareCheckInfo extends BaseInfo {
    private int open;
    private int openv4;

    /**
     * True only when openv4 is exactly 1, so 0, 2 or an unset field all mean closed.
     */
    public boolean isOpenShare() {
        return openv4 == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.open);
        dest.writeInt(this.openv4);
    }

    public GameShareCheckInfo() {
    }

    /**
     * super(in) must run first so the two ints are read after the base fields, matching
     * writeToParcel.
     */
    protected GameShareCheckInfo(Parcel in) {
        super(in);
        this.open = in.readInt();
        this.openv4 = in.readInt();
    }

    public static final Parcelable.Creator<GameShareCheckInfo> CREATOR = new Parcelable.Creator<GameShareCheckInfo>() {
        @Override
        public GameShareCheckInfo createFromParcel(Parcel source) {
            return new GameShareCheckInfo(source);
        }

        @Override
        public GameShareCheckInfo[] newArray(int size) {
            return new GameShareCheckInfo[size];
        }
    };
}
