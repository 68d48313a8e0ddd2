// Stand-in for the renamed copy of a swipe-to-load layout library: a refresh header is told when
// the refresh starts.
package com.welvavan.widget.swipetoload;

public interface SwipeRefreshTrigger
{
	void onRefresh();
}
