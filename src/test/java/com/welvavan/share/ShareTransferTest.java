package com.welvavan.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.google.protobuf.InvalidProtocolBufferException;
import com.welvavan.framework.AppContext;
import com.welvavan.framework.FrameworkConfig;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.share.dao.FileRecode;
import com.welvavan.share.translate.download.server.FileServer;
import com.welvavan.share.translate.manager.DownloadState;
import com.welvavan.share.translate.manager.ShareConfig;
import com.welvavan.share.translate.manager.socket.Packet;
import com.welvavan.share.translate.manager.socket.ShareRoomClient;
import com.welvavan.share.translate.manager.socket.server.SocketConnection;
import com.welvavan.share.translate.manager.wifi.HotspotConfigCleaner;
import com.welvavan.share.util.ActionCallback;
import com.welvavan.share.util.PopAnimator;
import com.welvavan.share.util.SdCardFileWriter;
import com.welvavan.share.view.identity.AccountIdentity;
import com.welvavan.share.view.identity.ShareState;
import com.welvavan.share.view.model.ApkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import ishare.IshareCompleteDownLoad;
import ishare.IshareDownLoad;
import ishare.IshareLogin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A room member (the app's ShareRoomClient, DownloadManager, SocketClient) joins a room owner on
 * this machine's loopback (played here with the app's SocketConnection and FileServer), is offered
 * a file, downloads it over HTTP and reports it complete.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTransferTest
{
	private final Map<Short, byte[]> received = new ConcurrentHashMap<>();

	@Test
	public void offeredFileIsDownloadedAndReportedComplete() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppContext.getInstance().init(FrameworkConfig.Builder.create().setContext(app).build());
		AccountIdentity.getInstance().getIconProvider().setId("guest");
		byte[] content = new byte[300 * 1024];
		new Random(7).nextBytes(content);
		File shared = new File(Environment.getExternalStorageDirectory(), "clip.bin");
		Files.write(shared.toPath(), content);

		SocketConnection owner = SocketConnection.getInstance();
		owner.start(ShareConfig.port, new SocketConnection.ConnectionCallback()
		{
			public void onConnected(String msg) { received.put((short) 0, new byte[0]); }
			public void onError(String msg) {}
			public void onInitFailed() { fail("port busy"); }
			public void onPacket(short cmd, Packet packet) { received.put(cmd, packet.getPayload()); packet.recycle(); }
			public void onServerClosed() {}
			public void onUserDisconnected(String ip) {}
		});
		FileServer files = new FileServer(RapidShareApplication.httpPort, new FileServer.FileServerListener()
		{
			public void onFileProgress(String ip, int port, String filePath, long downloadSize) {}
			public void onClientLeft(String ip, int port) {}
		});
		files.start();
		await((short) 0); // the owner listens before the member connects
		ShareRoomClient member = new ShareRoomClient();
		member.connect("127.0.0.1", new ActionCallback()
		{
			public void onSuccess() {}
			public void onFailure() { fail("not connected"); }
		});

		IshareLogin login = IshareLogin.parseFrom(await(ShareConfig.CMD_LOGIN));
		assertEquals("guest", login.getSender());
		assertEquals("127.0.0.1", login.getIp());
		send(owner, ShareConfig.CMD_LOGIN, IshareLogin.newBuilder().setType(ShareConfig.TYPE_SINGLE).setRecevier("guest")
				.setId("owner").setNick("owner").setIcon(1).setIp("127.0.0.1").setIsHot(1).build().toByteArray());
		String url = "http://127.0.0.1:" + RapidShareApplication.httpPort + "/"
				+ URLEncoder.encode("bin" + shared.getAbsolutePath(), "utf-8");
		send(owner, ShareConfig.CMD_DOWNLOAD, IshareDownLoad.newBuilder().setType(ShareConfig.TYPE_SINGLE)
				.setSender("owner").setRecevier("guest").setPath(url).setFiletype(11).setFileName("../clip.bin")
				.setFilesize(content.length).setRecodeId("r1").build().toByteArray());

		IshareCompleteDownLoad done = IshareCompleteDownLoad.parseFrom(await(ShareConfig.CMD_COMPLETE_DOWNLOAD));
		assertEquals(url, done.getPath());
		assertEquals("owner", done.getSender());
		FileRecode record = member.getRecodeList().get(0);
		assertEquals(DownloadState.DONE, record.getDownLoadState());
		assertEquals("owner", record.getSenderNick());
		assertEquals("clip.bin", new File(record.getStoragePath()).getName());
		assertArrayEquals(content, Files.readAllBytes(new File(record.getStoragePath()).toPath()));

		member.clear(null);
		owner.close();
		files.stop();
		// a cut-off message is refused, not half read
		byte[] cut = java.util.Arrays.copyOf(login.toByteArray(), 5);
		assertThrows(InvalidProtocolBufferException.class, () -> IshareLogin.parseFrom(cut));
	}

	@Test
	public void cachedApksAreFoundByPackageName()
	{
		ApkInfo game = new ApkInfo();
		game.setPackageName("com.example.game");
		game.setVersion(3);
		ShareState.getInstance().cacheApkPackageNames(new ArrayList<>(Collections.singletonList(game)));

		assertEquals(3, ShareState.getInstance().getApkMapByPackageName().get("com.example.game").getVersion());
	}

	@Test
	public void fileServerGivesSharedFilesButNotTheAppsOwn() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppContext.getInstance().init(FrameworkConfig.Builder.create().setContext(app).build());
		File shared = new File(Environment.getExternalStorageDirectory(), "song.mp3");
		Files.write(shared.toPath(), "shared".getBytes());
		File own = new File(app.getFilesDir(), "account.db");
		Files.write(own.toPath(), "private".getBytes());
		FileServer files = new FileServer(RapidShareApplication.httpPort, new FileServer.FileServerListener()
		{
			public void onFileProgress(String ip, int port, String filePath, long downloadSize) {}
			public void onClientLeft(String ip, int port) {}
		});
		files.start();
		try
		{
			assertEquals(200, status("mp3" + shared.getAbsolutePath()));
			assertEquals(404, status("db" + own.getAbsolutePath()));
		}
		finally
		{
			files.stop();
		}
	}

	@Test
	public void receivedNameThatIsTakenGetsANumberNoFileHas() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppContext.getInstance().init(FrameworkConfig.Builder.create().setContext(app).build());
		String dir = ShareConfig.getPathByType(11);
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		// song(1).mp3 was deleted; song.mp3 and song(2).mp3 remain
		Files.write(new File(folder, "song.mp3").toPath(), "first".getBytes());
		Files.write(new File(folder, "song(2).mp3").toPath(), "third".getBytes());

		SdCardFileWriter writer = new SdCardFileWriter(dir, "song.mp3");

		assertNotEquals("song.mp3", writer.getFile().getName());
		assertNotEquals("song(2).mp3", writer.getFile().getName());
	}

	@Test
	public void leavingARoomKeepsASavedNetworkNamedAlikeInOtherCase()
	{
		Application app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().init(FrameworkConfig.Builder.create().setContext(app).build());
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"ShareRoom\"";
		wifi.addNetwork(home);
		WifiConfiguration room = new WifiConfiguration();
		room.SSID = "\"shareroom\"";
		wifi.addNetwork(room);

		new HotspotConfigCleaner().cancelHotspotConnection("shareroom");

		List<String> left = new ArrayList<>();
		for (WifiConfiguration config : wifi.getConfiguredNetworks())
		{
			left.add(config.SSID);
		}
		assertTrue(left.contains("\"ShareRoom\""));
		assertFalse(left.contains("\"shareroom\""));
	}

	private void send(SocketConnection owner, short cmd, byte[] body)
	{
		Packet packet = Packet.obtain();
		packet.beginCommand(cmd);
		packet.append(body);
		packet.finishPacket();
		owner.send("127.0.0.1", packet);
	}

	/** The HTTP status the file server answers for a name made as UrlUtils.toClientUrl makes it. */
	private int status(String name) throws Exception
	{
		for (int i = 0; ; i++)
		{
			try
			{
				URL url = new URL("http://127.0.0.1:" + RapidShareApplication.httpPort + "/" + URLEncoder.encode(name, "utf-8"));
				return ((HttpURLConnection) url.openConnection()).getResponseCode();
			}
			catch (ConnectException e)
			{
				if (i == 100) throw e;
				Thread.sleep(20); // the server is not listening yet
			}
		}
	}

	private byte[] await(short cmd) throws InterruptedException
	{
		for (int i = 0; i < 1500 && !received.containsKey(cmd); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no message " + cmd, received.containsKey(cmd));
		return received.get(cmd);
	}

	/** Job 45: the copy of a connecting peer's avatar flies from the avatar onto the centre icon, at its size. */
	@Test
	public void avatarCopyLandsOnTheCentreIcon()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout layer = new RelativeLayout(activity);
		PaintView avatar = new PaintView(activity);
		PaintView centre = new PaintView(activity);
		RelativeLayout.LayoutParams at = new RelativeLayout.LayoutParams(40, 40);
		at.leftMargin = 20;
		at.topMargin = 30;
		layer.addView(avatar, at);
		RelativeLayout.LayoutParams mid = new RelativeLayout.LayoutParams(80, 80);
		mid.leftMargin = 200;
		mid.topMargin = 300;
		layer.addView(centre, mid);
		activity.setContentView(layer);
		shadowOf(Looper.getMainLooper()).idle();
		new PopAnimator().flyToIcon(avatar, 800, 0, centre, layer, null);
		Animation flight = layer.getChildAt(2).getAnimation();
		flight.initialize(40, 40, layer.getWidth(), layer.getHeight());
		flight.setStartTime(0);
		Transformation end = new Transformation();
		flight.getTransformation(800, end);
		float[] edges = {0, 20, 40, 20};
		end.getMatrix().mapPoints(edges);
		// The avatar's centre (40, 50) goes to the centre icon's (240, 340), 80 px wide.
		assertEquals(220f, (edges[0] + edges[2]) / 2, 0.5f);
		assertEquals(310f, edges[1], 0.5f);
		assertEquals(80f, edges[2] - edges[0], 0.5f);
	}
}
