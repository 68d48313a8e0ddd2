// Stand-in for Xiaomi push's message: what the stand-in service would deliver (it delivers none).
package com.xiaomi.mipush.sdk;

public class MiPushMessage
{
	private final String mContent;
	private final int mNotifyId;

	public MiPushMessage(String content, int notifyId)
	{
		mContent = content;
		mNotifyId = notifyId;
	}

	public String getContent()
	{
		return mContent;
	}

	public int getNotifyId()
	{
		return mNotifyId;
	}

	@Override
	public String toString()
	{
		return "MiPushMessage{content=" + mContent + ", notifyId=" + mNotifyId + "}";
	}
}
