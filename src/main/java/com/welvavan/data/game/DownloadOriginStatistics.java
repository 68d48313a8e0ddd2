/*
 * Records where a download began as seven strings: source, category, tag, sort order, topic, page
 * and page path. They parcel in declaration order. The no-argument constructor sets every field to
 * an empty string rather than null, so fields a caller never fills are non-null.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadOriginStatistics implements Parcelable {
    public String from;
    public String catename; // 分类
    public String tagname; // 标签
    public String ordername; // 排序方式
    public String topicname; // 专题名称
    public String page; // 页面
    public String pagepath;


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven strings are written in a fixed order, and the Parcel constructor reads the same
        // seven in the same order.
        dest.writeString(from);
        dest.writeString(catename);
        dest.writeString(tagname);
        dest.writeString(ordername);
        dest.writeString(topicname);
        dest.writeString(page);
        dest.writeString(pagepath);
    }


    public DownloadOriginStatistics() {
        from = "";
        catename = "";
        tagname = "";
        ordername = "";
        topicname = "";
        page = "";
        pagepath = "";
    }


    /**
     * Unlike the no-argument constructor, this one can leave fields null if a caller set them to
     * null before parcelling.
     */
    protected DownloadOriginStatistics(Parcel in) {
        from = in.readString();
        catename = in.readString();
        tagname = in.readString();
        ordername = in.readString();
        topicname = in.readString();
        page = in.readString();
        pagepath = in.readString();
    }


    public static final Creator<DownloadOriginStatistics> CREATOR = new Creator<DownloadOriginStatistics>() {
        @Override
        public DownloadOriginStatistics createFromParcel(Parcel source) {
            return new DownloadOriginStatistics(source);
        }


        @Override
        public DownloadOriginStatistics[] newArray(int size) {
            return new DownloadOriginStatistics[size];
        }
    };
}
