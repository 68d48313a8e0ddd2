/*
 * Holds a peer's id, nick, icon id, connection type and IP, converting them to and from an SSID
 * through UserId and into an underscore-joined message.
 */
package com.welvavan.share.translate.model;

import com.welvavan.logger.Logger;
import com.welvavan.share.util.UserId;

/**
 * peer的信息，包括id、昵称、头像和ip地址等
 * 
 *
 */
public class ShareInfo
{
	public static final int TYPE_NONE = 0;
	/** wifi连接的手机*/
	public static final int TYPE_WIFI = 1;
	private String peerId = "";//peer id, 目前用android id
	private String nick = "";//用户昵称
	private short iconId;//头像id
	private int type = TYPE_NONE;
	private String ip = "";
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

	public String toSsid()
	{
		UserId id = new UserId(this.iconId, this.peerId, this.nick);
		String ssid = id.getId();
		return ssid;
	}
	
	/**
	 * Only id, nick and icon id are taken from the SSID, and type and ip keep their values. A null
	 * parse result leaves every field unchanged, and exceptions are logged rather than thrown.
	 */
	public void parseSsid(String msg)
	{
		try
		{
			UserId id = UserId.parseId(msg);
			if (id != null)
			{
				this.peerId = id.getAndroidId();
				this.nick = id.getNickName();
				this.iconId = id.getHeadIndex();
			}
		}
		catch (Exception e)
		{
			Logger.error(this, "share get msg from ssid %s", e);
		}
	}
	
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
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
	 * Produces the five-part form that PeerInfo.parseSsid reads; for example, id a1, nick Tom,
	 * icon 3, type 1 and ip x give a1_Tom_3_1_x.
	 */
	public String toMessage()
	{
		//peerId_nick_iconId_type_ip
		return this.getId() + '_' + this.getNick() + '_' + this.getIconId() + '_' + this.getType() + '_' + this.getIp();
	}
}
