// Stand-in for the Xiaomi game-center SDK's login callback: code 0 with an account on success.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener
{
	void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
