package com.welvavan.widget.video.controller;

/**
 * What a drag over a video controller does: nothing yet, seek (horizontal), volume (vertical on
 * the right half) or brightness (vertical on the left half).
 */
public enum TouchType
{
	NONE, HORIZONTAL, VOLUME, BRIGHTNESS
}
