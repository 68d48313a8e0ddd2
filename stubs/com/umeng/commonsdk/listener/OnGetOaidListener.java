// Stand-in for Umeng common's OAID callback.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener
{
	void onGetOaid(String oaid);
}
