/*
 * Holds a news id and title, filled from a JSON object, from setters or from a Parcel.
 * writeToParcel and the Parcel constructor use the same order: long, then string.
 */
package com.welvavan.data.news;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsMsgItem
    implements Parcelable
{
    // 资讯id
    private long newsID;
    // 标题
    private String title;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(newsID);
        dest.writeString(title);
    }

    public NewsMsgItem()
    {
    }

    /**
     * optLong and optString fall back to defaults instead of failing on a missing or mismatched
     * key, so a JSON object without "newsID" gives newsID 0. Keys are case-sensitive, so "newsId"
     * would not match.
     */
    public NewsMsgItem(JSONObject obj) throws JSONException
    {
        newsID = obj.optLong("newsID");
        title = obj.optString("title");
    }

    protected NewsMsgItem(Parcel in)
    {
        this.newsID = in.readLong();
        this.title = in.readString();
    }

    public static final Creator<NewsMsgItem> CREATOR = new Creator<NewsMsgItem>()
    {
        public NewsMsgItem createFromParcel(Parcel source)
        {
            return new NewsMsgItem(source);
        }

        public NewsMsgItem[] newArray(int size)
        {
            return new NewsMsgItem[size];
        }
    };

    public long getNewsID()
    {
        return newsID;
    }

    public void setNewsID(long newsID)
    {
        this.newsID = newsID;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
