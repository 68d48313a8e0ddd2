// Stand-in for the renamed copy of a scrollable-header layout library: snaps the header to a y after a
// delay (ms) with an animation.
package com.welvavan.widget.scrollable;

public class DelayedSnapAnimator
{
	private final int delay;

	public DelayedSnapAnimator(int delay)
	{
		this.delay = delay;
	}

	void snap(final ScrollableLayout layout, final int y)
	{
		layout.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				layout.createScrollAnimator(y).start();
			}
		}, delay);
	}
}
