// Stand-in for the app's day/night theme library: a view that themes itself. The builder it is added
// to asks it for its (view, attr) pairs once and tells it after each switch of the day/night style.
package com.skin.theme;

public interface ThemeAware
{
	ThemeDelegate.ThemeBuilder buildTheme(ThemeDelegate.ThemeBuilder builder);

	void onThemeChanged();
}
