/*
 * Wraps a user message around a CommentItem, together with an int type, a creation time and an
 * operation type, and supports Android Parcel and Java serialization. Apart from deserialization,
 * instances come only from the Parcel constructor, which CREATOR calls, since no other constructor
 * is declared. Fields must be read in the order writeToParcel writes them: int, long, parcelable
 * comment, int.
 */
package com.welvavan.data.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.topic.CommentItem;

import java.io.Serializable;

public class UserMsgItem
    implements Parcelable, Serializable
{
    private static final long serialVersionUID = -8772788238904765217L;

    private int contentType;
    private long createTime;
    // 评论本体
    private CommentItem content = null;
    private int operateType;

    protected UserMsgItem(Parcel in)
    {
        this.contentType = in.readInt();
        this.createTime = in.readLong();
        // A null comment written by writeParcelable comes back as null here. The CommentItem class
        // loader is needed to rebuild its class.
        this.content = in.readParcelable(CommentItem.class.getClassLoader());
        this.operateType = in.readInt();
    }

    public static final Creator<UserMsgItem> CREATOR = new Creator<UserMsgItem>()
    {
        public UserMsgItem createFromParcel(Parcel source)
        {
            return new UserMsgItem(source);
        }

        public UserMsgItem[] newArray(int size)
        {
            return new UserMsgItem[size];
        }
    };

    public int getContentType()
    {
        return contentType;
    }

    public void setContentType(int contentType)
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

    public CommentItem getContent()
    {
        return content;
    }

    public void setContent(CommentItem content)
    {
        this.content = content;
    }

    /**
     * Read-only: operateType is set only by the Parcel constructor or by deserialization.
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
        dest.writeInt(contentType);
        dest.writeLong(createTime);
        dest.writeParcelable(content, flags);
        dest.writeInt(operateType);
    }
}
