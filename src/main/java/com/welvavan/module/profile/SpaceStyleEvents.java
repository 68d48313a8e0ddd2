package com.welvavan.module.profile;

/**
 * Events of the profile space (background style and photos).
 */
public class SpaceStyleEvents
{
	/**
	 * A space style was applied.
	 */
	public static final int STYLE_CHANGED = 1;

	/**
	 * The normal style was applied: sliced or not, photos.
	 */
	public static final int NORMAL_STYLE_APPLIED = 2;

	/**
	 * The profile photos changed.
	 */
	public static final int PHOTOS_UPDATED = 3;
}
