// Stand-in for the immersion status bar library copied into the app: which system bars to hide.
package com.welvavan.ui.component.immersionbar;

public enum BarHide
{
	FLAG_HIDE_STATUS_BAR,
	FLAG_HIDE_NAVIGATION_BAR,
	FLAG_HIDE_BAR,
	FLAG_SHOW_BAR
}
