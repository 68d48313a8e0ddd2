/*
 * Describes a promoted post: two ids, a position, two titles, an image URL, a description, a
 * creation time kept as a string and an open-type code. It converts to and from a Parcel as ints
 * and strings in one fixed sequence.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

public class GameAdvPost implements Parcelable {
    public int postid;
    public int cateid;
    public int position;
    public String posttitle;
    public String catetitle;
    public String imgurl;
    public String desc;
    public String createTime;
    public int openType;
    
	public GameAdvPost() {
	}

	public GameAdvPost(Parcel source) {
		// this() runs the empty constructor, which sets nothing, so every field here comes from
		// the parcel.
		this();
		postid = source.readInt();
		cateid = source.readInt();
		position = source.readInt();
		posttitle = source.readString();
		catetitle = source.readString();
		imgurl = source.readString();
		desc = source.readString();
		createTime = source.readString();
		openType = source.readInt();
	}
    
    
    
    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence of three ints, five strings and then one int must match the Parcel
		// constructor exactly.
		dest.writeInt(postid);
		dest.writeInt(cateid);
		dest.writeInt(position);
		dest.writeString(posttitle);
		dest.writeString(catetitle);
		dest.writeString(imgurl);
		dest.writeString(desc);
		dest.writeString(createTime);
		dest.writeInt(openType);
	}


	public static final Creator<GameAdvPost> CREATOR = new Creator<GameAdvPost>() {
        @Override
        public GameAdvPost createFromParcel(Parcel in) {
            return new GameAdvPost(in);
        }


        @Override
        public GameAdvPost[] newArray(int size) {
            return new GameAdvPost[size];
        }
    };
}
