/*
 * Holds one peer's id, nick, icon id, IP and hot flag, set through setters or parsed from an
 * underscore-joined string.
 */
package com.welvavan.share.translate.model;

//peerId_nick_iconId_type_ip
public class PeerInfo
{
	private String peerId = "";//peer id, 目前用android id
	private String nick = "";//用户昵称
	private short iconId;//头像id
	private String ip;
	
	private boolean hot;
	public String getId()
	{
		return peerId;
	}
	public void setId(String id)
	{
		this.peerId = id;
	}
	public String getNick()
	{
		return nick;
	}
	public void setNick(String nick)
	{
		this.nick = nick;
	}
	
	public int getIconId()
	{
		return iconId;
	}
	public void setIconId(int icon_id)
	{
		this.iconId = (short)icon_id;
	}

	public String getIp()
	{
		return ip;
	}	
	public void setIp(String ip)
	{
		this.ip = ip;
	}
	
	/**
	 * Applies only when splitting on underscores gives exactly five parts, so a nick containing an
	 * underscore is ignored. The fourth part is skipped. If the icon id is not a valid short,
	 * peerId and nick are already set while iconId and ip keep their old values.
	 */
	public void parseSsid(String msg)
	{
		try
		{
			if (null == msg || 0 == msg.trim().length()) return;
			
			String[] spilt = msg.split("_");
			if (spilt.length == 5)
			{
				this.peerId = spilt[0];
				this.nick = spilt[1];
				this.iconId = Short.parseShort(spilt[2]);
				this.ip = spilt[4];
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	public boolean isHot()
	{
		return this.hot;
	}
	
	public void setHot(boolean isHot)
	{
		this.hot = isHot;
	}
}
