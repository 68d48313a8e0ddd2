/*
 * Describes one ring entry in memory and moves it between components through an Android Parcel.
 * writeToParcel and the protected Parcel constructor share one fixed field order, with the two
 * booleans written as single bytes, and CREATOR rebuilds instances from that stream. Identity is
 * the id field alone, matching RingDbInfo, which converts to and from this class for storage.
 */
package com.welvavan.module.area.ring;

import android.os.Parcel;
import android.os.Parcelable;

public class RingInfo implements Parcelable {
    public int id;
    public String author;
    public String name;
    public int cid;
    public String cname;
    public String intro;
    public String downUrl;
    public int seconds;
    public int seq;
    public int recommend;
    public int playCount;
    public long createTime;
    /**
     * Kept as a boolean here but stored as 0/1 in RingDbInfo; in a Parcel it takes one byte.
     */
    public boolean playing;
    public boolean everClick;
    /**
     * isfavorite stays an int in every form, so it is copied without conversion.
     */
    public int isfavorite;
    public int flag;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getIntro() {
        return this.intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }


    public String getDownUrl() {
        return this.downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isEverClick() {
        return everClick;
    }

    public void setEverClick(boolean everClick) {
        this.everClick = everClick;
    }


    @Override
    public String toString() {
        return "RingInfo{" +
                "id=" + id +
                ", author='" + author + '\'' +
                ", name='" + name + '\'' +
                ", cid='" + cid + '\'' +
                ", cname='" + cname + '\'' +
                ", intro='" + intro + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", seconds=" + seconds +
                ", seq=" + seq +
                ", recommend=" + recommend +
                ", playCount=" + playCount +
                ", createTime=" + createTime +
                ", playing=" + playing +
                ", everClick=" + everClick +
                ", isfavorite=" + isfavorite +
                ", flag=" + flag +
                '}';
    }

    /**
     * Entries with the same id are equal even if their name, url or play state differ, so lookups
     * such as indexOf or contains match on id only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        RingInfo ringInfo = (RingInfo) o;

        return this.id == ringInfo.id;
    }

    /**
     * The id itself is the hash, consistent with equals.
     */
    @Override
    public int hashCode() {
        return this.id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: twelve values up to createTime, then playing and
     * everClick as one byte each (1 or 0), then isfavorite and flag. The Parcel constructor must
     * read in the same order.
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
        dest.writeByte(this.playing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.everClick ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isfavorite);
        dest.writeInt(this.flag);
    }

    public RingInfo() {
    }

    /**
     * Reads back in writeToParcel's order; any nonzero byte counts as true, so a byte of 1
     * restores true and 0 restores false.
     */
    protected RingInfo(Parcel in) {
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
        this.playing = in.readByte() != 0;
        this.everClick = in.readByte() != 0;
        this.isfavorite = in.readInt();
        this.flag = in.readInt();
    }

    /**
     * Public static final and named CREATOR, as Parcelable requires. createFromParcel goes through
     * readInfo to the protected constructor, and newArray returns an array of nulls of the given
     * size.
     */
    public static final Parcelable.Creator<RingInfo> CREATOR = new Parcelable.Creator<RingInfo>() {
        public RingInfo readInfo(Parcel in) {
            return new RingInfo(in);
        }

        public RingInfo[] newInfoArray(int size) {
            return new RingInfo[size];
        }

        @Override
        public RingInfo createFromParcel(Parcel source) {
            return readInfo(source);
        }

        @Override
        public RingInfo[] newArray(int size) {
            return newInfoArray(size);
        }
    };
}
