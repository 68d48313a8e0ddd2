/*
 * Parcelable page of system messages: a more flag, a start marker and a typed list of SysMsgItem,
 * carried after BaseInfo's own fields. writeToParcel and the Parcel constructor must keep the same
 * field order for the data to survive the trip.
 */
package com.welvavan.module.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.message.SysMsgItem;
import com.welvavan.module.BaseInfo;

import java.util.List;

public class SysMsgs extends BaseInfo implements Parcelable {
    public int more;
    public String start;
    public List<SysMsgItem> datas;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.more);
        dest.writeString(this.start);
        // writeTypedList writes a null list as a -1 count, which createTypedArrayList later turns
        // back into null rather than an empty list.
        dest.writeTypedList(datas);
    }

    public SysMsgs() {
    }

    protected SysMsgs(Parcel in) {
        super(in);
        this.more = in.readInt();
        this.start = in.readString();
        // Needs SysMsgItem.CREATOR to rebuild each element; it must match how SysMsgItem writes
        // itself.
        this.datas = in.createTypedArrayList(SysMsgItem.CREATOR);
    }

    public static final Creator<SysMsgs> CREATOR = new Creator<SysMsgs>() {

        @Override
        public SysMsgs createFromParcel(Parcel source) {
            return new SysMsgs(source);
        }

        @Override
        public SysMsgs[] newArray(int size) {
            return new SysMsgs[size];
        }
    };
}
