package com.welvavan.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.welvavan.compressor.utils.ProgressDetector;
import com.welvavan.compressor.utils.ZipUtils;
import com.welvavan.compressor.utils.apk.HpkDecompressorFactory;
import com.welvavan.compressor.utils.apk.HpkTaskContext;
import com.welvavan.compressor.zlib.HpkEncode;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.db.DownloadRecordDb;
import com.welvavan.controller.stream.channel.HpkPaths;
import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.controller.stream.channel.ex.Crc32ValidateFailedException;
import com.welvavan.controller.stream.f.DbRecorder;
import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderStates;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.exception.ConnectFailureException;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 80/81: downloads through the app's StreamManager from a MockWebServer on this machine: the
 * file lands in the order's folder, its record in the DB, the lists hear NetworkEvents and the
 * order's end (518); resume, mirror fallback, failed connection, bad crc32 and the hpk unpack.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest
{
	private final MockWebServer server = new MockWebServer();
	private final List<String> events = new CopyOnWriteArrayList<>();
	private File dir;

	private final CallbackHandler recordEvents = new CallbackHandler()
	{
		@EventNotifyCenter.MessageHandler(message = 258)
		public void onProgress(String url, String path, Object progress) { events.add("progress"); }

		@EventNotifyCenter.MessageHandler(message = 256)
		public void onFinish(String url, String path) { events.add("finish"); }

		@EventNotifyCenter.MessageHandler(message = 257)
		public void onError(String url, String path, int error) { events.add("error " + error); }
	};

	private final List<String> finishedOrders = new CopyOnWriteArrayList<>();

	private final CallbackHandler orderEvents = new CallbackHandler()
	{
		@EventNotifyCenter.MessageHandler(message = 518)
		public void onOrderFinish(String url) { finishedOrders.add(url); }
	};

	@Before
	public void setUp() throws Exception
	{
		server.start();
		dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
		EventNotifyCenter.add(NetworkEvents.class, recordEvents);
		EventNotifyCenter.add(OrderController.class, orderEvents);
	}

	@After
	public void tearDown() throws Exception
	{
		EventNotifyCenter.remove(recordEvents);
		EventNotifyCenter.remove(orderEvents);
		server.shutdown();
	}

	static byte[] bytes(int n)
	{
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	Order.OrderBuilder order(String path, FileType type, Suffix suffix)
	{
		return Order.OrderBuilder.create()
			.addLink(server.url(path).toString(), Link.ReaderType.NORMAL)
			.setDir(dir.getAbsolutePath())
			.setName("file" + path.replace('/', '_'))
			.setSuffix(suffix)
			.setFileType(type)
			.setCheckSignature(false);
	}

	static DataSource<File> run(Order order) throws Exception
	{
		DataSource<File> source = StreamManager.getInstance().startDownload(order);
		long end = System.currentTimeMillis() + 20000;
		while (!source.isFinished() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("download did not end", source.isFinished());
		return source;
	}

	static DownloadRecord dbRecord(String url)
	{
		return DownloadRecordDb.getInstance().syncGetRecord(url).result;
	}

	@Test
	public void fileIsDownloadedRecordedAndReported() throws Exception
	{
		byte[] content = bytes(300 * 1024);
		server.enqueue(new MockResponse().setBody(new Buffer().write(content)).throttleBody(64 * 1024, 20, java.util.concurrent.TimeUnit.MILLISECONDS));
		Order order = order("/rom.gba", FileType.GBA, Suffix.GBA).build();

		DataSource<File> source = run(order);

		assertFalse(String.valueOf(source.getFailureCause()), source.hasFailed());
		assertEquals(new File(dir, "file_rom.gba"), source.getResult());
		assertArrayEquals(content, Files.readAllBytes(source.getResult().toPath()));
		DownloadRecord record = dbRecord(order.getLastLink().getUrl());
		assertEquals(DownloadRecord.State.COMPLETION.state, record.state);
		assertEquals(content.length, record.progress);
		assertEquals(content.length, record.total);
		assertTrue(events.toString(), events.contains("progress"));
		assertEquals("finish", events.get(events.size() - 1));
		assertEquals(Arrays.asList(order.getInitialLink().getUrl()), finishedOrders);
		assertFalse(StreamManager.getInstance().isRunning(order));
	}

	/** The first part bytes of content on disk, with a paused record of them. */
	private DownloadRecord pausedPart(Order order, byte[] content, int part) throws Exception
	{
		dir.mkdirs();
		Files.write(new File(dir, order.getName()).toPath(), Arrays.copyOf(content, part));
		DownloadRecord record = new DownloadRecord();
		record.url = order.getLastLink().getUrl();
		record.dir = dir.getAbsolutePath();
		record.name = order.getName();
		record.progress = part;
		record.total = content.length;
		record.state = DownloadRecord.State.DOWNLOADING.state;
		record.pause = true;
		new DbRecorder().updateRecord(record);
		return record;
	}

	@Test
	public void partFileIsResumedWithRange() throws Exception
	{
		byte[] content = bytes(100 * 1024);
		int part = 40 * 1024;
		Order order = order("/resume.bin", FileType.EMPTY, Suffix.EMPTY).build();
		DownloadRecord record = pausedPart(order, content, part);
		server.enqueue(new MockResponse().setResponseCode(206)
			.setHeader("Content-Range", "bytes " + part + "-" + (content.length - 1) + "/" + content.length)
			.setBody(new Buffer().write(content, part, content.length - part)));

		DataSource<File> source = run(order);

		assertFalse(String.valueOf(source.getFailureCause()), source.hasFailed());
		assertEquals("bytes=" + part + "-", server.takeRequest().getHeader("Range"));
		assertArrayEquals(content, Files.readAllBytes(source.getResult().toPath()));
		assertEquals(DownloadRecord.State.COMPLETION.state, dbRecord(record.url).state);
	}

	@Test
	public void xorDataResumedNearTheEncodedHeadIsDecoded() throws Exception
	{
		byte[] content = bytes(8193);
		int part = 8190;
		Order order = Order.OrderBuilder.create().addLink(server.url("/head.rpk").toString(), Link.ReaderType.RPK_XOR)
			.setDir(dir.getAbsolutePath()).setName("file_head_rpk").setSuffix(Suffix.EMPTY).setFileType(FileType.EMPTY)
			.setCheckSignature(false).build();
		pausedPart(order, content, part);
		byte[] encoded = Arrays.copyOfRange(content, part, content.length);
		HpkEncode.encode(encoded, encoded.length, 8192, part, content.length, content.length);
		server.enqueue(new MockResponse().setResponseCode(206)
			.setHeader("Content-Range", "bytes " + part + "-" + (content.length - 1) + "/" + content.length)
			.setBody(new Buffer().write(encoded)));

		DataSource<File> source = run(order);

		assertFalse(String.valueOf(source.getFailureCause()), source.hasFailed());
		assertArrayEquals(content, Files.readAllBytes(source.getResult().toPath()));
	}

	@Test
	public void deadLinkFallsBackToMirror() throws Exception
	{
		byte[] content = bytes(10 * 1024);
		server.enqueue(new MockResponse().setResponseCode(404));
		server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
		String mirror = server.url("/mirror/a.mp3").toString();
		Order order = order("/a.mp3", FileType.MP3, Suffix.MP3).addLink(mirror, Link.ReaderType.NORMAL).build();

		DataSource<File> source = run(order);

		assertFalse(String.valueOf(source.getFailureCause()), source.hasFailed());
		assertArrayEquals(content, Files.readAllBytes(source.getResult().toPath()));
		assertEquals("/a.mp3", server.takeRequest().getPath());
		assertEquals("/mirror/a.mp3", server.takeRequest().getPath());
		assertEquals(DownloadRecord.State.COMPLETION.state, dbRecord(mirror).state);
	}

	@Test
	public void refusedConnectionFailsAndRecordsTheError() throws Exception
	{
		MockWebServer closed = new MockWebServer();
		closed.start();
		String url = closed.url("/gone.apk").toString();
		closed.shutdown();
		Order order = Order.OrderBuilder.create().addLink(url, Link.ReaderType.NORMAL)
			.setDir(dir.getAbsolutePath()).setName("gone").setSuffix(Suffix.APK_OR_RPK)
			.setFileType(FileType.EMPTY).build();

		DataSource<File> source = run(order);

		assertTrue(source.hasFailed());
		assertTrue(String.valueOf(source.getFailureCause()), source.getFailureCause() instanceof ConnectFailureException);
		DownloadRecord record = dbRecord(url);
		assertEquals(49, record.error);
		assertTrue(record.pause);
		assertTrue(events.toString(), events.contains("error 49"));
	}

	@Test
	public void wrongCrc32FailsAndDeletesTheFile() throws Exception
	{
		byte[] content = bytes(8 * 1024);
		server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
		CRC32 crc = new CRC32();
		crc.update(content);
		Order order = order("/bad.iso", FileType.ISO, Suffix.ISO).setCrc32(crc.getValue() + 1).build();

		DataSource<File> source = run(order);

		assertTrue(source.getFailureCause() instanceof Crc32ValidateFailedException);
		assertFalse(new File(dir, order.getName()).exists());
		assertEquals(64, dbRecord(order.getLastLink().getUrl()).error);
	}

	@Test
	public void hpkIsUnpackedToApkAndData() throws Exception
	{
		byte[] apk = bytes(40 * 1024);
		byte[] data = bytes(20 * 1024 + 3);
		ByteArrayOutputStream hpk = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(hpk)) {
			putEncoded(zip, "info.txt", "Game\ngames/demo\ndata\n".getBytes("UTF-8"));
			putEncoded(zip, "app.apk", apk);
			putEncoded(zip, "data/level.dat", data);
		}
		server.enqueue(new MockResponse().setBody(new Buffer().write(hpk.toByteArray())));
		Order order = order("/game.hpk", FileType.HPK, Suffix.HPK).build();
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);

		DataSource<File> source = run(order);

		assertFalse(String.valueOf(source.getFailureCause()), source.hasFailed());
		assertEquals(new File(HpkPaths.getApkPath(order.getLastLink().getUrl())), source.getResult());
		assertArrayEquals(apk, Files.readAllBytes(source.getResult().toPath()));
		File extracted = new File(Environment.getExternalStorageDirectory(), "games/demo/data/level.dat");
		assertArrayEquals(data, Files.readAllBytes(extracted.toPath()));
	}

	@Test
	public void hpkUnpackProgressReachesTheTotal() throws Exception
	{
		ByteArrayOutputStream hpk = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(hpk)) {
			putEncoded(zip, "info.txt", "Game\ngames/progress\ndata\n".getBytes("UTF-8"));
			putEncoded(zip, "app.apk", bytes(40 * 1024));
			putEncoded(zip, "data/level.dat", bytes(90 * 1024));
		}
		dir.mkdirs();
		File file = new File(dir, "progress.hpk");
		Files.write(file.toPath(), hpk.toByteArray());
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		final long[] last = {-1, -1};
		final boolean[] done = {false};
		HpkDecompressorFactory.createDecompressor().decompressHpk(new ProgressDetector(1500, java.util.concurrent.TimeUnit.MILLISECONDS) {
			@Override
			protected void notifyProgress(String entry, long size, long progress, long total) { last[0] = progress; last[1] = total; }

			@Override
			public void onResult() { done[0] = true; }

			@Override
			public void onFailure(Throwable t) { throw new AssertionError(t); }
		}, new HpkTaskContext(file, new File(dir, "progress-unpacked").getAbsolutePath()));

		assertTrue(done[0]);
		assertEquals(last[1], last[0]);
	}

	/** Each unpack step counts as unpacking, the first two as well as the running one. */
	@Test
	public void orderStateIsUnpackingInEachUnpackStep()
	{
		com.welvavan.controller.stream.order.OrderState state = new com.welvavan.controller.stream.order.OrderState();
		for (int step : new int[] {OrderStates.STATE_UNPACK_START, OrderStates.STATE_UNPACKING, OrderStates.STATE_UNPACK_RUNNING}) {
			state.setState(step);
			assertTrue("step " + step, state.isUnpacking());
		}
	}

	@Test
	public void replacingAZipEntryLeavesEntriesWhoseNameIsPartOfItAlone() throws Exception
	{
		dir.mkdirs();
		File src = new File(dir, "src.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(src))) {
			zip.putNextEntry(new ZipEntry("level.dat"));
			zip.write("old top".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("data/level.dat"));
			zip.write("old data".getBytes("UTF-8"));
		}
		File replacement = new File(dir, "level.new");
		Files.write(replacement.toPath(), "new data".getBytes("UTF-8"));
		File out = new File(dir, "out.zip");
		ZipUtils.replaceZipEntry(src, out.getAbsolutePath(), "data/level.dat", replacement, null);

		try (ZipFile zip = new ZipFile(out)) {
			assertEquals("old top", new String(zip.getInputStream(zip.getEntry("level.dat")).readAllBytes(), "UTF-8"));
			assertEquals("new data", new String(zip.getInputStream(zip.getEntry("data/level.dat")).readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void reloadLeavesOutRecordsWhoseFileIsGone() throws Exception
	{
		DownloadRecord record = new DownloadRecord();
		record.url = server.url("/gone-file.bin").toString();
		record.dir = dir.getAbsolutePath();
		record.name = "gone-file.bin";
		record.progress = 10;
		record.total = 100;
		record.pause = true;
		new DbRecorder().updateRecord(record);

		for (DownloadRecord loaded : DownloadRecordDb.getInstance().loadAllRecords()) {
			assertNotEquals(record.url, loaded.url);
		}
	}

	/** The last change of a download reaches the screens' download receiver, though it came within a second of the one before. */
	@Test
	public void lastChangeOfADownloadReachesTheDownloadReceiver() throws Exception
	{
		List<String> heard = new CopyOnWriteArrayList<>();
		CallbackHandler changes = new CallbackHandler()
		{
			@EventNotifyCenter.MessageHandler(message = 3858)
			public void onChanged() { heard.add("change"); }
		};
		BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) { heard.add("broadcast"); }
		};
		DownloadService.registerDownloadReceiver(receiver);
		EventNotifyCenter.add(OrderController.class, changes);
		try {
			server.enqueue(new MockResponse().setBody(new Buffer().write(bytes(10 * 1024))));
			// a second after any change before, as on a device
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

			run(order("/last.bin", FileType.EMPTY, Suffix.EMPTY).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

			assertTrue(heard.toString(), heard.contains("change"));
			assertEquals(heard.toString(), "broadcast", heard.get(heard.size() - 1));
		} finally {
			EventNotifyCenter.remove(changes);
			DownloadService.unregisterReceiver(receiver);
		}
	}

	private static void putEncoded(ZipOutputStream zip, String name, byte[] plain) throws Exception
	{
		byte[] encoded = plain.clone();
		HpkEncode.encode(encoded, encoded.length, 16384, 0, encoded.length, encoded.length - encoded.length % 4);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(encoded);
		zip.closeEntry();
	}
}
