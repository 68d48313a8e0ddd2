// Stand-in for the renamed copy of a scrollable-header layout library: whether the content under the
// header can still scroll in a direction (negative: up).
package com.welvavan.widget.scrollable;

public interface ScrollableView
{
	boolean canScrollVertically(int direction);
}
