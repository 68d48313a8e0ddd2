// Stand-in for Xiaomi push's command result (e.g. "register" with the registration id as first
// argument and result code 0 on success).
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage
{
	private final String mCommand;
	private final List<String> mArguments;
	private final long mResultCode;

	public MiPushCommandMessage(String command, List<String> arguments, long resultCode)
	{
		mCommand = command;
		mArguments = arguments;
		mResultCode = resultCode;
	}

	public String getCommand()
	{
		return mCommand;
	}

	public List<String> getCommandArguments()
	{
		return mArguments;
	}

	public long getResultCode()
	{
		return mResultCode;
	}

	@Override
	public String toString()
	{
		return "MiPushCommandMessage{command=" + mCommand + ", arguments=" + mArguments + ", resultCode=" + mResultCode + "}";
	}
}
