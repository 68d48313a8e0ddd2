// Stand-in for the app's day/night theme library: a list adapter whose item views follow the theme.
// It names the (child view id, attr) pairs of its rows on the list setter it is bound to.
package com.skin.theme;

import com.skin.theme.setter.ListViewSkinSetter;

public interface GameItemListener
{
	void applySkin(ListViewSkinSetter setter);
}
