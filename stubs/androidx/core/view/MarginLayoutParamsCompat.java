// Stand-in for androidx.core's MarginLayoutParamsCompat, only the calls the served Flexbox 3.0.0
// makes: hands on to the framework MarginLayoutParams.
package androidx.core.view;

import android.view.ViewGroup;

public final class MarginLayoutParamsCompat
{
	private MarginLayoutParamsCompat()
	{
	}

	public static int getMarginStart(ViewGroup.MarginLayoutParams lp)
	{
		return lp.getMarginStart();
	}

	public static int getMarginEnd(ViewGroup.MarginLayoutParams lp)
	{
		return lp.getMarginEnd();
	}
}
