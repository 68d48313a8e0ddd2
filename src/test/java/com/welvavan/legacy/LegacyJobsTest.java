package com.welvavan.legacy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.briveno.R;
import com.briveno.api.data.Session;
import com.briveno.api.utils.LocalStore;
import com.briveno.ui.MainActivity.AppStart;
import com.briveno.ui.MainActivity.MainActivity;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.ActivityLauncher;
import com.welvavan.btpage.quicknav.BtDiamondSpecialActivity;
import com.welvavan.ipaynow.OrderInfo;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.magicplanet.ChatBotBean;
import com.welvavan.ui.PayActivity;
import com.welvavan.ui.area.nest.NestActivity;
import com.welvavan.ui.magicplanet.H5ChatBotActivity;
import com.welvavan.ui.magicplanet.MagicPlanetActivity;
import com.welvavan.ui.area.ring.RingCenterActivity;
import com.welvavan.ui.area.ring.RingLocalFragment;
import com.welvavan.ui.area.ring.RingSelectionActivity;
import com.welvavan.ui.game.ResourceAcitivity;
import com.welvavan.ui.game.ResourceSubscribeActivity;
import com.welvavan.ui.game.SubscribeDetailActivity;
import com.welvavan.wechatgame.WechatGameNavTabEntry;
import com.welvavan.wechatgame.WechatGamePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 66-76 (feature sets nothing reaches) and the older version's own start and lists. */
@RunWith(RobolectricTestRunner.class)
public class LegacyJobsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final MockWebServer server = new MockWebServer();
	private final String bbsHost = ApiEndpoints.bbsHost;
	private final String gameHost = ApiEndpoints.gameHost;

	@Before
	public void pointHostsAtServer() throws Exception
	{
		server.start();
		String url = server.url("").toString().replaceAll("/$", "");
		ApiEndpoints.setBbsHost(url);
		ApiEndpoints.setGameHost(url);
	}

	@After
	public void restoreHosts() throws Exception
	{
		ApiEndpoints.setBbsHost(bbsHost);
		ApiEndpoints.setGameHost(gameHost);
		server.shutdown();
	}

	/** Old version: AppStart without a stored account goes to MainActivity, whose home lists the categories. */
	@Test
	public void oldAppStartsIntoMainWithCategoryList() throws Exception
	{
		serve("/category/list", "{\"status\":1,\"categories\":[{\"categoryID\":3,\"title\":\"攻略\",\"postCount\":5}]}");
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		assertTrue(start.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = main.findViewById(R.id.listViewData);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("攻略", ((com.welvavan.data.category.TopicCategory) list.getAdapter().getItem(0)).getTitle());
	}

	/** Old version: a stored account logs in by itself (password sent as MD5) before MainActivity opens. */
	@Test
	public void oldAppStartLogsInWithStoredAccount() throws Exception
	{
		LocalStore.shareInstance().setAccount("a@example.com");
		LocalStore.shareInstance().setPassword("pw");
		serve("/account/login", "{\"status\":1,\"_key\":\"k1\",\"user\":{\"userID\":9}}");
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		waitFor(start::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("k1", Session.sharedSession().getKey());
		assertTrue(server.takeRequest().getBody().readUtf8().contains("password=" + Md5Utils.md5("pw")));
		Session.sharedSession().logoutAndClearKey();
	}

	/** Old version: a category's topic list (old base screen) loads its page; a refused page shows the error. */
	@Test
	public void oldTopicListLoadsPostsAndHandlesRefusal() throws Exception
	{
		serve("/post/list", "{\"status\":1,\"start\":\"20\",\"more\":0,\"posts\":[{\"postID\":5,\"title\":\"一帖\"},{\"postID\":6,\"title\":\"二帖\"}]}");
		Intent intent = new Intent(app, com.briveno.ui.Topic.TopicListActivity.class)
			.putExtra("category", (java.io.Serializable) new TopicCategory(7));
		Activity list = Robolectric.buildActivity(com.briveno.ui.Topic.TopicListActivity.class, intent).setup().get();
		ListView listView = list.findViewById(R.id.listViewData);
		waitFor(() -> rows(listView) == 2);
		assertTrue(server.takeRequest().getPath().startsWith("/post/list?cat_id=7&sort_by=0&start=0&count=20"));
		serve("/post/list", "{\"status\":0,\"code\":103,\"msg\":\"未登录\"}");
		((com.briveno.widget.pulltorefresh.PullToRefreshListView) listView).manualRefresh();
		waitFor(() -> "访问错误".equals(toastText()));
		assertEquals(2, rows(listView));
	}

	/** Old version: when a topic's second photo failed to upload, submitting again uploads it, so the topic carries both photos. */
	@Test
	public void oldPublishRetryUploadsEveryPhoto() throws Exception
	{
		java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
		java.util.List<String> posts = new java.util.concurrent.CopyOnWriteArrayList<>();
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest request)
			{
				if (request.getPath().startsWith("/patcha"))
					return new MockResponse().setBody("{\"status\":1,\"url\":\"\"}");
				if (request.getPath().startsWith("/upload/image")) {
					int n = uploads.incrementAndGet();
					return n == 2 ? new MockResponse().setResponseCode(500)
						: new MockResponse().setBody("{\"status\":1,\"fid\":\"f" + n + "\",\"url\":\"http://cdn.example/" + n + ".jpg\"}");
				}
				if (request.getPath().startsWith("/post/create")) {
					posts.add(java.net.URLDecoder.decode(request.getBody().readUtf8(), java.nio.charset.StandardCharsets.UTF_8));
					return new MockResponse().setBody("{\"status\":1,\"msg\":\"发布成功\"}");
				}
				return new MockResponse().setResponseCode(404);
			}
		});
		Intent intent = new Intent(app, com.briveno.ui.Topic.PublishTopicActivity.class).putExtra("cat_id", 7L);
		Activity publish = Robolectric.buildActivity(com.briveno.ui.Topic.PublishTopicActivity.class, intent).setup().get();
		android.view.View submit = publish.findViewById(R.id.sys_header_right);
		waitFor(submit::isEnabled);
		((android.widget.EditText) publish.findViewById(R.id.title_Text)).setText("两张截图分享");
		((android.widget.EditText) publish.findViewById(R.id.content_text)).setText("今天的两张游戏截图");
		com.briveno.widget.PhotoWall photos = publish.findViewById(R.id.photo_container);
		for (String name : new String[] {"shot1.jpg", "shot2.jpg"}) {
			java.io.File file = new java.io.File(app.getCacheDir(), name);
			java.nio.file.Files.write(file.toPath(), new byte[] {1, 2, 3});
			com.briveno.widget.PhotoWall.Unit unit = new com.briveno.widget.PhotoWall.Unit();
			unit.setLocalPath(file.getAbsolutePath());
			photos.addPhoto(unit);
		}
		submit.performClick();
		waitFor(() -> uploads.get() == 2 && submit.isEnabled());
		submit.performClick();
		waitFor(() -> !posts.isEmpty());
		assertTrue(posts.get(0), posts.get(0).contains("images=f1,f3,"));
	}

	/** Job 90: 朋友圈 on an article whose icon is not cached fetches the icon off the UI thread: the tap returns at once, the share goes out once it came. */
	@Test
	public void oldArticleShareFetchesIconOffTheUiThread() throws Exception
	{
		java.io.ByteArrayOutputStream icon = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, icon);
		java.util.concurrent.CountDownLatch iconSent = new java.util.concurrent.CountDownLatch(1);
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest request) throws InterruptedException
			{
				if (!request.getPath().startsWith("/files/pa36.png"))
					return new MockResponse().setResponseCode(404);
				iconSent.await(30, java.util.concurrent.TimeUnit.SECONDS);
				return new MockResponse().setBody(new okio.Buffer().write(icon.toByteArray()));
			}
		});
		com.briveno.api.data.article.Article article = new com.google.gson.Gson().fromJson("{\"ID\":4101,\"Title\":\"零基础上手\",\"Url\":\"about:blank\",\"Icon\":\""
			+ server.url("/files/pa36.png") + "\"}", com.briveno.api.data.article.Article.class);
		Intent intent = new Intent(app, com.briveno.ui.article.ArticlelDetailActivity.class).putExtra("article", article);
		Activity detail = Robolectric.buildActivity(com.briveno.ui.article.ArticlelDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.footer_share_icon).performClick();
		android.widget.GridView targets = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gridView);
		long start = System.currentTimeMillis();
		targets.performItemClick(null, 0, 0);
		long tapMs = System.currentTimeMillis() - start;
		iconSent.countDown();
		assertTrue("the tap waited " + tapMs + " ms for the icon", tapMs < 5000);
		waitFor(() -> "微信未安装，请安装后重试".equals(toastText()));
	}

	/** Job 90: once 点赞 succeeded, another tap on it says so and sends no second praise. */
	@Test
	public void oldArticlePraisedOnceIsNotSentAgain() throws Exception
	{
		java.util.concurrent.atomic.AtomicInteger praises = new java.util.concurrent.atomic.AtomicInteger();
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest request)
			{
				if (!request.getPath().startsWith("/artical/praise?"))
					return new MockResponse().setResponseCode(404);
				praises.incrementAndGet();
				return new MockResponse().setBody("{\"status\":1}");
			}
		});
		Session.sharedSession().login("k1", 9);
		try {
			com.briveno.api.data.article.Article article = new com.google.gson.Gson().fromJson(
				"{\"ID\":4101,\"Title\":\"零基础上手\",\"Url\":\"about:blank\",\"UpCount\":7}", com.briveno.api.data.article.Article.class);
			Intent intent = new Intent(app, com.briveno.ui.article.ArticlelDetailActivity.class).putExtra("article", article);
			Activity detail = Robolectric.buildActivity(com.briveno.ui.article.ArticlelDetailActivity.class, intent).setup().get();
			android.view.View praise = detail.findViewById(R.id.footer_praise_icon);
			praise.performClick();
			waitFor(() -> "点赞成功".equals(toastText()));
			praise.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("已经赞过了！", toastText());
			assertEquals(1, praises.get());
		} finally {
			Session.sharedSession().logoutAndClearKey();
		}
	}

	/** Answers each path given (path, body, path, body...); any other: 404. */
	private void serve(String... pathsAndBodies)
	{
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest request)
			{
				for (int i = 0; i < pathsAndBodies.length; i += 2)
					if (request.getPath().startsWith(pathsAndBodies[i]))
						return new MockResponse().setBody(pathsAndBodies[i + 1]);
				return new MockResponse().setResponseCode(404);
			}
		});
	}

	/** Job 66: the ring library lists the favorite rings from GAME /ring/favorite/list. */
	@Test
	public void ringCenterListsFavoriteRings() throws Exception
	{
		serve("/ring/favorite/list", "{\"status\":1,\"ringlist\":[{\"id\":1,\"name\":\"铃一\",\"downUrl\":\"http://cdn.example/1.mp3\"}]}");
		Activity ring = Robolectric.buildActivity(RingCenterActivity.class).setup().get();
		ListView list = ring.findViewById(R.id.listview_ring_center);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(android.view.View.GONE, ring.findViewById(R.id.tv_notice).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the ring rows take room on the screen", list.isShown() && list.getHeight() > 0 && list.getChildCount() > 0);
		// Opened from the resource tab: no ring selection has set a type (the tests share the app's preferences).
		com.welvavan.controller.AppController.getInstance().putString("ringType", null);
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_select).performClick();
		assertEquals("opened without the ring selection's type, 选择 only queues the ring", "铃声下载中!", toastText());
	}

	/** Job 66: the ring picker's local tab lists the phone's own ringtones. */
	@Test
	public void ringSelectionListsLocalRings() throws Exception
	{
		Robolectric.setupContentProvider(PhoneRings.class, "media");
		Intent intent = new Intent(app, RingSelectionActivity.class).putExtra("ringType", "来电铃声").putExtra("ringTag", "ring_call");
		RingSelectionActivity ring = Robolectric.buildActivity(RingSelectionActivity.class, intent).setup().get();
		((android.support.v4.view.ViewPager) ring.findViewById(R.id.view_pager)).setCurrentItem(2);
		waitFor(() -> ring.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RingLocalFragment && f.getView() != null
			&& rows(f.getView().findViewById(R.id.listview_ring_down)) == 1));
	}

	/** Job 66: 选择 downloads the ring and makes it the phone's ringtone: a media store row holding the ring's bytes. */
	@Test
	public void ringSelectionSetsRingAsRingtone() throws Exception
	{
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		byte[] tone = {(byte) 0xFF, (byte) 0xFB, 0x10, 0x44};
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest request)
			{
				return request.getPath().startsWith("/ring/recommend/index") ? new MockResponse().setBody("{\"status\":1,\"ringlist\":[{\"id\":1,"
					+ "\"name\":\"铃一\",\"downUrl\":\"" + server.url("/ring1.mp3") + "\"}]}") : new MockResponse().setBody(new okio.Buffer().write(tone));
			}
		});
		Intent intent = new Intent(app, RingSelectionActivity.class).putExtra("ringType", "来电铃声").putExtra("ringTag", "ring_call");
		RingSelectionActivity ring = Robolectric.buildActivity(RingSelectionActivity.class, intent).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) ring.findViewById(R.id.ring_listview)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_select).performClick();
		waitFor(() -> "来电铃声设置成功！".equals(toastText()));
		android.net.Uri set = android.media.RingtoneManager.getActualDefaultRingtoneUri(app, android.media.RingtoneManager.TYPE_RINGTONE);
		try (java.io.InputStream in = app.getContentResolver().openInputStream(set)) {
			org.junit.Assert.assertArrayEquals(tone, in.readAllBytes());
		}
	}

	/** The phone's media store, holding one ringtone. */
	public static class PhoneRings extends android.content.ContentProvider
	{
		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order)
		{
			android.database.MatrixCursor rings = new android.database.MatrixCursor(projection);
			rings.addRow(new Object[] {1, "叮咚", "叮咚", "叮咚"});
			return uri.getPath().startsWith("/internal/") ? rings : new android.database.MatrixCursor(projection);
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(android.net.Uri uri) { return null; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
		@Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Job 67: the old game detail loads GAME /game/detail and shows the game with its tabbed pages; 评价 lists its comments. */
	@Test
	public void oldGameDetailShowsGame() throws Exception
	{
		String comments = "{\"status\":1,\"start\":20,\"more\":0,\"comments\":[{\"commentID\":5,\"detail\":\"好玩\",\"user\":{\"userID\":9,\"nick\":\"甲\"}}]}";
		serve("/game/comment/list", comments, "/game/detail", "{\"status\":1,\"gameinfo\":{\"appid\":11,\"apptitle\":\"游戏甲\",\"applogo\":\"http://cdn.example/logo.png\",\"appversion\":\"1.2\",\"system\":\"安卓\",\"applanguage\":\"中文\",\"categoryname\":\"动作\",\"username\":\"\",\"appcrackdesc\":\"\",\"appdesc\":\"简介\",\"imageresource\":[]}}");
		Intent intent = new Intent(app, ResourceAcitivity.class).putExtra(ResourceAcitivity.EXTRA_GAME_ID, 11L);
		Activity detail = Robolectric.buildActivity(ResourceAcitivity.class, intent).setup().get();
		android.widget.TextView nick = detail.findViewById(R.id.nick);
		waitFor(() -> "游戏甲".equals(nick.getText().toString()));
		assertEquals("版本:1.2", ((android.widget.TextView) detail.findViewById(R.id.version)).getText().toString());
		android.support.v4.view.ViewPager pager = detail.findViewById(R.id.view_pager);
		assertTrue(pager.getAdapter().getCount() >= 2);
		assertTrue(server.takeRequest().getPath().contains("app_id=11"));
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		waitFor(() -> ((android.support.v4.app.FragmentActivity) detail).getSupportFragmentManager().getFragments().stream()
			.anyMatch(f -> f instanceof com.welvavan.ui.game.ResourceCommentFragment && f.getView() != null
				&& rows(((com.handmark.pulltorefresh.library.PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView()) == 1));
	}

	/** Job 67: at the end of the old detail's 评价 list, the next page is asked from the start the first page gave, and appended. */
	@Test
	public void oldGameCommentsLoadTheNextPage() throws Exception
	{
		String comment = "{\"commentID\":%d,\"detail\":\"好玩\",\"user\":{\"userID\":9,\"nick\":\"甲\"}}";
		serve("/game/comment/list/ANDROID/4.1.6?app_id=12&order_type=0&start=0&", "{\"status\":1,\"start\":20,\"more\":1,\"comments\":[" + String.format(comment, 61) + "]}",
			"/game/comment/list/ANDROID/4.1.6?app_id=12&order_type=0&start=20&", "{\"status\":1,\"start\":40,\"more\":0,\"comments\":[" + String.format(comment, 62) + "]}",
			"/game/detail", "{\"status\":1,\"gameinfo\":{\"appid\":12,\"apptitle\":\"游戏乙\",\"appversion\":\"1.0\",\"system\":\"安卓\",\"applanguage\":\"中文\",\"categoryname\":\"动作\",\"username\":\"\",\"appcrackdesc\":\"\",\"appdesc\":\"简介\",\"imageresource\":[]}}");
		Intent intent = new Intent(app, ResourceAcitivity.class).putExtra(ResourceAcitivity.EXTRA_GAME_ID, 12L);
		Activity detail = Robolectric.buildActivity(ResourceAcitivity.class, intent).setup().get();
		android.support.v4.view.ViewPager pager = detail.findViewById(R.id.view_pager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 2);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		java.util.function.Supplier<com.welvavan.ui.game.CommentLayout> comments = () -> ((android.support.v4.app.FragmentActivity) detail)
			.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.welvavan.ui.game.ResourceCommentFragment && f.getView() != null)
			.map(f -> (com.welvavan.ui.game.CommentLayout) f.getView()).findFirst().orElse(null);
		java.util.function.IntSupplier shown = () -> rows(((com.handmark.pulltorefresh.library.PullToRefreshListView) comments.get().findViewById(R.id.list)).getRefreshableView());
		// The first page leaves the list's end in view, so the list asks for the next page itself.
		waitFor(() -> comments.get() != null && shown.getAsInt() == 2);
	}

	/** Job 67: the game topic list loads GAME /game/topic/list and shows the topics under their titles. */
	@Test
	public void gameTopicListShowsTopics() throws Exception
	{
		serve("/game/topic/list", "{\"status\":1,\"start\":20,\"more\":0,\"topiclist\":[{\"topicid\":7,\"topictitle\":\"单机合集\"}]}");
		Activity topics = Robolectric.buildActivity(com.welvavan.ui.game.GameTopicListActivity.class).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) topics.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> rows(list) == 1 && list.getChildCount() > list.getHeaderViewsCount());
		android.view.ViewGroup row = (android.view.ViewGroup) list.getChildAt(list.getHeaderViewsCount());
		waitFor(() -> row.getChildCount() == 1);
		assertEquals("单机合集", ((android.widget.TextView) row.getChildAt(0).findViewById(R.id.title)).getText().toString());
	}

	/** Job 68: my game subscriptions list loads GAME /book/list/me; an empty first page shows the empty notice. */
	@Test
	public void subscriptionListLoadsAndShowsEmptyNotice() throws Exception
	{
		serve("/book/list/me", "{\"status\":1,\"start\":20,\"more\":0,\"appLists\":[{\"appId\":11,\"title\":\"新游\",\"bookStatus\":1}]}");
		Activity subscribe = Robolectric.buildActivity(ResourceSubscribeActivity.class).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) subscribe.findViewById(R.id.lv)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		assertEquals(android.view.View.GONE, subscribe.findViewById(R.id.rly_empty).getVisibility());
		serve("/book/list/me", "{\"status\":1,\"start\":0,\"more\":0,\"appLists\":[]}");
		Activity empty = Robolectric.buildActivity(ResourceSubscribeActivity.class).setup().get();
		waitFor(() -> empty.findViewById(R.id.rly_empty).getVisibility() == android.view.View.VISIBLE
			&& server.getRequestCount() == 2);
	}

	/** Job 68: a subscription's detail without a system shows 未知 for it, and the rest of the detail still shows. */
	@Test
	public void subscribeDetailWithoutSystemShowsUnknown() throws Exception
	{
		serve("/book/detail", "{\"status\":1,\"gameinfo\":{\"appid\":6811,\"apptitle\":\"新游乙\",\"appversion\":\"1.0\",\"applanguage\":\"中文\","
			+ "\"categoryname\":\"冒险\",\"username\":\"\",\"appcrackdesc\":\"\",\"appdesc\":\"简介\",\"imageresource\":[]},\"similarList\":[],\"commentSort\":0}");
		Intent intent = new Intent(app, SubscribeDetailActivity.class).putExtra(SubscribeDetailActivity.EXTRA_GAME_ID, 6811L);
		Activity detail = Robolectric.buildActivity(SubscribeDetailActivity.class, intent).setup().get();
		waitFor(() -> detail.findViewById(R.id.tv_system) != null);
		assertEquals("未知", ((android.widget.TextView) detail.findViewById(R.id.tv_system)).getText().toString());
		assertEquals("中文", ((android.widget.TextView) detail.findViewById(R.id.tv_language)).getText().toString());
	}

	/** Job 68: a malformed e-mail in the subscribe dialog is refused with a toast; the dialog stays open with it. */
	@Test
	public void subscribeDialogKeepsMalformedEmail() throws Exception
	{
		serve("/book/detail", "{\"status\":1,\"gameinfo\":{\"appid\":6812,\"apptitle\":\"新游丙\",\"appversion\":\"1.0\",\"applanguage\":\"中文\","
			+ "\"categoryname\":\"冒险\",\"username\":\"\",\"appcrackdesc\":\"\",\"appdesc\":\"简介\",\"imageresource\":[]},\"similarList\":[],\"commentSort\":0}");
		com.welvavan.data.UserManager.getInstance().setSessionInfo(new com.google.gson.Gson().fromJson(
			"{\"status\":1,\"_key\":\"key68\",\"user\":{\"userID\":68}}", com.welvavan.data.SessionInfo.class));
		try {
			Intent intent = new Intent(app, SubscribeDetailActivity.class).putExtra(SubscribeDetailActivity.EXTRA_GAME_ID, 6812L);
			Activity detail = Robolectric.buildActivity(SubscribeDetailActivity.class, intent).setup().get();
			waitFor(() -> detail.findViewById(R.id.tv_system) != null);
			detail.findViewById(R.id.tv_download_action).performClick();
			android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
			android.widget.EditText email = (android.widget.EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
			email.setText("abc");
			dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("邮箱格式不正确", toastText());
			assertTrue(dialog.isShowing());
			assertEquals("abc", email.getText().toString());
		} finally {
			com.welvavan.data.UserManager.getInstance().clear();
		}
	}

	/** Job 69: the old selection tab asks BBS /post/list of board 84 on its own and lists the topics. */
	@Test
	public void selectionTabLoadsTopicsWhenOpened() throws Exception
	{
		serve("/post/list", "{\"status\":1,\"start\":\"20\",\"more\":0,\"posts\":[{\"postID\":6901,\"title\":\"精选帖\",\"user\":{\"userID\":9,\"nick\":\"甲\"}}]}");
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		com.welvavan.ui.home.SelectionFragment tab = new com.welvavan.ui.home.SelectionFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) tab.getView().findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		assertTrue(server.takeRequest().getPath().contains("cat_id=84"));
	}

	/** Job 69: the old Me tab keeps the loaded profile when recreated and shows it at once, not the loading page. */
	@Test
	public void oldMeTabKeepsProfileWhenRecreated() throws Exception
	{
		com.welvavan.data.UserManager.getInstance().setSessionInfo(new com.google.gson.Gson().fromJson(
			"{\"status\":1,\"_key\":\"k9\",\"user\":{\"userID\":9,\"nick\":\"阿九\"}}", com.welvavan.data.SessionInfo.class));
		try {
			serve("/user/info", "{\"status\":1,\"userID\":9,\"nick\":\"阿九\"}");
			org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> host =
				Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
			host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.welvavan.ui.home.MeFragment(), "me").commitNow();
			java.util.function.Supplier<String> nick = () -> String.valueOf(((android.widget.TextView) host.get().getSupportFragmentManager()
				.findFragmentByTag("me").getView().findViewById(R.id.tvNick)).getText());
			waitFor(() -> "阿九".equals(nick.get()));
			serve();
			host.recreate();
			assertEquals("阿九", nick.get());
		} finally {
			com.welvavan.data.UserManager.getInstance().clear();
		}
	}

	/** Job 69: the old forum topic list of a category loads BBS /post/list and shows the topics under the header. */
	@Test
	public void oldForumTopicListLoadsTopics() throws Exception
	{
		serve("/post/list", "{\"status\":1,\"start\":\"20\",\"more\":0,\"category\":{\"categoryID\":7,\"title\":\"攻略区\"},"
			+ "\"posts\":[{\"postID\":5,\"title\":\"一帖\",\"user\":{\"userID\":9,\"nick\":\"甲\"}}]}");
		Intent intent = new Intent(app, com.welvavan.ui.bbs.TopicListActivity.class).putExtra("category", (android.os.Parcelable) new TopicCategory(7));
		Activity topics = Robolectric.buildActivity(com.welvavan.ui.bbs.TopicListActivity.class, intent).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) topics.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		assertTrue(server.takeRequest().getPath().contains("cat_id=7"));
		assertEquals("攻略区", ((android.widget.TextView) topics.findViewById(R.id.topic_title)).getText().toString());
	}

	/** Job 69: 三楼精选 loads BBS /post/list of the selection board (84) and lists its topics. */
	@Test
	public void selectionCategoryListsTopics() throws Exception
	{
		serve("/post/list", "{\"status\":1,\"start\":\"20\",\"more\":0,\"posts\":[{\"postID\":5,\"title\":\"一帖\",\"user\":{\"userID\":9,\"nick\":\"甲\"}}]}");
		Activity selection = Robolectric.buildActivity(com.welvavan.ui.bbs.SelectionCategoryActivity.class).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) selection.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		assertTrue(server.takeRequest().getPath().contains("cat_id=84"));
		android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("一帖", ((android.widget.TextView) row.findViewById(R.id.tv_title_word)).getText().toString());
	}

	/** Job 70: the net-disk tips (Baidu) page through their pictures; "进入" on the last opens the download page. */
	@Test
	public void netDiskTipsLeadToDownloadPage()
	{
		Intent downPage = new Intent(app, com.welvavan.ui.game.NetPanNewActivity.class);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.openTipNetPan(host, ActivityLauncher.PAN_BAIDU, downPage);
		Intent tips = shadowOf(host).getNextStartedActivity();
		Activity tip = Robolectric.buildActivity(com.welvavan.ui.game.TipNetPanActivity.class, tips).setup().get();
		android.support.v4.view.ViewPager pager = tip.findViewById(R.id.pager);
		assertEquals(ActivityLauncher.baiduTipImages.length, pager.getAdapter().getCount());
		android.widget.TextView enter = tip.findViewById(R.id.btn_enter);
		assertEquals("跳过", enter.getText().toString());
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals("进入", enter.getText().toString());
		enter.performClick();
		assertEquals(downPage.getComponent(), shadowOf(tip).getNextStartedActivity().getComponent());
		assertTrue(tip.isFinishing());
	}

	/** Job 71: a BT diamond page loads its games from GAME /game/bt/diamond/list under the cover header. */
	@Test
	public void btDiamondPageListsGames() throws Exception
	{
		serve("/game/bt/diamond/list", "{\"status\":1,\"start\":20,\"more\":0,\"image\":\"http://cdn.example/c.jpg\",\"gameList\":[{\"appid\":11,\"apptitle\":\"变态版\"}]}");
		Intent intent = new Intent(app, BtDiamondSpecialActivity.class).putExtra(BtDiamondSpecialActivity.BT_DIAMOND_ID_KEY, 3)
			.putExtra(BtDiamondSpecialActivity.BT_DIAMOND_TITLE_KEY, "钻石专区");
		Activity diamond = Robolectric.buildActivity(BtDiamondSpecialActivity.class, intent).setup().get();
		ListView list = diamond.findViewById(R.id.lv_game_list);
		waitFor(() -> rows(list) == 1);
		assertTrue(server.takeRequest().getPath().contains("diamond_id=3"));
		assertEquals(android.view.View.VISIBLE, diamond.findViewById(R.id.iv_top_cover).getVisibility());
		assertEquals("钻石专区", ((android.widget.TextView) diamond.findViewById(R.id.tv_title)).getText().toString());
	}

	/** Job 71: the mini-game page (and the DSP game page) asks GAME /wechat/game/list for its tab's games and lists them. */
	@Test
	public void wechatGamePageListsGames() throws Exception
	{
		serve("/wechat/game/list", "{\"status\":1,\"start\":\"10\",\"more\":0,\"appInfoList\":[{\"appID\":\"wx1\",\"appName\":\"跳一跳\"}]}");
		java.util.ArrayList<WechatGameNavTabEntry> tabs = new java.util.ArrayList<>();
		tabs.add(new com.google.gson.Gson().fromJson("{\"title\":\"热门\",\"type\":1}", WechatGameNavTabEntry.class));
		Intent intent = new Intent(app, WechatGamePageActivity.class).putParcelableArrayListExtra(WechatGamePageActivity.TAB_NAVIGATOR_PARAM, tabs);
		Activity page = Robolectric.buildActivity(WechatGamePageActivity.class, intent).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.findViewById(R.id.plv_list)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		assertTrue(server.takeRequest().getPath().contains("game_type=1"));
		// The DSP game page asks through HomeDataManager (its recommendation needs the ad exchange's config).
		com.welvavan.module.home.HomeDataManager.getInstance().requestWechatGameList("dsp", 2, "0", 10);
		assertTrue(server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS).getPath().contains("game_type=2"));
	}

	/** Job 71: a DSP game page with no recommendation to ask for shows its content; a screenshot (no video) opens the preview. */
	@Test
	public void dspGamePageShowsContentAndPreviewsScreenshot() throws Exception
	{
		com.welvavan.cooperationproducer.data.DSPGameListInfo.DSPGameInfo info = new com.google.gson.Gson().fromJson("{\"icon\":\"\",\"click_url\":\"\",\"app_info\":{\"app_id\":71,\"name\":\"合作游戏\",\"package_name\":\"com.example.dsp71\",\"screenshot_list\":[{\"url\":\"http://cdn.example/s1.jpg\",\"width\":320,\"height\":180}]}}", com.welvavan.cooperationproducer.data.DSPGameListInfo.DSPGameInfo.class);
		Intent intent = new Intent(app, com.welvavan.cooperationproducer.DSPGameDetailActivity.class).putExtra("param_dsp_game_info", info);
		Activity page = Robolectric.buildActivity(com.welvavan.cooperationproducer.DSPGameDetailActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(com.welvavan.ui.base.BaseLoadingLayout.STATE_CONTENT, ((com.welvavan.ui.base.BaseLoadingLayout) page.findViewById(R.id.game_base_loading_layout)).getState());
		android.support.v7.widget.RecyclerView wall = page.findViewById(R.id.rv_video_photo_wall);
		waitFor(() -> wall.findViewHolderForAdapterPosition(0) != null);
		android.view.View photo = wall.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo);
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((android.support.v4.app.FragmentActivity) page).getSupportFragmentManager().getFragments().stream()
			.anyMatch(f -> f instanceof com.welvavan.widget.photoView.preview.PreviewDialogFragment));
	}

	/** Job 72: magic planet lists the chat bots (chat host /chat/list); a tap opens the bot's page with it. */
	@Test
	public void magicPlanetListsBotsAndOpensOne() throws Exception
	{
		serve("/chat/list", "{\"status\":1,\"result\":[{\"botId\":\"b1\",\"name\":\"小助手\",\"jumpUrl\":\"http://chat.example/bot\"}]}");
		withHostAnswered("server.chat.service.example", () -> {
			Activity planet = Robolectric.buildActivity(MagicPlanetActivity.class).setup().get();
			android.support.v7.widget.RecyclerView bots = planet.findViewById(R.id.rv_list);
			waitFor(() -> bots.getAdapter().getItemCount() == 1);
			bots.measure(0, 0);
			bots.layout(0, 0, 720, 1280);
			bots.getChildAt(0).performClick();
			Intent chat = shadowOf(app).getNextStartedActivity();
			assertEquals(H5ChatBotActivity.class.getName(), chat.getComponent().getClassName());
			assertEquals("小助手", ((ChatBotBean) chat.getParcelableExtra(H5ChatBotActivity.KEY_CHAT_BOT_DATA)).name);
		});
	}

	/** Job 73: a nest page (style 8) loads its topic and articles from the address it was opened with. */
	@Test
	public void nestPageLoadsTopicArticles() throws Exception
	{
		serve("/nest/one", "{\"status\":1,\"start\":40,\"more\":0,\"topic\":{\"name\":\"专题窝\",\"desc\":\"说明\"},"
			+ "\"articlelist\":[{\"id\":2,\"style\":8,\"title\":\"一文\"}]}");
		Intent intent = new Intent(app, NestActivity.class).putExtra(NestActivity.EXTRA_OPEN_STYLE, 8).putExtra(NestActivity.EXTRA_OPEN_ID, 4)
			.putExtra(NestActivity.EXTRA_TITLE, "窝").putExtra(NestActivity.EXTRA_URI, server.url("/nest/one").toString());
		Activity nest = Robolectric.buildActivity(NestActivity.class, intent).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) nest.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		assertTrue(server.takeRequest().getPath().contains("id=4"));
		assertEquals("专题窝", ((android.widget.TextView) nest.findViewById(R.id.header_title)).getText().toString());
	}

	/** Job 74: paying an order by WeChat: the payment service answers unpaid, so the screen ends unpaid (261, succ false). */
	@Test
	public void paymentEndsUnpaid()
	{
		OrderInfo order = new OrderInfo();
		order.subject = "钻石";
		order.amount = "6";
		Intent intent = new Intent(app, PayActivity.class).putExtra("order_info", order).putExtra("token", "appid").putExtra("token_len", 1);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		assertEquals("支付宝", ((android.widget.TextView) pay.findViewById(R.id.tv_pay_way)).getText().toString());
		pay.findViewById(R.id.ly_pay_way).performClick();
		pay.findViewById(R.id.tv_wechat).performClick();
		assertEquals("微信", ((android.widget.TextView) pay.findViewById(R.id.tv_pay_way)).getText().toString());
		pay.findViewById(R.id.tv_pay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pay.isFinishing());
		assertEquals(261, shadowOf(pay).getResultCode());
		assertEquals(false, shadowOf(pay).getResultIntent().getBooleanExtra("succ", true));
		assertEquals("05", shadowOf(pay).getResultIntent().getStringExtra("respCode"));
	}

	/** Job 75: the video chooser asks for storage, then shows the videos found on it; picking one opens the editor with its path. */
	@Test
	public void videoChooserOpensEditorWithPickedVideo() throws Exception
	{
		java.io.File video = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
		video.getParentFile().mkdirs();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.MEDIA_MOUNTED);
		java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.openVideoChoose(host);
		Activity chooser = Robolectric.buildActivity(com.welvavan.ui.recorder.VideoChooseActivity.class,
			shadowOf(host).getNextStartedActivity()).setup().get();
		// The user allows the storage the chooser asks for.
		String[] asked = shadowOf(chooser).getLastRequestedPermission().requestedPermissions;
		shadowOf(app).grantPermissions(asked);
		chooser.onRequestPermissionsResult(1, asked, new int[]{0, 0});
		android.widget.GridView grid = chooser.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		Intent edit = shadowOf(chooser).getNextStartedActivity();
		assertEquals(com.welvavan.ui.recorder.EditVideoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(video.getAbsolutePath(), edit.getStringExtra("VIDEO_PATH"));
		// The editor opens on it (it cuts into a folder under the app's folder).
		Activity editor = Robolectric.buildActivity(com.welvavan.ui.recorder.EditVideoActivity.class, edit).setup().get();
		assertFalse(editor.isFinishing());
	}

	/** Job 75: after the recorder settings went to the background and came back, the output size row still lists the camera's sizes. */
	@Test
	public void recorderSizesListedAfterReturning()
	{
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
		org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_HIGH,
			org.robolectric.shadows.ShadowCamcorderProfile.createProfile(0, 1, 2, 2, 10000000, 30, 1280, 720, 3, 96000, 44100, 1));
		org.robolectric.android.controller.ActivityController<com.welvavan.ui.recorder.RecorderParamActivity> page =
			Robolectric.buildActivity(com.welvavan.ui.recorder.RecorderParamActivity.class).setup();
		page.pause().stop().restart().start().resume();
		ListView rows = page.get().findViewById(R.id.param_list);
		rows.performItemClick(null, 1, 0);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/** Job 76: an old H5 game page loads its address in the bridge web view; back without history asks before quitting. */
	@Test
	public void h5GamePageLoadsAndConfirmsQuit()
	{
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		com.welvavan.ui.h5game.WebActivity.start(host, "http://h5.example/game");
		Activity web = Robolectric.buildActivity(com.welvavan.ui.h5game.WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		android.webkit.WebView view = ((com.welvavan.h5.ui.PullToRefreshBridgeWebView) web.findViewById(R.id.bridge_view)).getRefreshableView();
		assertEquals("http://h5.example/game", shadowOf(view).getLastLoadedUrl());
		web.onBackPressed();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertTrue(!web.isFinishing());
	}

	/** The text of the latest toast, plain or the app's own view (toast_msg). */
	private static String toastText()
	{
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		return toast.getView() == null ? String.valueOf(ShadowToast.getTextOfLatestToast())
			: String.valueOf(((android.widget.TextView) toast.getView().findViewById(R.id.toast_msg)).getText());
	}

	/** Runs the body with requests to a fixed host answered by the mock server. */
	private void withHostAnswered(String host, ThrowingRunnable body) throws Exception
	{
		java.lang.reflect.Field field = com.welvavan.http.OkHttpManager.class.getDeclaredField("client");
		field.setAccessible(true);
		okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) field.get(null);
		field.set(null, client.newBuilder().addInterceptor(chain -> chain.proceed(host.equals(chain.request().url().host())
			? chain.request().newBuilder().url(server.url(chain.request().url().encodedPath())).build() : chain.request())).build());
		try {
			body.run();
		} finally {
			field.set(null, client);
		}
	}

	interface ThrowingRunnable
	{
		void run() throws Exception;
	}

	private static int rows(ListView list)
	{
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
}
