package ishare;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Share protocol message: the room owner turning a peer away when the room is full.
 */
public final class IshareKickOut extends IshareMessage
{
	private IshareKickOut()
	{
		super("iss");
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static IshareKickOut parseFrom(byte[] data) throws InvalidProtocolBufferException
	{
		return parse(new IshareKickOut(), data);
	}

	public int getType()
	{
		return getInt(1);
	}

	public String getRecevier()
	{
		return getString(3);
	}

	public static final class Builder
	{
		private final IshareKickOut message = new IshareKickOut();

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

		public IshareKickOut build()
		{
			return message.copyTo(new IshareKickOut());
		}
	}
}
