package ishare;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Share protocol message: a peer leaving the room.
 */
public final class IshareLogout extends IshareMessage
{
	private IshareLogout()
	{
		super("is");
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static IshareLogout parseFrom(byte[] data) throws InvalidProtocolBufferException
	{
		return parse(new IshareLogout(), data);
	}

	public String getSender()
	{
		return getString(2);
	}

	public static final class Builder
	{
		private final IshareLogout message = new IshareLogout();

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

		public IshareLogout build()
		{
			return message.copyTo(new IshareLogout());
		}
	}
}
