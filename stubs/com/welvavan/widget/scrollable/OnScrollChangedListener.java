// Stand-in for the renamed copy of a scrollable-header layout library: told each time the layout's scroll
// changes (y, the previous y, the largest y).
package com.welvavan.widget.scrollable;

public interface OnScrollChangedListener
{
	void onScrollChanged(int y, int oldY, int maxY);
}
