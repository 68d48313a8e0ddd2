package com.welvavan.utils;

import com.welvavan.framework.base.utils.crypto.Md5Utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * The "sign" field of a request: the MD5 hex of the signed values as "k1=v1&k2=v2..." with the
 * keys in ascending order, followed by the key. A null value counts as "".
 */
public class SignUtils
{
	private SignUtils()
	{
	}

	public static String sign(Map<String, String> params)
	{
		return signWithKey(params, "");
	}

	public static String sign(Map<String, String> params, String key)
	{
		return signWithKey(params, key);
	}

	public static String signWithKey(Map<String, String> params, String key)
	{
		StringBuilder sb = new StringBuilder();
		if (params != null)
		{
			for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet())
			{
				if (sb.length() > 0)
				{
					sb.append('&');
				}
				sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
			}
		}
		return Md5Utils.md5(sb.append(key == null ? "" : key).toString());
	}
}
