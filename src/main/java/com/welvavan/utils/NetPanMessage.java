package com.welvavan.utils;

import com.welvavan.module.GameInfo;

/** A request to download a game whose link may have to be resolved first. */
public class NetPanMessage
{
	public GameInfo gameInfo;
	public int flag;
	public String extra;
}
