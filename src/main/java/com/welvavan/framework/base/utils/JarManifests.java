package com.welvavan.framework.base.utils;

import java.io.File;
import java.io.IOException;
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
		Manifest manifest = inputJar.getManifest();
		return manifest;
	}

	// 读取签名信息的清单文件，即META-INF/CERT.SF，而不是传统上的工程中常用的清单文件AndroidManifest.xml
	public static Manifest readSignatureManifest(String inputFile) throws IOException
	{
		JarFile inputJar = new JarFile(new File(inputFile), true);
		// Only the fixed name CERT.SF is looked up. If it is absent, the entry is null and
		// getInputStream throws instead of returning null.
		JarEntry jarEntry = inputJar.getJarEntry(signatureFileName);
		Manifest sf = new Manifest(inputJar.getInputStream(jarEntry));
		return sf;
	}
}
