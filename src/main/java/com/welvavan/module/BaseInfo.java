package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 所有接口返回的基类：status 为 1 表示成功，失败时 code 和 msg 说明原因
 */
public class BaseInfo implements Parcelable
{
	public int status;

	public int code;

	public String msg;

	public String title;

	public int keepEditor;

	public BaseInfo()
	{
	}

	public BaseInfo(Parcel source)
	{
		status = source.readInt();
		code = source.readInt();
		msg = source.readString();
		title = source.readString();
		keepEditor = source.readInt();
	}

	/** 复制另一个结果的状态 */
	public BaseInfo(BaseInfo other)
	{
		status = other.status;
		code = other.code;
		msg = other.msg;
		title = other.title;
		keepEditor = other.keepEditor;
	}

	public boolean isSucc()
	{
		return status == 1;
	}

	public static boolean isDataSucc(BaseInfo info)
	{
		return info != null && info.isSucc();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(status);
		dest.writeInt(code);
		dest.writeString(msg);
		dest.writeString(title);
		dest.writeInt(keepEditor);
	}

	@Override
	public String toString()
	{
		return "BaseInfo{status=" + status + ", code=" + code + ", msg='" + msg + "'}";
	}

	public static final Creator<BaseInfo> CREATOR = new Creator<BaseInfo>()
	{
		@Override
		public BaseInfo createFromParcel(Parcel source)
		{
			return new BaseInfo(source);
		}

		@Override
		public BaseInfo[] newArray(int size)
		{
			return new BaseInfo[size];
		}
	};
}
