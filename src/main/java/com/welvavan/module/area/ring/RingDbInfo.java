/*
 * Persists ring entries as rows of an ORMLite table and can also travel through an Android Parcel.
 * The string constants name the table and its columns and are reused in the field annotations, so
 * a column is renamed by changing its constant. The two static converters map between this row
 * form and RingInfo, turning the booleans playing and everClick into 0/1 integers and back.
 * Equality and hashing depend on id alone, the same key ORMLite uses as the primary key.
 */
package com.welvavan.module.area.ring;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = RingDbInfo.TABLE)
public class RingDbInfo implements Parcelable {
    public static final String TABLE = "hlx_ring_info";
    public static final String ID = "id";
    public static final String AUTHOR = "author";
    public static final String NAME = "name";
    public static final String CID = "cid";
    public static final String CNAME = "cname";
    public static final String INTRO = "intro";
    public static final String DOWNURL = "downurl";
    public static final String SECONDS = "seconds";
    public static final String SEQ = "seq";
    public static final String RECOMMEND = "recommend";
    public static final String PLAYCOUNT = "playcount";
    public static final String CREATETIME = "createtime";
    public static final String PLAYING = "playing";
    public static final String EVERCLICK = "everclick";
    public static final String ISFAVORITE = "isfavorite";
    public static final String DOWNLOADSTATUS = "downloadstatus";
    public static final String FILEPATH = "filepath";
    public static final String PAGESIZE = "pagesize";
    public static final String FLAG = "flag";

    /**
     * id = true makes this column the primary key, so ORMLite finds, updates and deletes rows by
     * it.
     */
    @DatabaseField(columnName = ID, id = true)
    public int id;
    @DatabaseField(columnName = AUTHOR)
    public String author;
    @DatabaseField(columnName = NAME)
    public String name;
    @DatabaseField(columnName = CID)
    public int cid;
    @DatabaseField(columnName = CNAME)
    public String cname;
    @DatabaseField(columnName = INTRO)
    public String intro;
    @DatabaseField(columnName = DOWNURL)
    public String downUrl;
    @DatabaseField(columnName = SECONDS)
    public int seconds;
    @DatabaseField(columnName = SEQ)
    public int seq;
    @DatabaseField(columnName = RECOMMEND)
    public int recommend;
    @DatabaseField(columnName = PLAYCOUNT)
    public int playCount;
    @DatabaseField(columnName = CREATETIME)
    public long createTime;
    /**
     * Holds RingInfo.playing as an integer; getRingInfo reads only 1 as true.
     */
    @DatabaseField(columnName = PLAYING)
    public int playing;
    @DatabaseField(columnName = EVERCLICK)
    public int everClick;
    @DatabaseField(columnName = ISFAVORITE)
    public int isfavorite;
    /**
     * The download state, file path and page size exist only in this row form; RingInfo has no
     * fields for them.
     */
    @DatabaseField(columnName = DOWNLOADSTATUS)
    public int downloadStatus;
    @DatabaseField(columnName = FILEPATH)
    public String filePath;
    @DatabaseField(columnName = PAGESIZE)
    public long pageSize;
    @DatabaseField(columnName = FLAG)
    public int flag;

    public RingDbInfo() {
    }

    /**
     * Reads all nineteen fields in the exact order writeToParcel writes them, including the two
     * longs createTime and pageSize. Adding or reordering a field on one side only misaligns every
     * read after it.
     */
    public RingDbInfo(Parcel in) {
        this();
        this.id = in.readInt();
        this.author = in.readString();
        this.name = in.readString();
        this.cid = in.readInt();
        this.cname = in.readString();
        this.intro = in.readString();
        this.downUrl = in.readString();
        this.seconds = in.readInt();
        this.seq = in.readInt();
        this.recommend = in.readInt();
        this.playCount = in.readInt();
        this.createTime = in.readLong();
        this.playing = in.readInt();
        this.everClick = in.readInt();
        this.isfavorite = in.readInt();
        this.downloadStatus = in.readInt();
        this.filePath = in.readString();
        this.pageSize = in.readLong();
        this.flag = in.readInt();
    }

