// Stand-in for the renamed copy of a swipe-to-load layout library: the steps a refresh header or
// load-more footer is told about while it is pulled (how far, whether past its trigger point),
// released, done and reset.
package com.welvavan.widget.swipetoload;

public interface SwipeStateTrigger
{
	void onPrepare();

	void onMove(int yScrolled, boolean isComplete, boolean automatic);

	void onRelease();

	void onComplete();

	void onReset();
}
