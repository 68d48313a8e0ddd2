package com.welvavan.framework.base.utils;

/** Receives a text file line by line, without the line terminator. */
public interface LineCallback
{
	void onLine(String line);
}
