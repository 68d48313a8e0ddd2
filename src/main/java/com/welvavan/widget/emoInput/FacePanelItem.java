package com.welvavan.widget.emoInput;

/**
 * One cell of the face panel: a face code such as "[微笑]", or {@link EmojiParser#DELETE}.
 */
public class FacePanelItem
{
	public String text;

	public FacePanelItem(String text)
	{
		this.text = text;
	}
}
