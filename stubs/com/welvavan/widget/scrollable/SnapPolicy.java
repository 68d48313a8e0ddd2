// Stand-in for the renamed copy of a scrollable-header layout library: where a fling or a drag of the
// header should end; the layout goes to the y it answers.
package com.welvavan.widget.scrollable;

public interface SnapPolicy
{
	int adjustFlingTarget(ScrollableLayout layout, boolean isScrollingBottom, int nowY, int suggestedY, int maxY);

	int adjustScrollEnd(ScrollableLayout layout, int nowY, int maxY);
}
