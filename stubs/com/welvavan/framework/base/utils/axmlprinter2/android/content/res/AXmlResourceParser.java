// Stand-in for the binary-XML printer library's parser: reads Android's compiled XML (such as an
// apk's AndroidManifest.xml: string pool, resource map, namespace/element/text chunks) as a pull
// parser with org.xmlpull.v1 event codes.
package com.welvavan.framework.base.utils.axmlprinter2.android.content.res;

import com.welvavan.framework.base.utils.axmlprinter2.xmlpull.v1.XmlPullParserException;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AXmlResourceParser
{
	private static final int CHUNK_STRING_POOL = 0x0001;
	private static final int CHUNK_XML = 0x0003;
	private static final int CHUNK_RESOURCE_MAP = 0x0180;
	private static final int CHUNK_START_NAMESPACE = 0x0100;
	private static final int CHUNK_END_NAMESPACE = 0x0101;
	private static final int CHUNK_START_TAG = 0x0102;
	private static final int CHUNK_END_TAG = 0x0103;
	private static final int CHUNK_TEXT = 0x0104;
	private static final int TYPE_STRING = 0x03;
	private static final int TYPE_FIRST_INT = 0x10;
	private static final int TYPE_LAST_INT = 0x1f;
	/** android:minSdkVersion, targetSdkVersion, maxSdkVersion, for files whose names were stripped. */
	private static final int[] KNOWN_IDS = {0x0101020c, 0x01010270, 0x01010271};
	private static final String[] KNOWN_NAMES = {"minSdkVersion", "targetSdkVersion", "maxSdkVersion"};

	private ByteBuffer buf;
	private String[] strings = new String[0];
	private int[] resourceIds = new int[0];
	private final List<int[]> namespaces = new ArrayList<>();
	private int[] nsCounts = new int[16];
	private int depth;
	private boolean pendingPop;
	private int eventType = XmlPullParser.START_DOCUMENT;
	private int name = -1;
	private int text = -1;
	/** Per attribute: ns, name, raw value, type, data. */
	private int[] attrs = new int[0];

	public void open(InputStream in)
	{
		close();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) != -1)
			{
				out.write(b, 0, n);
			}
			buf = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		}
		catch (IOException e)
		{
			buf = null;
		}
	}

	public void close()
	{
		buf = null;
		strings = new String[0];
		resourceIds = new int[0];
		namespaces.clear();
		depth = 0;
		pendingPop = false;
		eventType = XmlPullParser.START_DOCUMENT;
	}

	public int getEventType()
	{
		return eventType;
	}

	public int next() throws XmlPullParserException, IOException
	{
		if (buf == null)
		{
			throw new IOException("parser is not open");
		}
		if (pendingPop)
		{
			depth--;
			pendingPop = false;
		}
		try
		{
			if (eventType == XmlPullParser.START_DOCUMENT && buf.position() == 0)
			{
				if ((buf.getShort(0) & 0xffff) != CHUNK_XML)
				{
					throw new XmlPullParserException("not a compiled XML file");
				}
				buf.position(buf.getShort(2) & 0xffff);
			}
			while (buf.remaining() >= 8)
			{
				int start = buf.position();
				int type = buf.getShort() & 0xffff;
				int headerSize = buf.getShort() & 0xffff;
				int size = buf.getInt();
				if (size < 8 || start + size > buf.limit())
				{
					throw new XmlPullParserException("bad chunk size at " + start);
				}
				int body = start + headerSize;
				buf.position(start + size);
				switch (type)
				{
					case CHUNK_STRING_POOL:
						readStrings(start, headerSize);
						break;
					case CHUNK_RESOURCE_MAP:
						resourceIds = new int[(size - headerSize) / 4];
						for (int i = 0; i < resourceIds.length; i++)
						{
							resourceIds[i] = buf.getInt(body + i * 4);
						}
						break;
					case CHUNK_START_NAMESPACE:
						namespaces.add(new int[] {buf.getInt(body), buf.getInt(body + 4)});
						break;
					case CHUNK_END_NAMESPACE:
						if (!namespaces.isEmpty())
						{
							namespaces.remove(namespaces.size() - 1);
						}
						break;
					case CHUNK_START_TAG:
						readStartTag(body);
						return eventType = XmlPullParser.START_TAG;
					case CHUNK_END_TAG:
						name = buf.getInt(body + 4);
						attrs = new int[0];
						pendingPop = true;
						return eventType = XmlPullParser.END_TAG;
					case CHUNK_TEXT:
						text = buf.getInt(body);
						attrs = new int[0];
						return eventType = XmlPullParser.TEXT;
					default:
						break;
				}
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new XmlPullParserException("truncated compiled XML: " + e);
		}
		return eventType = XmlPullParser.END_DOCUMENT;
	}

	private void readStartTag(int body)
	{
		name = buf.getInt(body + 4);
		int attrStart = buf.getShort(body + 8) & 0xffff;
		int attrSize = buf.getShort(body + 10) & 0xffff;
		int count = buf.getShort(body + 12) & 0xffff;
		attrs = new int[count * 5];
		for (int i = 0; i < count; i++)
		{
			int a = body + attrStart + i * attrSize;
			attrs[i * 5] = buf.getInt(a);
			attrs[i * 5 + 1] = buf.getInt(a + 4);
			attrs[i * 5 + 2] = buf.getInt(a + 8);
			attrs[i * 5 + 3] = buf.get(a + 15) & 0xff;
			attrs[i * 5 + 4] = buf.getInt(a + 16);
		}
		depth++;
		if (depth >= nsCounts.length)
		{
			int[] grown = new int[depth * 2];
			System.arraycopy(nsCounts, 0, grown, 0, nsCounts.length);
			nsCounts = grown;
		}
		nsCounts[depth] = namespaces.size();
	}

	private void readStrings(int chunk, int headerSize)
	{
		int count = buf.getInt(chunk + 8);
		boolean utf8 = (buf.getInt(chunk + 16) & (1 << 8)) != 0;
		int stringsStart = chunk + buf.getInt(chunk + 20);
		strings = new String[count];
		for (int i = 0; i < count; i++)
		{
			int p = stringsStart + buf.getInt(chunk + headerSize + i * 4);
			if (utf8)
			{
				p += (buf.get(p) & 0x80) != 0 ? 2 : 1;
				int len = buf.get(p) & 0xff;
				if ((len & 0x80) != 0)
				{
					len = ((len & 0x7f) << 8) | (buf.get(p + 1) & 0xff);
					p += 2;
				}
				else
				{
					p += 1;
				}
				byte[] b = new byte[len];
				for (int j = 0; j < len; j++)
				{
					b[j] = buf.get(p + j);
				}
				strings[i] = new String(b, StandardCharsets.UTF_8);
			}
			else
			{
				int len = buf.getShort(p) & 0xffff;
				p += 2;
				if ((len & 0x8000) != 0)
				{
					len = ((len & 0x7fff) << 16) | (buf.getShort(p) & 0xffff);
					p += 2;
				}
				char[] c = new char[len];
				for (int j = 0; j < len; j++)
				{
					c[j] = buf.getChar(p + j * 2);
				}
				strings[i] = new String(c);
			}
		}
	}

	private String string(int index)
	{
		return index >= 0 && index < strings.length ? strings[index] : null;
	}

	private String prefixOf(int uri)
	{
		for (int i = namespaces.size() - 1; i >= 0; i--)
		{
			if (namespaces.get(i)[1] == uri)
			{
				return string(namespaces.get(i)[0]);
			}
		}
		return null;
	}

	public String getName()
	{
		return string(name);
	}

	public String getText()
	{
		return string(text);
	}

	public int getDepth()
	{
		return depth;
	}

	public int getNamespaceCount(int depth)
	{
		return depth <= 0 ? 0 : depth < nsCounts.length ? nsCounts[Math.min(depth, this.depth)] : namespaces.size();
	}

	public String getNamespacePrefix(int pos)
	{
		return string(namespaces.get(pos)[0]);
	}

	public String getNamespaceUri(int pos)
	{
		return string(namespaces.get(pos)[1]);
	}

	public int getAttributeCount()
	{
		return attrs.length / 5;
	}

	public String getAttributePrefix(int index)
	{
		int ns = attrs[index * 5];
		return ns == -1 ? null : prefixOf(ns);
	}

	public String getAttributeName(int index)
	{
		int n = attrs[index * 5 + 1];
		String s = string(n);
		if ((s == null || s.isEmpty()) && n >= 0 && n < resourceIds.length)
		{
			for (int i = 0; i < KNOWN_IDS.length; i++)
			{
				if (KNOWN_IDS[i] == resourceIds[n])
				{
					return KNOWN_NAMES[i];
				}
			}
		}
		return s == null ? "" : s;
	}

	public int getAttributeValueType(int index)
	{
		return attrs[index * 5 + 3];
	}

	public int getAttributeValueData(int index)
	{
		return attrs[index * 5 + 4];
	}

	public String getAttributeValue(int index)
	{
		int raw = attrs[index * 5 + 2];
		if (raw != -1)
		{
			return string(raw);
		}
		return getAttributeValueType(index) == TYPE_STRING ? string(getAttributeValueData(index))
				: String.valueOf(getAttributeValueData(index));
	}

	public int getAttributeIntValue(int index, int defaultValue)
	{
		int type = getAttributeValueType(index);
		return type >= TYPE_FIRST_INT && type <= TYPE_LAST_INT ? getAttributeValueData(index) : defaultValue;
	}
}
