package com.welvavan.module.picture;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * 一张图片：本地路径（编辑后的路径）、上传后的地址和 fid、尺寸，gif 另有地址和 fid
 */
public class PictureUnit implements Parcelable
{
	public long id;
	public String localPath;
	public String editedLocalPath;
	public String url;
	public String fid;
	public String gifUrl;
	public String gifFid;
	public int width;
	public int height;
	private boolean isGif;

	public PictureUnit()
	{
	}

	public boolean getIsGif()
	{
		return isGif;
	}

	public void setIsGif(boolean isGif)
	{
		this.isGif = isGif;
	}

	/** 同一个本地文件（没有本地文件时同一个地址）即同一张图 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof PictureUnit))
		{
			return false;
		}
		PictureUnit other = (PictureUnit) o;
		if (localPath != null || other.localPath != null)
		{
			return localPath != null && localPath.equals(other.localPath);
		}
		return url != null && url.equals(other.url);
	}

	@Override
	public int hashCode()
	{
		return localPath != null ? localPath.hashCode() : url != null ? url.hashCode() : 0;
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

	public static final Creator<PictureUnit> CREATOR = JsonParcels.creator(PictureUnit.class);
}
