// Stand-in for Umeng common's UMConfigure, only getOaid: no device-vendor OAID service exists here,
// so the listener gets an empty OAID.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure
{
	private UMConfigure()
	{
	}

	public static void getOaid(Context context, OnGetOaidListener listener)
	{
		if (listener != null)
		{
			listener.onGetOaid("");
		}
	}
}
