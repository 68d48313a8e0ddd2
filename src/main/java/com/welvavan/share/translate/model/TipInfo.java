/*
 * Holds a tip message, empty by default, and a display time, zero by default.
 */
package com.welvavan.share.translate.model;

public class TipInfo
{
	private String tipMsg = "";
	private long displayTime = 0;
	
	public String getTipMsg()
	{
		return tipMsg;
	}
	public void setTipMsg(String tipMsg)
	{
		this.tipMsg = tipMsg;
	}
	public long getDisplayTime()
	{
		return displayTime;
	}
	public void setDisplayTime(long displayTime)
	{
		this.displayTime = displayTime;
	}
}
