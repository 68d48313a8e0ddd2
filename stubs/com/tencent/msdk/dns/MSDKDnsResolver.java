// Stand-in for Tencent Cloud HTTPDNS's resolver: answers from the system resolver (InetAddress),
// in the SDK's form: addresses joined by ';', or "0" when the name does not resolve.
package com.tencent.msdk.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class MSDKDnsResolver
{
	private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

	private MSDKDnsResolver()
	{
	}

	public static MSDKDnsResolver getInstance()
	{
		return INSTANCE;
	}

	public String getAddrByName(String domain)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (InetAddress address : InetAddress.getAllByName(domain))
			{
				if (sb.length() > 0)
				{
					sb.append(';');
				}
				sb.append(address.getHostAddress());
			}
			return sb.length() > 0 ? sb.toString() : "0";
		}
		catch (UnknownHostException | SecurityException e)
		{
			return "0";
		}
	}
}
