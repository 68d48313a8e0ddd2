/*
 * Parcelable page of user messages built like SysMsgs: more, start and a typed list of UserMsgItem
 * follow BaseInfo's fields. It has no public constructor, so outside a subclass instances come
 * from CREATOR reading a Parcel.
 */
package com.welvavan.module.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.message.UserMsgItem;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class UserMsgs extends BaseInfo implements Parcelable {

    public int more;
    public String start;
    /**
     * The empty list set here is replaced in the Parcel constructor, so after unparcelling datas
     * is whatever createTypedArrayList returns, which is null if a null list was written.
     */
    public List<UserMsgItem> datas = new ArrayList<UserMsgItem>();

    protected UserMsgs(Parcel in) {
        super(in);
        this.more = in.readInt();
        this.start = in.readString();
        // The read order more, start, datas mirrors writeToParcel; changing one side alone would
        // make later reads take the wrong bytes.
        this.datas = in.createTypedArrayList(UserMsgItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.more);
        dest.writeString(this.start);
        dest.writeTypedList(datas);
    }

    public static final Creator<UserMsgs> CREATOR = new Creator<UserMsgs>() {

        @Override
        public UserMsgs createFromParcel(Parcel source) {
            return new UserMsgs(source);
        }

        @Override
        public UserMsgs[] newArray(int size) {
            return new UserMsgs[size];
        }
    };
}
