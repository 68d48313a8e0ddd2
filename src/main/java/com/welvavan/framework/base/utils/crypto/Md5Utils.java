package com.welvavan.framework.base.utils.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex characters. Strings are hashed as UTF-8; null gives null.
 */
public class Md5Utils
{
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private Md5Utils()
	{
	}

	private static MessageDigest newDigest()
	{
		try
		{
			return MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes)
	{
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
			out[i * 2 + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(out);
	}

	public static String md5(byte[] data)
	{
		return data == null ? null : hex(newDigest().digest(data));
	}

	public static String md5(String text)
	{
		return text == null ? null : md5(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Digest of a file's content; null when it cannot be read. */
	public static String md5(File file)
	{
		if (file == null || !file.isFile())
		{
			return null;
		}
		MessageDigest digest = newDigest();
		try (InputStream in = new FileInputStream(file))
		{
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				digest.update(buf, 0, n);
			}
		}
		catch (IOException e)
		{
			return null;
		}
		return hex(digest.digest());
	}
}
