package ishare;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Share protocol message: a peer joining the room: who sends it, whom it is for (a single login), and the peer's id, nick, icon, IP and whether it owns the hotspot.
 */
public final class IshareLogin extends IshareMessage
{
	private IshareLogin()
	{
		super("issssisi");
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static IshareLogin parseFrom(byte[] data) throws InvalidProtocolBufferException
	{
		return parse(new IshareLogin(), data);
	}

	public int getType()
	{
		return getInt(1);
	}

	public String getSender()
	{
		return getString(2);
	}

	public String getRecevier()
	{
		return getString(3);
	}

	public String getId()
	{
		return getString(4);
	}

	public String getNick()
	{
		return getString(5);
	}

	public int getIcon()
	{
		return getInt(6);
	}

	public String getIp()
	{
		return getString(7);
	}

	public int getIsHot()
	{
		return getInt(8);
	}

	public static final class Builder
	{
		private final IshareLogin message = new IshareLogin();

		public Builder setType(int type)
		{
			message.set(1, type);
			return this;
		}

		public Builder setSender(String sender)
		{
			message.set(2, sender);
			return this;
		}

		public Builder setRecevier(String recevier)
		{
			message.set(3, recevier);
			return this;
		}

		public Builder setId(String id)
		{
			message.set(4, id);
			return this;
		}

		public Builder setNick(String nick)
		{
			message.set(5, nick);
			return this;
		}

		public Builder setIcon(int icon)
		{
			message.set(6, icon);
			return this;
		}

		public Builder setIp(String ip)
		{
			message.set(7, ip);
			return this;
		}

		public Builder setIsHot(int isHot)
		{
			message.set(8, isHot);
			return this;
		}

		public IshareLogin build()
		{
			return message.copyTo(new IshareLogin());
		}
	}
}
