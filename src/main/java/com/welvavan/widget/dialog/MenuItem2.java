package com.welvavan.widget.dialog;

/**
 * One entry of a {@link MenuDialog}: its title, an optional icon and a tag the listener reads back.
 */
public class MenuItem2
{
	private final Object tag;
	private final String title;
	private final int iconResId;

	public MenuItem2(Object tag, String title)
	{
		this(tag, title, 0);
	}

	public MenuItem2(Object tag, String title, int iconResId)
	{
		this.tag = tag;
		this.title = title;
		this.iconResId = iconResId;
	}

	public Object getTag()
	{
		return tag;
	}

	public String getTitle()
	{
		return title;
	}

	/** The icon's drawable id, 0 for none. */
	public int getIconResId()
	{
		return iconResId;
	}

	@Override
	public String toString()
	{
		return title;
	}
}
