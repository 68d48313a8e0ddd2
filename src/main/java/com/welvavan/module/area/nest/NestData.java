package com.welvavan.module.area.nest;

import android.os.Parcel;

import com.welvavan.data.JsonParcels;
import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;

/**
 * 一个专题窝：专题介绍和文章列表
 */
public class NestData extends BaseMoreInfo
{
	public Topic topic;
	public ArrayList<NestArticle> articlelist = new ArrayList<>();

	public static class Topic
	{
		public String name;
		public String desc;
	}

	/** 一篇文章或下级专题窝，style 决定点击后打开的方式 */
	public static class NestArticle
	{
		public int id;
		public int style;
		public String title;
		public String desc;
		public String logo;
		public String articleUrl;
		public String author;
		public long createTime;
		public int isVideo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		JsonParcels.write(dest, this);
	}

	public static final Creator<NestData> CREATOR = JsonParcels.creator(NestData.class);
}
