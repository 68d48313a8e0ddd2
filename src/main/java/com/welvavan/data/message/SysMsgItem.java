/*
 * Holds one system message, made of a type, a creation time, a nested SysMsgContent, an operation
 * type and a copy text, and can cross an Android Parcel or Java serialization. writeToParcel and
 * the Parcel constructor share one field order: two longs, the parcelable content, an int, then a
 * string. CREATOR routes unparcelling through that constructor.
 */
package com.welvavan.data.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SysMsgItem
    implements Parcelable, Serializable
{
    private static final long serialVersionUID = -8772788238904765217L;

    private long contentType;
    private long createTime;
    private SysMsgContent content = null;
    private int operateType;
    public String copyContent;

    public SysMsgItem()
    {
    }

    public long getContentType()
    {
        return contentType;
    }

    public void setContentType(long contentType)
    {
        this.contentType = contentType;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public SysMsgContent getContent()
    {
        return content;
    }

    public void setContent(SysMsgContent contentTmp)
    {
        this.content = contentTmp;
    }

    /**
     * There is no setter, so operateType only gets a value other than 0 when the item is rebuilt
     * from a Parcel or by deserialization.
     */
    public int getOperateType()
    {
        return operateType;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(contentType);
        dest.writeLong(createTime);
        dest.writeParcelable(content, flags);
        dest.writeInt(operateType);
        dest.writeString(copyContent);
    }

    protected SysMsgItem(Parcel in)
    {
        this.contentType = in.readLong();
        this.createTime = in.readLong();
        // content may be null on both sides. The SysMsgContent class loader lets the parcel
        // recreate the nested object's class.
        this.content = in.readParcelable(SysMsgContent.class.getClassLoader());
        this.operateType = in.readInt();
        this.copyContent = in.readString();
    }

    public static final Creator<SysMsgItem> CREATOR = new Creator<SysMsgItem>()
    {
        public SysMsgItem createFromParcel(Parcel source)
        {
            return new SysMsgItem(source);
        }

        public SysMsgItem[] newArray(int size)
        {
            return new SysMsgItem[size];
        }
    };
}
