// Stand-in for the app's day/night theme library: what a theme builder re-applies after a switch of
// the day/night style.
package com.skin.theme.setter;

import android.content.res.Resources;

public abstract class ViewSetter
{
	public abstract void apply(Resources.Theme theme);
}
