// Stand-in for LinkedME's link properties, passed to the app's screen as the "lmLinkProperties"
// intent extra: the link's control parameters (e.g. "JumpActivity").
package com.microquation.linkedme.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class LinkProperties implements Parcelable
{
	private final HashMap<String, String> mControlParams = new HashMap<>();

	public LinkProperties()
	{
	}

	private LinkProperties(Parcel in)
	{
		int size = in.readInt();
		for (int i = 0; i < size; i++)
		{
			mControlParams.put(in.readString(), in.readString());
		}
	}

	public HashMap<String, String> getControlParams()
	{
		return mControlParams;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(mControlParams.size());
		for (java.util.Map.Entry<String, String> entry : mControlParams.entrySet())
		{
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}
	}

	public static final Creator<LinkProperties> CREATOR = new Creator<LinkProperties>()
	{
		@Override
		public LinkProperties createFromParcel(Parcel in)
		{
			return new LinkProperties(in);
		}

		@Override
		public LinkProperties[] newArray(int size)
		{
			return new LinkProperties[size];
		}
	};
}
