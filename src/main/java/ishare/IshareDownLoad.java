package ishare;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Share protocol message: a file offer: the receiver fetches the file from the sender's file server at the path given.
 */
public final class IshareDownLoad extends IshareMessage
{
	private IshareDownLoad()
	{
		super("isssissls");
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static IshareDownLoad parseFrom(byte[] data) throws InvalidProtocolBufferException
	{
		return parse(new IshareDownLoad(), data);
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

	public int getFiletype()
	{
		return getInt(5);
	}

	public String getFileName()
	{
		return getString(6);
	}

	public String getPackageName()
	{
		return getString(7);
	}

	public long getFilesize()
	{
		return getLong(8);
	}

	public String getRecodeId()
	{
		return getString(9);
	}

	public static final class Builder
	{
		private final IshareDownLoad message = new IshareDownLoad();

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

		public Builder setFiletype(int filetype)
		{
			message.set(5, filetype);
			return this;
		}

		public Builder setFileName(String fileName)
		{
			message.set(6, fileName);
			return this;
		}

		public Builder setPackageName(String packageName)
		{
			message.set(7, packageName);
			return this;
		}

		public Builder setFilesize(long filesize)
		{
			message.set(8, filesize);
			return this;
		}

		public Builder setRecodeId(String recodeId)
		{
			message.set(9, recodeId);
			return this;
		}

		public IshareDownLoad build()
		{
			return message.copyTo(new IshareDownLoad());
		}
	}
}
