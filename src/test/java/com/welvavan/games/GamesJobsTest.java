package com.welvavan.games;

import android.support.v4.app.Fragment;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.SearchHistoryManager;
import com.welvavan.ui.game.ResourceCommentCuzFragment;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.game.ResourceGameVoucherActivity;
import com.welvavan.ui.game.ResourceGiftPkgCuzFragment;
import com.welvavan.ui.game.ResourceSearchActivity;
import com.welvavan.ui.multiapkinstall.MultiApkInstallActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.briveno.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.home.ResourceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

import static com.welvavan.games.GamesServer.*;
import static org.junit.Assert.*;

/** Jobs 7-25 of jobs.md (games and resources), each through the screen or requester the app uses, against a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest
{
	private final GamesServer server = new GamesServer();

	@Before
	public void setUp() throws Exception
	{
		server.start();
	}

	@After
	public void tearDown() throws Exception
	{
		com.welvavan.module.game.SmartDownloadHandler.getInstance().clearAll();
		com.welvavan.data.UserManager.getInstance().clear();
		server.stop();
	}

	/** Job 7: the home tab asks the recommend list and shows its games, with the offset for the next page. */
	@Test
	public void homeFeedShowsRecommendedGames()
	{
		server.json("/bbs/recommend", "{\"status\":1,\"start\":20,\"more\":1,\"recommend_list\":["
			+ "{\"flag\":0,\"game_info\":{\"appid\":11,\"apptitle\":\"星际\"}},{\"flag\":0,\"game_info\":{\"appid\":12,\"apptitle\":\"赛车\"}}]}");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ResourceFragment tab = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof ResourceFragment) {
				tab = (ResourceFragment) f;
			}
		}
		assertNotNull(tab);
		ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.game_listview)).getRefreshableView();
		await("home list", () -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		RecordedRequest asked = server.request("/bbs/recommend");
		assertEquals("0", asked.getRequestUrl().queryParameter("start"));
		assertEquals("20", asked.getRequestUrl().queryParameter("count"));
	}

	/** Job 7: the Tencent zone row loads its games' logos as it scrolls on screen, and the feed goes on to its next page. */
	@Test
	public void homeFeedGoesPastTencentRowToNextPage()
	{
		String zone = "\"recommend_list\":[{\"flag\":5,\"tencent_label\":{\"id\":5,\"title\":\"腾讯专区\",\"app_list\":"
			+ "[{\"appId\":11,\"appTitle\":\"星际\",\"appLogo\":\"" + server.server.url("/g11.png") + "\"}]}}]}";
		server.json("/bbs/recommend", "{\"status\":1,\"start\":20,\"more\":1," + zone);
		org.robolectric.android.controller.ActivityController<HomeActivity> started = Robolectric.buildActivity(HomeActivity.class).setup();
		View root = started.get().getWindow().getDecorView();
		ListView list = ((PullToRefreshListView) root.findViewById(R.id.game_listview)).getRefreshableView();
		await("page 1", () -> rows(root, R.id.game_listview) >= 1);
		server.json("/bbs/recommend", "{\"status\":1,\"start\":40,\"more\":0," + zone);
		list.setSelection(list.getCount() - 1);
		await("page 2", () -> rows(root, R.id.game_listview) >= 2);
		// closed, so that its feed no longer takes the answers of the tests after it
		started.pause().stop().destroy();
	}

	ResourceCuzAcitivity openDetail(int tab, String gameJson)
	{
		server.json("/game/detail", "{\"status\":1,\"gameinfo\":" + gameJson + "}");
		ActivityLauncher.openResourceDetailFromPush(RuntimeEnvironment.getApplication(),
			ResourceActivityParameter.ResourceActivityParameterBuilder.create().setGameId(11).setTabId(tab).setTongjiPage("test").build(), true);
		ResourceCuzAcitivity detail = startedActivity(ResourceCuzAcitivity.class);
		await("detail", () -> fragment(detail, ResourceGiftPkgCuzFragment.class) != null);
		return detail;
	}

	/** Job 8: a typed keyword asks the search host and lists the games found; the keyword goes to the history. */
	@Test
	public void searchListsFoundGames()
	{
		server.json("/game/search/ANDROID", "{\"status\":1,\"start\":20,\"more\":0,\"gameapps\":[" + GAME + "}]}");
		ResourceSearchActivity search = Robolectric.buildActivity(ResourceSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.edtSearch)).setText("星");
		// typing asks for suggestions first; their answer shows the suggestion list, as it does before a user taps search
		await("suggestions", () -> search.findViewById(R.id.fuzzy_list).isShown());
		search.findViewById(R.id.imgSearch).performClick();
		await("search rows", () -> rows(search.getWindow().getDecorView(), R.id.list) == 1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView found = ((PullToRefreshListView) search.findViewById(R.id.list)).getRefreshableView();
		assertTrue("the result rows take room on the screen", found.isShown() && found.getHeight() > 0 && found.getChildCount() > 0);
		assertEquals("星", server.request("/game/search/ANDROID").getRequestUrl().queryParameter("keyword"));
		assertEquals("星", SearchHistoryManager.getInstance().getGameHistory().get(0));
	}

	/** Job 8, BT search: tapping a suggested keyword lists its games, and the page stays on them. */
	@Test
	public void btSearchSuggestedKeywordShowsItsGames()
	{
		server.json("/game/search/suggest", "{\"status\":1,\"keywords\":[\"星际争霸\"]}");
		server.json("/game/search/ANDROID", "{\"status\":1,\"start\":20,\"more\":0,\"gameapps\":[" + GAME + "}]}");
		com.welvavan.btpage.quicknav.BtSearchActivity search = Robolectric.buildActivity(com.welvavan.btpage.quicknav.BtSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.edtSearch)).setText("星");
		ListView fuzzy = search.findViewById(R.id.fuzzy_list);
		await("suggestions", () -> fuzzy.isShown() && fuzzy.getAdapter().getCount() == 1);
		fuzzy.getAdapter().getView(0, null, fuzzy).findViewById(R.id.ll_fuzzy).performClick();
		await("search rows", () -> rows(search.getWindow().getDecorView(), R.id.list) == 1);
		long settled = System.currentTimeMillis() + 1500;
		await("all answers in", () -> System.currentTimeMillis() > settled);
		assertTrue(search.findViewById(R.id.list).isShown());
		assertFalse(fuzzy.isShown());
		assertEquals("星际争霸", server.request("/game/search/ANDROID").getRequestUrl().queryParameter("keyword"));
		assertEquals(1, server.requests.stream().filter(r -> r.getRequestUrl().encodedPath().startsWith("/game/search/suggest")).count());
	}

	/** Job 9: the detail screen asks the game's detail and shows its title, with the detail, comment and gift pages. */
	@Test
	public void detailShowsTheGame()
	{
		ResourceCuzAcitivity detail = openDetail(0, GAME + "}");
		assertEquals("11", server.request("/game/detail").getRequestUrl().queryParameter("app_id"));
		assertEquals("星际", ((TextView) detail.findViewById(R.id.sys_header_back)).getText().toString());
		assertEquals(3, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.resource_cuz_pager)).getAdapter().getCount());
	}

	/** Job 9, error path: a failed detail request leaves the screen in its error state, with nothing bound. */
	@Test
	public void detailFailureShowsError()
	{
		ActivityLauncher.openResourceDetailFromPush(RuntimeEnvironment.getApplication(),
			ResourceActivityParameter.ResourceActivityParameterBuilder.create().setGameId(11).build(), true);
		ResourceCuzAcitivity detail = startedActivity(ResourceCuzAcitivity.class);
		server.request("/game/detail");
		await("error state", () -> detail.getState() == ResourceCuzAcitivity.STATE_ERROR);
		assertNull(fragment(detail, ResourceGiftPkgCuzFragment.class));
	}

	/** Job 10: the detail's download button runs the filter chain and queues a download order for the game's url. */
	@Test
	public void downloadButtonQueuesAnOrder()
	{
		List<Order> orders = new CopyOnWriteArrayList<>();
		CallbackHandler onOrder = new CallbackHandler()
		{
			@EventNotifyCenter.MessageHandler(message = 513)
			public void onOrderPrepare(Order order) { orders.add(order); }
		};
		EventNotifyCenter.add(OrderController.class, onOrder);
		onWifi();
		String url = server.server.url("/files/star.apk").toString();
		ResourceCuzAcitivity detail = openDetail(0, GAME + ",\"localurl\":{\"url\":\"" + url + "\"}}");
		View action = detail.findViewById(R.id.rly_footer).findViewById(R.id.tv_download_action);
		action.performClick();
		// First download: the app asks leave to install packages; the user goes to the settings and allows it.
		TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
		assertEquals("下载应用需要授权“安装未知应用”的权限", ask.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_choice).performClick();
		assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		allowInstalls();
		action.performClick();
		await("order", () -> !orders.isEmpty());
		EventNotifyCenter.remove(onOrder);
		assertEquals(url, orders.get(0).getInitialLink().getUrl());
	}

	/** Job 11: a folder of split apks is written into one installer session and committed; the installer's confirm step is shown, then success is told to the user. */
	@Test
	public void splitApksAreInstalledInOneSession() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getFilesDir(), "xapk");
		dir.mkdirs();
		Files.write(new File(dir, "base.apk").toPath(), new byte[] {1, 2, 3});
		Files.write(new File(dir, "split_config.apk").toPath(), new byte[] {4, 5});
		MultiApkInstallActivity.startMultiInstall(host(), dir.getAbsolutePath());
		org.robolectric.android.controller.ActivityController<MultiApkInstallActivity> c = Robolectric.buildActivity(MultiApkInstallActivity.class,
			shadowOf(app).getNextStartedActivity()).setup();
		PackageInstaller installer = app.getPackageManager().getPackageInstaller();
		await("session", () -> !installer.getAllSessions().isEmpty());
		Object session = org.robolectric.shadow.api.Shadow.extract(installer.openSession(installer.getAllSessions().get(0).getSessionId()));
		await("commit", () -> org.robolectric.util.ReflectionHelpers.getField(session, "statusReceiver") != null);
		// The installer answers through the committed status receiver, filling in the status: first it asks the user to
		// confirm, then gives the result. The answers reach the open screen only where its launch mode keeps one instance.
		assertNotEquals(android.content.pm.ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager()
			.getActivityInfo(new android.content.ComponentName(app, MultiApkInstallActivity.class), 0).launchMode);
		android.content.IntentSender receiver = org.robolectric.util.ReflectionHelpers.getField(session, "statusReceiver");
		Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
		receiver.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
			.putExtra(Intent.EXTRA_INTENT, confirm), null, null);
		c.newIntent(shadowOf(app).getNextStartedActivity());
		assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
		assertFalse(c.get().isFinishing());
		receiver.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
		Intent status = shadowOf(app).getNextStartedActivity();
		c.newIntent(status);
		assertEquals("安装成功", ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
	}

	/** Job 12: the comment page of a game lists the comments the server gives. */
	@Test
	public void commentPageListsComments()
	{
		server.json("/game/comment/list", "{\"status\":1,\"start\":20,\"more\":0,\"comments\":["
			+ "{\"commentID\":1,\"detail\":\"好玩\",\"user\":{\"userID\":5,\"nick\":\"甲\"}},"
			+ "{\"commentID\":2,\"detail\":\"一般\",\"user\":{\"userID\":6,\"nick\":\"乙\"}}]}");
		ResourceCuzAcitivity detail = openDetail(1, GAME + "}");
		ResourceCommentCuzFragment comments = fragment(detail, ResourceCommentCuzFragment.class);
		await("comment rows", () -> rows(comments.getView(), R.id.list) == 2);
		assertEquals("11", server.request("/game/comment/list").getRequestUrl().queryParameter("app_id"));
	}

	/** Job 12: a logged-in user writes a comment on a game; it is sent with the game id and the page closes. */
	@Test
	public void commentIsWritten()
	{
		login();
		server.json("/game/comment/create", "{\"status\":1}");
		ActivityLauncher.openResourceComment(host(), 11, "星际", null);
		com.welvavan.ui.game.ResourceCommentActivity write = startedActivity(com.welvavan.ui.game.ResourceCommentActivity.class);
		((EditText) write.findViewById(R.id.edt_content)).setText("画面很好，操作流畅");
		write.findViewById(R.id.sys_header_right).performClick();
		String sent = server.request("/game/comment/create").getBody().readUtf8();
		assertTrue(sent, sent.contains("app_id=11"));
		await("closed", write::isFinishing);
	}

	/** Job 13: the gift page lists the game's gifts; claiming one asks a code and shows it in the claim dialog. */
	@Test
	public void giftIsClaimedAndItsCodeShown()
	{
		server.json("/gift/list", "{\"status\":1,\"giftlist\":[{\"id\":31,\"appId\":11,\"giftName\":\"新手礼包\",\"giftRemain\":5}]}");
		server.json("/gift/code/get", "{\"status\":1,\"codenum\":\"ABC-123\"}");
		ResourceCuzAcitivity detail = openDetail(2, GAME + "}");
		ResourceGiftPkgCuzFragment gifts = fragment(detail, ResourceGiftPkgCuzFragment.class);
		await("gift rows", () -> rows(gifts.getView(), R.id.listview_gift_package) == 1);
		ListView list = ((PullToRefreshListView) gifts.getView().findViewById(R.id.listview_gift_package)).getRefreshableView();
		ListAdapter adapter = adapter(list);
		adapter.getView(0, null, list).findViewById(R.id.receive_gift_pkg).performClick();
		assertEquals("31", server.request("/gift/code/get").getRequestUrl().queryParameter("gift_id"));
		await("code dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		TextView code = ShadowDialog.getLatestDialog().findViewById(R.id.tv_vericode);
		assertEquals("ABC-123", code.getText().toString());
	}

	/** Job 14: the voucher page lists the game's vouchers. */
	@Test
	public void vouchersAreListed()
	{
		server.json("/game/coupon/list", "{\"status\":1,\"data\":{\"couponList\":[{\"couponId\":3,\"couponTitle\":\"满10减5\",\"decrease\":5,\"doorSill\":10}]}}");
		ActivityLauncher.openResourceGameVoucher(host(), 11);
		ResourceGameVoucherActivity vouchers = startedActivity(ResourceGameVoucherActivity.class);
		await("voucher rows", () -> rows(vouchers.getWindow().getDecorView(), R.id.listview) == 1);
		assertEquals("11", server.request("/game/coupon/list").getRequestUrl().queryParameter("app_id"));
	}
	/** Job 14, error path: a claim that the server refuses without a message still says that it failed. */
	@Test
	public void refusedVoucherClaimSaysItFailed()
	{
		login();
		server.json("/game/coupon/list", "{\"status\":1,\"data\":{\"couponList\":[{\"couponId\":4,\"couponTitle\":\"满20减8\",\"decrease\":8,\"doorSill\":20}]}}");
		server.json("/game/coupon/add", "{\"status\":0,\"msg\":\"\"}");
		ActivityLauncher.openResourceGameVoucher(host(), 12);
		ResourceGameVoucherActivity vouchers = startedActivity(ResourceGameVoucherActivity.class);
		await("voucher rows", () -> rows(vouchers.getWindow().getDecorView(), R.id.listview) == 1);
		vouchers.findViewById(R.id.tv_action).performClick();
		await("failure toast", () -> "领取失败，请稍后重试".equals(com.welvavan.account.JobsTesting.toast()));
	}
	/** Job 7, error path: a failed first page shows the retry state; a retry tap asks again and shows the games. */
	@Test
	public void homeFeedRetriesAfterFailure()
	{
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ResourceFragment tab = fragment(home, ResourceFragment.class);
		com.welvavan.ui.base.BaseLoadingLayout loading = tab.getView().findViewById(R.id.resource_loading_layout);
		await("error state", () -> loading.getState() == com.welvavan.ui.base.BaseLoadingLayout.STATE_ERROR);
		server.json("/bbs/recommend", "{\"status\":1,\"start\":20,\"more\":0,\"recommend_list\":[{\"flag\":0,\"game_info\":" + GAME + "}}]}");
		loading.getChildAt(com.welvavan.ui.base.BaseLoadingLayout.STATE_ERROR).performClick();
		await("home list", () -> rows(tab.getView(), R.id.game_listview) == 1);
	}

	/** Job 10, rule: off Wi-Fi a game is not downloaded but queued for Wi-Fi, and the footer says so. */
	@Test
	public void offWifiDownloadWaitsForWifi()
	{
		List<Order> orders = new CopyOnWriteArrayList<>();
		CallbackHandler onOrder = new CallbackHandler()
		{
			@EventNotifyCenter.MessageHandler(message = 513)
			public void onOrderPrepare(Order order) { orders.add(order); }
		};
		EventNotifyCenter.add(OrderController.class, onOrder);
		installsAllowedBefore();
		ResourceCuzAcitivity detail = openDetail(0, GAME + ",\"localurl\":{\"url\":\"" + server.server.url("/files/star.apk") + "\"}}");
		detail.findViewById(R.id.rly_footer).findViewById(R.id.tv_download_action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EventNotifyCenter.remove(onOrder);
		assertTrue(orders.isEmpty());
		assertTrue(com.welvavan.module.game.SmartDownloadHandler.getInstance().containsAppId(11));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_wifi_noopsyche_layout).getVisibility());
	}

	/** Job 10: a downloaded ROM of the second arcade type opens in that emulator (the one checked as installed), with the game's name. */
	@Test
	public void arcadeRomOpensInItsOwnEmulator()
	{
		android.content.pm.PackageInfo emulator = new android.content.pm.PackageInfo();
		emulator.packageName = "com.welvavan.mame4droid";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(emulator);
		com.welvavan.module.GameInfo rom = new com.welvavan.module.GameInfo();
		rom.appid = 31;
		rom.businessType = com.welvavan.utils.UtilsEnumBiz.MAME4DROID.getIndex();
		com.welvavan.ui.game.GameResourceHelper.openGameFile(host(), new File("/sdcard/roms/kof97.zip"), rom);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.welvavan.mame4droid", started.getComponent().getPackageName());
		assertEquals("/sdcard/roms/kof97", started.getStringExtra("game"));
	}
}
