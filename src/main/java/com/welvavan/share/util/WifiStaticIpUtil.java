package com.welvavan.share.util;

import android.net.LinkAddress;
import android.net.wifi.WifiConfiguration;

import java.net.InetAddress;
import java.util.List;

/**
 * Gives a saved Wi-Fi network a static address through the platform's hidden IP configuration
 * (IpConfiguration.IpAssignment and StaticIpConfiguration), reached by reflection. Each call throws
 * when the platform lacks them.
 */
public class WifiStaticIpUtil
{
	/**
	 * assign is an IpAssignment name: "STATIC" or "DHCP".
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void setIpAssignment(String assign, WifiConfiguration config) throws Exception
	{
		Class enumClass = Class.forName("android.net.IpConfiguration$IpAssignment");
		config.getClass().getMethod("setIpAssignment", enumClass).invoke(config, Enum.valueOf(enumClass, assign));
	}

	public static void setIpAddress(InetAddress address, int prefixLength, WifiConfiguration config) throws Exception
	{
		Object linkAddress = LinkAddress.class.getConstructor(InetAddress.class, int.class)
				.newInstance(address, prefixLength);
		Object staticConfig = getStaticConfig(config);
		staticConfig.getClass().getField("ipAddress").set(staticConfig, linkAddress);
	}

	public static void setGateway(InetAddress gateway, WifiConfiguration config) throws Exception
	{
		Object staticConfig = getStaticConfig(config);
		staticConfig.getClass().getField("gateway").set(staticConfig, gateway);
	}

	@SuppressWarnings("unchecked")
	public static void setDns(InetAddress dns1, InetAddress dns2, WifiConfiguration config) throws Exception
	{
		Object staticConfig = getStaticConfig(config);
		List<InetAddress> servers = (List<InetAddress>) staticConfig.getClass().getField("dnsServers").get(staticConfig);
		servers.clear();
		servers.add(dns1);
		servers.add(dns2);
	}

	private static Object getStaticConfig(WifiConfiguration config) throws Exception
	{
		Object staticConfig = config.getClass().getMethod("getStaticIpConfiguration").invoke(config);
		if (staticConfig == null)
		{
			Class<?> type = Class.forName("android.net.StaticIpConfiguration");
			staticConfig = type.getConstructor().newInstance();
			config.getClass().getMethod("setStaticIpConfiguration", type).invoke(config, staticConfig);
		}
		return staticConfig;
	}
}
