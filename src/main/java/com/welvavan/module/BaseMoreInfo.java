package com.welvavan.module;

import android.os.Parcel;

/**
 * 分页信息：start 为下一页的起始位置，more 为 1 表示还有更多
 */
public class BaseMoreInfo extends BaseInfo
{
	/**
	 * 是否有更多
	 */
	public int more;

	/**
	 * 起始位置
	 */
	public int start;

	public BaseMoreInfo()
	{
	}

	public BaseMoreInfo(Parcel source)
	{
		super(source);
		more = source.readInt();
		start = source.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeInt(more);
		dest.writeInt(start);
	}

	@Override
	public String toString()
	{
		return "[more = " + more + ", start = " + start + " ] + " + super.toString();
	}
}
