package com.welvavan.data.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.UserBaseInfo;

/**
 * One row of a category's expert (daren) ranking: rank position, the week's score and the user.
 */
public class Daren implements Parcelable {
    public long seq;
    public long weektotal;
    public UserBaseInfo user;

    public long getSeq() {
        return seq;
    }

    public long getWeektotal() {
        return weektotal;
    }

    public UserBaseInfo getDaren() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<Daren> CREATOR = JsonParcels.creator(Daren.class);
}
