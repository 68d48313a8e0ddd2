// Stand-in for the app's embedded image library: told each time the cached bitmaps grow or shrink.
package com.welvavan.image.pipeline.memory;

public interface BitmapCounterTracker
{
	void onIncrease(BitmapCounter counter);

	void onDecrease(BitmapCounter counter);
}
