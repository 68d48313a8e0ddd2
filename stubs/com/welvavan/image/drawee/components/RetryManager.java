// Stand-in for the app's embedded image library: counts tap-to-retry attempts of a failed image
// (off unless enabled; at most four).
package com.welvavan.image.drawee.components;

public class RetryManager
{
	private boolean tapToRetryEnabled;
	private int maxTapToRetryAttempts;
	private int tapToRetryAttempts;

	public void init()
	{
		tapToRetryEnabled = false;
		maxTapToRetryAttempts = 4;
		reset();
	}

	public void reset()
	{
		tapToRetryAttempts = 0;
	}

	public void setTapToRetryEnabled(boolean enabled)
	{
		tapToRetryEnabled = enabled;
	}

	public boolean shouldRetryOnTap()
	{
		return tapToRetryEnabled && tapToRetryAttempts < maxTapToRetryAttempts;
	}

	public void notifyTapToRetry()
	{
		tapToRetryAttempts++;
	}
}
