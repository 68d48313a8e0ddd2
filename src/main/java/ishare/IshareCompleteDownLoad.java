package ishare;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Share protocol message: a finished transfer, matched by sender, receiver and path.
 */
public final class IshareCompleteDownLoad extends IshareMessage
{
	private IshareCompleteDownLoad()
	{
		super("isss");
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static IshareCompleteDownLoad parseFrom(byte[] data) throws InvalidProtocolBufferException
	{
		return parse(new IshareCompleteDownLoad(), data);
	}

	public String getSender()
	{
		return getString(2);
	}

	public String getRecevier()
	{
		return getString(3);
	}

	public String getPath()
	{
		return getString(4);
	}

	public static final class Builder
	{
		private final IshareCompleteDownLoad message = new IshareCompleteDownLoad();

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

		public Builder setPath(String path)
		{
			message.set(4, path);
			return this;
		}

		public IshareCompleteDownLoad build()
		{
			return message.copyTo(new IshareCompleteDownLoad());
		}
	}
}
