// Stand-in for the LinkedME deep-link SDK: no link service is reached here, so no deep link ever
// opens a screen; the immediate-mode flag is only kept.
package com.microquation.linkedme.android;

public class LinkedME
{
	private static final LinkedME INSTANCE = new LinkedME();

	private boolean mImmediate;

	private LinkedME()
	{
	}

	public static LinkedME getInstance()
	{
		return INSTANCE;
	}

	public void setImmediate(boolean immediate)
	{
		mImmediate = immediate;
	}
}
