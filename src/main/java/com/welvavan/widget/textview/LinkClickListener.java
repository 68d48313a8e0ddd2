package com.welvavan.widget.textview;

import android.view.View;

/**
 * Told which link text of a text view was tapped.
 */
public interface LinkClickListener
{
	void onLinkClicked(View textView, String clickedString);
}