    /**
     * Android requires this field to be public static final and named CREATOR so a Parcel can find
     * it; createFromParcel goes through readInfo, and newArray goes through newInfoArray.
     */
    public static final Parcelable.Creator<RingDbInfo> CREATOR = new Parcelable.Creator<RingDbInfo>() {

        public RingDbInfo readInfo(Parcel in) {
            return new RingDbInfo(in);
        }

        public RingDbInfo[] newInfoArray(int size) {
            return new RingDbInfo[size];
        }

        @Override
        public RingDbInfo createFromParcel(Parcel source) {
            return readInfo(source);
        }

        @Override
        public RingDbInfo[] newArray(int size) {
            return newInfoArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same sequence the Parcel constructor reads; the long fields use writeLong, so
     * they must be read with readLong at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.author);
        dest.writeString(this.name);
        dest.writeInt(this.cid);
        dest.writeString(this.cname);
        dest.writeString(this.intro);
        dest.writeString(this.downUrl);
        dest.writeInt(this.seconds);
        dest.writeInt(this.seq);
        dest.writeInt(this.recommend);
        dest.writeInt(this.playCount);
        dest.writeLong(this.createTime);
        dest.writeInt(this.playing);
        dest.writeInt(this.everClick);
        dest.writeInt(this.isfavorite);
        dest.writeInt(this.downloadStatus);
        dest.writeString(this.filePath);
        dest.writeLong(this.pageSize);
        dest.writeInt(this.flag);
    }

    /**
     * Builds a fresh row by copying field by field. playing and everClick become 1 for true and 0
     * for false, while the row-only fields stay at 0 or null. A null argument throws
     * NullPointerException on the first read.
     */
    public static RingDbInfo getDbInfo(RingInfo ringInfo) {
        RingDbInfo ringData = new RingDbInfo();
        ringData.id = ringInfo.id;
        ringData.author = ringInfo.author;
        ringData.name = ringInfo.name;
        ringData.cid = ringInfo.cid;
        ringData.cname = ringInfo.cname;
        ringData.intro = ringInfo.intro;
        ringData.downUrl = ringInfo.downUrl;
        ringData.seconds = ringInfo.seconds;
        ringData.seq = ringInfo.seq;
        ringData.recommend = ringInfo.recommend;
        ringData.playCount = ringInfo.playCount;
        ringData.createTime = ringInfo.createTime;
        ringData.playing = ringInfo.playing ? 1 : 0;
        ringData.everClick = ringInfo.everClick ? 1 : 0;
        ringData.isfavorite = ringInfo.isfavorite;
        ringData.flag = ringInfo.flag;
        return ringData;
    }

    /**
     * Maps a row back to a RingInfo. Any stored value other than 1, such as 2 or -1, yields false
     * for playing and everClick, and the row-only fields are not carried over.
     */
    public static RingInfo getRingInfo(RingDbInfo ringDbInfo) {
        RingInfo ringInfo = new RingInfo();
        ringInfo.id = ringDbInfo.id;
        ringInfo.author = ringDbInfo.author;
        ringInfo.name = ringDbInfo.name;
        ringInfo.cid = ringDbInfo.cid;
        ringInfo.cname = ringDbInfo.cname;
        ringInfo.intro = ringDbInfo.intro;
        ringInfo.downUrl = ringDbInfo.downUrl;
        ringInfo.seconds = ringDbInfo.seconds;
        ringInfo.seq = ringDbInfo.seq;
        ringInfo.recommend = ringDbInfo.recommend;
        ringInfo.playCount = ringDbInfo.playCount;
        ringInfo.createTime = ringDbInfo.createTime;
        ringInfo.playing = ringDbInfo.playing == 1;
        ringInfo.everClick = ringDbInfo.everClick == 1;
        ringInfo.isfavorite = ringDbInfo.isfavorite;
        ringInfo.flag = ringDbInfo.flag;
        return ringInfo;
    }


    /**
     * Two rows are equal when their ids match, whatever their other columns hold, so a HashSet
     * keeps only one entry per id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        RingDbInfo ringInfo = (RingDbInfo) o;

        return this.id == ringInfo.id;
    }

    /**
     * Returns id itself, consistent with equals: equal ids give equal hashes.
     */
    @Override
    public int hashCode() {
        return this.id;
    }
}
