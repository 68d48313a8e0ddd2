/*
 * Carries a list of GameInfo entries plus an int toolbar flag, parceled after the BaseInfo fields
 * with the list first and the flag second.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;

public class GameTabMovieResp extends BaseInfo {
    public ArrayList<GameInfo> movielist = new ArrayList<GameInfo>();
    public int showToolbar;

    /**
     * Reassigns the list the field initializer already created, so a no-arg instance starts with
     * an empty list.
     */
    public GameTabMovieResp() {
        movielist = new ArrayList<GameInfo>();
    }

    public GameTabMovieResp(Parcel source) {
        super(source);
        // readTypedList fills the list made by the field initializer instead of creating one, so
        // movielist is not null after unparceling.
        source.readTypedList(movielist, GameInfo.CREATOR);
        showToolbar = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(movielist);
        dest.writeInt(showToolbar);
    }

    public static final Creator<GameTabMovieResp> CREATOR = new Creator<GameTabMovieResp>() {
        @Override
        public GameTabMovieResp createFromParcel(Parcel source) {
            return new GameTabMovieResp(source);
        }

        @Override
        public GameTabMovieResp[] newArray(int size) {
            return new GameTabMovieResp[size];
        }
    };
}
