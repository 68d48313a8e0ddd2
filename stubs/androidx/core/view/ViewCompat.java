// Stand-in for androidx.core's ViewCompat, only the call the served Flexbox 3.0.0 makes (its POM's
// androidx artifacts are left out): hands on to the framework View.
package androidx.core.view;

import android.view.View;

public final class ViewCompat
{
	private ViewCompat()
	{
	}

	public static int getLayoutDirection(View view)
	{
		return view.getLayoutDirection();
	}
}
