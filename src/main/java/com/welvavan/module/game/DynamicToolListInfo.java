/*
 * Holds one titled set of tools plus the id of the set that follows it, and passes them through a
 * Parcel after the BaseInfo fields.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.List;

public class DynamicToolListInfo extends BaseInfo {
    public int setId;
    public int nextSetId;
    public String setTitle;
    public List<ShortDescribe> toolList;

    public DynamicToolListInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is title, setId, nextSetId, then the tool list; the Parcel constructor reads
        // in exactly this order, so any reordering here must be mirrored there.
        super.writeToParcel(dest, flags);
        dest.writeString(setTitle);
        dest.writeInt(setId);
        dest.writeInt(nextSetId);
        dest.writeTypedList(toolList);
    }

    protected DynamicToolListInfo(Parcel in) {
        super(in);
        this.setTitle = in.readString();
        this.setId = in.readInt();
        this.nextSetId = in.readInt();
        // Yields null if toolList was null when written.
        this.toolList = in.createTypedArrayList(ShortDescribe.CREATOR);
    }

    public static final Parcelable.Creator<DynamicToolListInfo> CREATOR = new Parcelable.Creator<DynamicToolListInfo>() {
        @Override
        public DynamicToolListInfo createFromParcel(Parcel source) {
            return new DynamicToolListInfo(source);
        }

        @Override
        public DynamicToolListInfo[] newArray(int size) {
            return new DynamicToolListInfo[size];
        }
    };
}
