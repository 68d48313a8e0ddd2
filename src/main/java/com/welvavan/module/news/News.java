package com.welvavan.module.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条资讯：标题、封面图、图片数、评论数和发布时间
 */
public class News implements Parcelable
{
	public long infoId;
	public String title;
	/** 封面样式 */
	public String coverType;
	public List<String> covers = new ArrayList<>();
	public int imgCount;
	public int cmtCount;
	public long publishTime;
	/** 正文（详情接口返回的 HTML） */
	public String content;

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

	public static final Creator<News> CREATOR = JsonParcels.creator(News.class);
}
