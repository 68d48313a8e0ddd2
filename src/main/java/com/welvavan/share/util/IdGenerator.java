package com.welvavan.share.util;

import com.welvavan.framework.base.utils.crypto.Md5Utils;

/**
 * Makes record ids from a seed (time plus the sender's id).
 */
public class IdGenerator
{
	public static String generate(String seed)
	{
		return Md5Utils.md5(seed);
	}
}
