// Stand-in for androidx.core's CompoundButtonCompat, only the call the served Flexbox 3.0.0 makes:
// hands on to the framework CompoundButton.
package androidx.core.widget;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

public final class CompoundButtonCompat
{
	private CompoundButtonCompat()
	{
	}

	public static Drawable getButtonDrawable(CompoundButton button)
	{
		return button.getButtonDrawable();
	}
}
