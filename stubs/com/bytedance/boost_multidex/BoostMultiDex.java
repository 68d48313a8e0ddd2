// Stand-in for BoostMultiDex, a loader of secondary dex files on old Dalvik devices: this build has
// no secondary dex, so it installs nothing.
package com.bytedance.boost_multidex;

import android.content.Context;

public class BoostMultiDex
{
	private BoostMultiDex()
	{
	}

	public static void install(Context context)
	{
	}
}
