package ishare;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.IOException;

/**
 * Base of the share protocol messages: each field is kept by its protobuf field number and written
 * in the protobuf wire format. The field kinds come from a spec string, one letter a field from
 * number 1 on: 'i' int32, 'l' int64, 's' string. Unset fields are not written and read as 0 or "".
 */
abstract class IshareMessage
{
	private final String spec;
	final Object[] values;

	IshareMessage(String spec)
	{
		this.spec = spec;
		this.values = new Object[spec.length() + 1];
	}

	char kind(int field)
	{
		return spec.charAt(field - 1);
	}

	/**
	 * A null value clears the field.
	 */
	void set(int field, Object value)
	{
		values[field] = value;
	}

	int getInt(int field)
	{
		return values[field] == null ? 0 : (Integer) values[field];
	}

	long getLong(int field)
	{
		return values[field] == null ? 0L : (Long) values[field];
	}

	String getString(int field)
	{
		return values[field] == null ? "" : (String) values[field];
	}

	<T extends IshareMessage> T copyTo(T target)
	{
		System.arraycopy(values, 0, target.values, 0, values.length);
		return target;
	}

	public int getSerializedSize()
	{
		int size = 0;
		for (int f = 1; f < values.length; f++)
		{
			Object v = values[f];
			if (v == null)
			{
				continue;
			}
			char k = kind(f);
			size += k == 'i' ? CodedOutputStream.computeInt32Size(f, (Integer) v)
					: k == 'l' ? CodedOutputStream.computeInt64Size(f, (Long) v)
					: CodedOutputStream.computeStringSize(f, (String) v);
		}
		return size;
	}

	public byte[] toByteArray()
	{
		byte[] out = new byte[getSerializedSize()];
		CodedOutputStream output = CodedOutputStream.newInstance(out);
		try
		{
			for (int f = 1; f < values.length; f++)
			{
				Object v = values[f];
				if (v == null)
				{
					continue;
				}
				char k = kind(f);
				if (k == 'i')
				{
					output.writeInt32(f, (Integer) v);
				}
				else if (k == 'l')
				{
					output.writeInt64(f, (Long) v);
				}
				else
				{
					output.writeString(f, (String) v);
				}
			}
			output.checkNoSpaceLeft();
		}
		catch (IOException e)
		{
			throw new IllegalStateException("writing to a byte array failed", e);
		}
		return out;
	}

	/**
	 * Fills the message from the wire bytes. Unknown fields, and known numbers sent with another
	 * wire type, are skipped as protobuf does; truncated or malformed input throws.
	 */
	static <T extends IshareMessage> T parse(T message, byte[] data) throws InvalidProtocolBufferException
	{
		if (data == null)
		{
			throw new InvalidProtocolBufferException("no data");
		}
		CodedInputStream input = CodedInputStream.newInstance(data);
		try
		{
			int tag;
			while ((tag = input.readTag()) != 0)
			{
				int f = WireFormat.getTagFieldNumber(tag);
				int wireType = WireFormat.getTagWireType(tag);
				char k = f < message.values.length ? message.kind(f) : 0;
				if ((k == 'i' || k == 'l') && wireType == WireFormat.WIRETYPE_VARINT)
				{
					message.values[f] = k == 'i' ? (Object) input.readInt32() : (Object) input.readInt64();
				}
				else if (k == 's' && wireType == WireFormat.WIRETYPE_LENGTH_DELIMITED)
				{
					message.values[f] = input.readStringRequireUtf8();
				}
				else if (!input.skipField(tag))
				{
					break;
				}
			}
		}
		catch (InvalidProtocolBufferException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			throw new InvalidProtocolBufferException(e);
		}
		return message;
	}
}
