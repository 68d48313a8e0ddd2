package ishare;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Share protocol message: a buzz from one peer to another.
 */
public final class IshareBuzz extends IshareMessage
{
	private IshareBuzz()
	{
		super("iss");
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static IshareBuzz parseFrom(byte[] data) throws InvalidProtocolBufferException
	{
		return parse(new IshareBuzz(), data);
	}

	public String getSender()
	{
		return getString(2);
	}

	public String getRecevier()
	{
		return getString(3);
	}

	public static final class Builder
	{
		private final IshareBuzz message = new IshareBuzz();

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

		public IshareBuzz build()
		{
			return message.copyTo(new IshareBuzz());
		}
	}
}
