package com.welvavan.framework.base.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * jar包/apk的清单文件操作工具类
 */
public class JarManifests
{
	private final static String signatureFileName = "META-INF/CERT.SF";
	private final static String signatureBlockFileName = "META-INF/CERT.RSA";

	public static Manifest readManifest(String inputFile) throws IOException
	{
		// true turns on signature checking of entries as they are read.
		JarFile inputJar = new JarFile(new File(inputFile), true);
		try
		{
			Manifest manifest = inputJar.getManifest();
			return manifest;
		}
		finally
		{
			inputJar.close();
		}
	}

	// 读取签名信息的清单文件，即META-INF/*.SF（通常为CERT.SF），而不是传统上的工程中常用的清单文件AndroidManifest.xml
	public static Manifest readSignatureManifest(String inputFile) throws IOException
	{
		JarFile inputJar = new JarFile(new File(inputFile), true);
		// CERT.SF is looked up first, then the first META-INF/*.SF of a signer with another alias.
		// If there is none, the entry is null and getInputStream throws instead of returning null.
		try
		{
			JarEntry jarEntry = inputJar.getJarEntry(signatureFileName);
			for (Enumeration<JarEntry> entries = inputJar.entries(); jarEntry == null && entries.hasMoreElements();)
			{
				JarEntry entry = entries.nextElement();
				if (entry.getName().startsWith("META-INF/") && entry.getName().endsWith(".SF"))
				{
					jarEntry = entry;
				}
			}
			InputStream in = inputJar.getInputStream(jarEntry);
			try
			{
				Manifest sf = new Manifest(in);
				return sf;
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			inputJar.close();
		}
	}
}
