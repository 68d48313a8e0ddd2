package com.welvavan.framework;

import com.google.gson.JsonParseException;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.utils.JarManifests;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.http.WelvavanDnsResolver.DnsEntry;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** The utility rules the screens and requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	@Test
	public void jsonParsesBeansAndListsAndRejectsMalformedText()
	{
		DnsEntry entry = JsonUtils.parseObject("{\"host\":\"a.test\",\"ip\":\"10.0.0.1\"}", DnsEntry.class);
		assertEquals("10.0.0.1", entry.ip);
		List<DnsEntry> list = JsonUtils.parseList("[{\"host\":\"a\"},{\"host\":\"b\"}]", DnsEntry.class);
		assertEquals("b", list.get(1).host);
		assertEquals(List.of("x", "y"), JsonUtils.parseList(JsonUtils.toJson(List.of("x", "y")), String.class));
		assertNull(JsonUtils.parseList("", String.class));
		assertThrows(JsonParseException.class, () -> JsonUtils.parseList("{\"host\":", DnsEntry.class));
	}

	@Test
	public void md5IsLowercaseHexOfUtf8AndOfFileContent() throws Exception
	{
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.md5(""));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "md5.txt");
		Files.write(file.toPath(), "葫芦".getBytes(StandardCharsets.UTF_8));
		assertEquals("a0849e43759db4eba573ce44752872a8", Md5Utils.md5("葫芦"));
		assertEquals("a0849e43759db4eba573ce44752872a8", Md5Utils.md5(file));
		assertNull(Md5Utils.md5(new File(file.getParentFile(), "missing")));
	}

	@Test
	public void sizesProgressAndCountsFormatAsCommented()
	{
		assertEquals("512B", FormatUtils.formatSize(512));
		assertEquals("1.50K", FormatUtils.formatSize(1536));
		assertEquals("1.50M", FormatUtils.formatSize(1572864));
		assertEquals("2.00G", FormatUtils.formatSize(2L << 30));
		assertEquals("33.33%", FormatUtils.formatPercent(1, 3, 2));
		assertEquals("100%", FormatUtils.formatPercent(5, 3));
		// a 6 GB download still fits a ProgressBar, at the same ratio
		android.util.Pair<Integer, Integer> pair = FormatUtils.getProgressPair(3L << 30, 6L << 30);
		assertEquals(pair.second / 2, (int) pair.first);
		assertEquals("1.2万", FormatUtils.formatCount(12345));
		assertEquals("三国", FormatUtils.splitTitle("三国（BT版）").first);
		assertEquals("BT版", FormatUtils.splitTitle("三国（BT版）").second);
	}

	@Test
	public void timesFormatRelativeToNow()
	{
		long now = System.currentTimeMillis();
		assertEquals("刚刚", DateUtils.formatTime(now - 30_000));
		assertEquals("5分钟前", DateUtils.formatTime(now - 5 * 60_000 - 1000));
		long yesterday = now - 24 * 3600_000L;
		assertEquals(DateUtils.formatDate(yesterday, "昨天 HH:mm"), DateUtils.formatTime(yesterday));
		Calendar c = Calendar.getInstance();
		c.set(2015, Calendar.MARCH, 7, 8, 5, 9);
		assertEquals("2015-03-07", DateUtils.formatTime(c.getTimeInMillis()));
		assertEquals("2015-03-07 08:05:09", DateUtils.formatTime(c.getTimeInMillis(), "year-mon-day hour:min:sec"));
		assertEquals("01:05", DateUtils.formatDuration(65));
		assertEquals("1:00:05", DateUtils.formatDuration(3605));
	}

	@Test
	public void stringRulesCallersRelyOn()
	{
		assertEquals("", StringUtils.getLimitString(null, 8));
		assertEquals("12345678...", StringUtils.getLimitString("123456789", 8));
		assertEquals("12345678", StringUtils.getLimitString("12345678", 8));
		assertEquals("7", StringUtils.parseNumber(" 007"));
		assertEquals("0", StringUtils.parseNumber("abc"));
		assertEquals(true, StringUtils.isBlank(" \t\n"));
		assertEquals("a+b%26c%3D%E4%B8%AD", StringUtils.encode("a b&c=中"));
	}

	@Test
	public void signatureManifestOfASignerWithItsOwnAliasIsRead() throws Exception
	{
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "signed.apk");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(apk)))
		{
			out.putNextEntry(new JarEntry("META-INF/MANIFEST.MF"));
			out.write("Manifest-Version: 1.0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new JarEntry("META-INF/ANDROIDD.SF"));
			out.write("Signature-Version: 1.0\r\nCreated-By: 1.0 (Android)\r\n\r\n".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("1.0", JarManifests.readSignatureManifest(apk.getPath()).getMainAttributes().getValue("Signature-Version"));
	}
}
