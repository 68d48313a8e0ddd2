package com.welvavan.module.picture;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * 一段视频：本地路径、时长、大小、尺寸，上传后的地址和 fid，封面图的 fid 和地址
 */
public class VideoUnit implements Parcelable
{
	public String localPath;
	public long length;
	public long size;
	public int width;
	public int height;
	public String url;
	public String fid;
	public String imgurl;
	public String imgfid;
	public String imgCoverFid;

	public VideoUnit(String localPath, long length)
	{
		this.localPath = localPath;
		this.length = length;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		JsonParcels.write(dest, this);
	}

	public static final Creator<VideoUnit> CREATOR = JsonParcels.creator(VideoUnit.class);
}
