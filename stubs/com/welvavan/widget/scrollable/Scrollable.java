// Stand-in for the renamed copy of a scrollable-header layout library: told when a fling that collapsed
// the header has speed left, so the content can go on scrolling by y pixels over duration ms.
package com.welvavan.widget.scrollable;

public interface Scrollable
{
	default void onFlingOver(int y, long duration)
	{
	}
}
