// Stand-in for the renamed copy of a swipe-to-load layout library: a load-more footer is told when
// loading starts and when there is nothing more to load.
package com.welvavan.widget.swipetoload;

public interface SwipeMoveTrigger
{
	void onLoadMore();

	void onNoMore();
}
