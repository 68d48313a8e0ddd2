package com.welvavan.module.news;

import android.os.Parcel;

import com.welvavan.data.JsonParcels;
import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;

/**
 * 资讯评论列表
 */
public class NewsCommentResult extends BaseMoreInfo
{
	public ArrayList<NewsCommentItem> list = new ArrayList<>();

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		JsonParcels.write(dest, this);
	}

	public static final Creator<NewsCommentResult> CREATOR = JsonParcels.creator(NewsCommentResult.class);
}
