/*
 * Base for paged responses whose paging marker is a string: it adds a more flag and a start value
 * after the fields the parent parcels.
 */
package com.welvavan.module;

import android.os.Parcel;

/**
 * 分页信息，采用的是string作为分页标识
 */
public abstract class StringBaseMoreInfo extends BaseInfo
{
    /**
     * 是否有更多
     */
    public int more;

    /**
     * 起始位置
     */
    public String start;

    public StringBaseMoreInfo()
    {
    }

    public StringBaseMoreInfo(Parcel source)
    {
        super(source);
        // Read order must match writeToParcel: parent fields first, then more, then start, or
        // values shift into the wrong fields.
        more = source.readInt();
        start = source.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(more);
        dest.writeString(start);
    }

    @Override
    public String toString()
    {
        return "[more = " + more + ", start = " + start + " ] + " + super.toString();
    }
}
