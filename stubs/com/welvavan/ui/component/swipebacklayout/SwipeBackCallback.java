// Stand-in for the swipe-back library copied into the app: what an activity with swipe-back offers.
package com.welvavan.ui.component.swipebacklayout;

public interface SwipeBackCallback
{
	SwipeBackLayout getSwipeBackLayout();

	void setSwipeBackEnable(boolean enable);

	void makeTranslucent();
}
