package com.welvavan.games;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briveno.R;
import com.google.gson.Gson;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserManager;
import com.welvavan.data.topic.TopicType;
import com.welvavan.module.GameInfo;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.tencentgame.activity.ResourceTenCentZoneActivity;
import com.welvavan.ui.area.news.ResourceNewsActivity;
import com.welvavan.ui.area.news.ResourceNewsFragment;
import com.welvavan.ui.bbs.MakeWishActivity;
import com.welvavan.ui.download.DownloadCenterActivity;
import com.welvavan.ui.download.GameOrderFragment;
import com.welvavan.ui.game.ResourceApplySetActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.game.ResourceHelpAndFeedbackActivity;
import com.welvavan.ui.game.ResourceLabelActivity;
import com.welvavan.ui.game.ResourceRankActivity;
import com.welvavan.ui.game.ResourceReportFragment;
import com.welvavan.ui.game.ResourceSubRankFragment;
import com.welvavan.ui.game.ResourceTopicActivity;
import com.welvavan.ui.game.ResourceTopicFragment;
import com.welvavan.ui.game.ResourceUseHelpFragment;
import com.welvavan.ui.game.h5.container.H5GameContainerActivityOne;
import com.welvavan.ui.game.h5.running.GameH5Manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static com.welvavan.games.GamesServer.*;
import static org.junit.Assert.*;

/** Jobs 15-25 of jobs.md: lists by label, rankings, tool sets, topics, Tencent zone, news, help, booking, H5 games, wishes, downloads. */
@RunWith(RobolectricTestRunner.class)
public class GamesJobs2Test
{
	private final GamesServer server = new GamesServer();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception
	{
		server.start();
	}

	@After
	public void tearDown() throws Exception
	{
		UserManager.getInstance().clear();
		com.welvavan.module.game.SmartDownloadHandler.getInstance().clearAll();
		server.stop();
	}

	/** Job 15: a label page lists the games of the label, with the label's title. */
	@Test
	public void labelListsItsGames()
	{
		server.json("/game/tag/list", "{\"status\":1,\"tag_title\":\"射击\",\"start\":20,\"more\":0,\"app_list\":[" + GAME + "}]}");
		ActivityLauncher.openResourceLabel(host(), 4, "射击");
		ResourceLabelActivity label = startedActivity(ResourceLabelActivity.class);
		await("label rows", () -> rows(label.getWindow().getDecorView(), R.id.list) == 1);
		assertEquals("4", server.request("/game/tag/list").getRequestUrl().queryParameter("tag_id"));
	}

	/** Job 15: when the first page of a single/online tab fails, the tab shows its error view. */
	@Test
	public void gameLabelFirstPageFailureShowsError()
	{
		server.json("/game/filter/conditions", "{\"status\":1,\"orderList\":[{\"orderType\":41,\"name\":\"最热\"}],\"cateList\":[],\"tags\":[]}");
		server.json("/game/filter", "{\"status\":0,\"msg\":\"\"}");
		ActivityLauncher.startGameList(host(), 0);
		com.welvavan.ui.game.ResourceGameLabelActivity labels = startedActivity(com.welvavan.ui.game.ResourceGameLabelActivity.class);
		server.request("/game/filter/ANDROID");
		await("error view", () -> {
			com.welvavan.ui.game.ResourceGameLabelFragment tab = fragment(labels, com.welvavan.ui.game.ResourceGameLabelFragment.class);
			return tab != null && tab.getView() != null && tab.getState() == com.welvavan.ui.base.BaseLoadingFragment.STATE_ERROR;
		});
	}

	/** Job 16: the ranking page makes a tab per order of the ranking info, and the tab lists its ranked games. */
	@Test
	public void rankingTabListsRankedGames()
	{
		server.json("/game/ranking/info", "{\"status\":1,\"order_list\":[{\"type\":2,\"title\":\"热门\"},{\"type\":3,\"title\":\"新品\"}],\"cate_list\":[{\"cateid\":0,\"catename\":\"全部\"}]}");
		server.json("/game/ranking/list", "{\"status\":1,\"start\":20,\"more\":0,\"app_list\":[" + GAME + "}]}");
		ActivityLauncher.openResourceRank(host(), 0);
		ResourceRankActivity rank = startedActivity(ResourceRankActivity.class);
		await("rank tabs", () -> ((ViewPager) rank.findViewById(R.id.view_pager)).getAdapter() != null);
		assertEquals(2, ((ViewPager) rank.findViewById(R.id.view_pager)).getAdapter().getCount());
		await("ranked rows", () -> {
			ResourceSubRankFragment tab = fragment(rank, ResourceSubRankFragment.class);
			return tab != null && tab.getView() != null && rows(tab.getView(), R.id.list) == 1;
		});
		assertEquals("2", server.request("/game/ranking/list").getRequestUrl().queryParameter("type"));
	}

	/** Job 16: the tool ranking makes one tab per order the info lists, here two. */
	@Test
	public void toolRankingMakesATabPerOrder()
	{
		server.json("/game/tool/ranking/info", "{\"status\":1,\"order_list\":[{\"type\":31,\"title\":\"热门工具\"},{\"type\":32,\"title\":\"最新上架\"}]}");
		server.json("/game/tool/ranking/list", "{\"status\":1,\"start\":20,\"more\":0,\"app_list\":[" + GAME + "}]}");
		ActivityLauncher.startToolRank(host(), 0);
		com.welvavan.ui.game.ResourceToolRankActivity rank = startedActivity(com.welvavan.ui.game.ResourceToolRankActivity.class);
		await("tool rank tabs", () -> ((ViewPager) rank.findViewById(R.id.view_pager)).getAdapter() != null);
		assertEquals(2, ((ViewPager) rank.findViewById(R.id.view_pager)).getAdapter().getCount());
	}

	/** Job 17: the app-set page lists the tool sets. */
	@Test
	public void toolSetsAreListed()
	{
		server.json("/tool/set/list", "{\"status\":1,\"start\":20,\"more\":0,\"toolSetList\":[{\"setId\":1,\"setTitle\":\"必备\",\"toolList\":[]},{\"setId\":2,\"setTitle\":\"美化\",\"toolList\":[]}]}");
		ActivityLauncher.startAppSet(host());
		ResourceApplySetActivity sets = startedActivity(ResourceApplySetActivity.class);
		await("set rows", () -> rows(sets.getWindow().getDecorView(), R.id.list) == 2);
	}

	/** Job 18: the topic page lists the game topics (type 1 list); a tapped topic opens with its games. */
	@Test
	public void topicsAreListedAndOpened()
	{
		server.json("/game/topic/list", "{\"status\":1,\"start\":20,\"more\":0,\"topiclist\":[{\"topicid\":8,\"topictitle\":\"经典\"}]}");
		server.json("/game/topic/detail", "{\"status\":1,\"topicInfo\":{\"topicid\":8,\"topictitle\":\"经典\",\"topicdesc\":\"经典合集\",\"topiclogo\":\"http://127.0.0.1/8.png\"},\"applist\":[{\"appId\":11,\"desc\":\"好玩\",\"coverUrl\":\"\",\"appInfo\":" + GAME + ",\"applogo\":\"http://127.0.0.1/11.png\"}}]}");
		ActivityLauncher.openResourceTopic(host(), TopicType.GAME.value, "test");
		ResourceTopicActivity topics = startedActivity(ResourceTopicActivity.class);
		ResourceTopicFragment[] tab = new ResourceTopicFragment[1];
		await("topic rows", () -> {
			tab[0] = fragment(topics, ResourceTopicFragment.class);
			return tab[0] != null && tab[0].getView() != null && rows(tab[0].getView(), R.id.game_listview) == 1;
		});
		assertEquals("1", server.request("/game/topic/list").getRequestUrl().queryParameter("type_id"));
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) tab[0].getView().findViewById(R.id.game_listview)).getRefreshableView();
		adapter(list).getView(0, null, list).findViewById(R.id.ll_container1).performClick();
		com.welvavan.ui.game.ResourceTopicDetailActivity detail = startedActivity(com.welvavan.ui.game.ResourceTopicDetailActivity.class);
		assertEquals("8", server.request("/game/topic/detail").getRequestUrl().queryParameter("topic_id"));
		await("topic games", () -> detail.getState() == com.welvavan.ui.game.ResourceTopicDetailActivity.STATE_CONTENT);
		assertTrue(((android.support.v7.widget.RecyclerView) detail.findViewById(R.id.restpdtl_rv_topics)).getAdapter().getItemCount() >= 1);
	}

	/** Job 19: the Tencent zone shows the games of its game block (flag 202) and takes its title from flag 102. */
	@Test
	public void tencentZoneListsItsGames()
	{
		server.json("/tencent/region/recommend", "{\"status\":1,\"start\":20,\"more\":0,\"recommend_list\":["
			+ "{\"flag\":102,\"title\":\"腾讯专区\"},{\"flag\":202,\"gameListInfo\":[{\"game\":" + GAME + "},\"tencentInfo\":{\"id\":\"t1\"}}]}]}");
		ActivityLauncher.openTenCentZone(host());
		ResourceTenCentZoneActivity zone = startedActivity(ResourceTenCentZoneActivity.class);
		await("zone rows", () -> rows(zone.getWindow().getDecorView(), R.id.lv_ten_zone) == 1);
		assertEquals("腾讯专区", ((TextView) zone.findViewById(R.id.sys_header_back)).getText().toString());
	}

	/** Job 20: the news page lists the news of its first tab; a tapped news opens its detail. */
	@Test
	public void newsAreListedAndOpened()
	{
		server.json("/news/list", "{\"status\":1,\"start\":20,\"more\":0,\"list\":[{\"infoId\":1,\"title\":\"新版本\"},{\"infoId\":2,\"title\":\"活动\"}]}");
		server.json("/news/summary", "{\"status\":1,\"entity\":{\"infoId\":1,\"title\":\"新版本\",\"content\":\"<p>更新</p>\"}}");
		ActivityLauncher.openResourceNews(host(), 0, 0);
		ResourceNewsActivity news = startedActivity(ResourceNewsActivity.class);
		ResourceNewsFragment[] tab = new ResourceNewsFragment[1];
		await("news rows", () -> {
			tab[0] = fragment(news, ResourceNewsFragment.class);
			return tab[0] != null && tab[0].getView() != null && rows(tab[0].getView(), R.id.game_listview) == 2;
		});
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) tab[0].getView().findViewById(R.id.game_listview)).getRefreshableView();
		adapter(list).getView(0, null, list).findViewById(R.id.root_container).performClick();
		com.welvavan.ui.area.news.NewsDetailActivity detail = startedActivity(com.welvavan.ui.area.news.NewsDetailActivity.class);
		assertEquals("1", server.request("/news/summary").getRequestUrl().queryParameter("info_id"));
		await("news title", () -> "新版本".contentEquals(((TextView) detail.findViewById(R.id.tv_news_detail_title)).getText()));
	}

	/** Job 20: the comment bar of a news opens its comments, also before the news itself has arrived. */
	@Test
	public void newsCommentsOpenBeforeTheNewsArrives()
	{
		ActivityLauncher.openNewsDetail(host(), 8102L);
		com.welvavan.ui.area.news.NewsDetailActivity detail = startedActivity(com.welvavan.ui.area.news.NewsDetailActivity.class);
		detail.findViewById(R.id.rly_comment_container).performClick();
		android.content.Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(com.welvavan.ui.area.news.NewsCommentListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(8102L, next.getLongExtra("NEWS_ID", 0));
	}

	/** Job 21: a game report is sent with its type and text, and the form is reset after success. */
	@Test
	public void gameReportIsSent()
	{
		server.json("/complaint", "{\"status\":1}");
		ActivityLauncher.openResourceHelpAndFeedback(host(), 11, "", "星际", "1.0", "15");
		ResourceHelpAndFeedbackActivity help = startedActivity(ResourceHelpAndFeedbackActivity.class);
		ResourceReportFragment report = fragment(help, ResourceReportFragment.class);
		TextView content = report.getView().findViewById(R.id.resrp_et_content);
		content.setText("闪退");
		report.getView().findViewById(R.id.resrp_btn_submit).performClick();
		RecordedRequest sent = server.request("/complaint");
		assertEquals("11", sent.getRequestUrl().queryParameter("file_id"));
		assertEquals("闪退", sent.getRequestUrl().queryParameter("complaint_content"));
		await("form reset", () -> content.getText().length() == 0);
	}

	/** Job 21: a help entry tapped on a device whose language writes other digits (Persian) opens its page with plain digits in the address. */
	@Test
	public void helpEntryAddressKeepsPlainDigits()
	{
		server.json("/help/page/list", "{\"status\":1,\"data\":{\"indexList\":[{\"id\":61,\"title\":\"新手入门\",\"contentList\":[{\"id\":611,\"title\":\"如何创建第一艘星舰\"}]}]}}");
		ActivityLauncher.openResourceHelpAndFeedback(host(), 3101, "", "星河远征", "2.3.1", "14");
		ResourceHelpAndFeedbackActivity help = startedActivity(ResourceHelpAndFeedbackActivity.class);
		ResourceUseHelpFragment tab = fragment(help, ResourceUseHelpFragment.class);
		await("help rows", () -> tab.getView() != null && rows(tab.getView(), R.id.listview) == 2);
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) tab.getView().findViewById(R.id.listview)).getRefreshableView();
		View entry = adapter(list).getView(1, null, list);
		java.util.Locale before = java.util.Locale.getDefault();
		java.util.Locale.setDefault(new java.util.Locale("fa"));
		try {
			entry.findViewById(R.id.layout_root).performClick();
		} finally {
			java.util.Locale.setDefault(before);
		}
		android.content.Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		assertTrue(next.getStringExtra("PARAM_URL"), next.getStringExtra("PARAM_URL").endsWith("?appid=3101&tid=61&cid=611&night=0"));
	}

	/** Job 22: a logged-in user books a coming game from its detail footer with a phone number; the footer turns to booked. */
	@Test
	public void upcomingGameIsBooked()
	{
		login();
		server.json("/game/detail", "{\"status\":1,\"gameinfo\":" + GAME + ",\"appBook\":{\"appBookId\":11,\"appStatus\":1,\"userBookStatus\":0}}}");
		server.json("/appBook/", "{\"status\":1,\"msg\":\"预约成功\"}");
		ActivityLauncher.openResourceDetailFromPush(app,
			com.welvavan.data.game.ResourceActivityParameter.ResourceActivityParameterBuilder.create().setGameId(11).setBookChannel(3).build(), true);
		ResourceCuzAcitivity detail = startedActivity(ResourceCuzAcitivity.class);
		TextView action = detail.findViewById(R.id.rly_footer).findViewById(R.id.tv_download_action);
		await("book button", () -> "立即预约".contentEquals(action.getText()));
		action.performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_phone_number)).setText("13800000000");
		dialog.findViewById(R.id.tv_phone_book).performClick();
		RecordedRequest sent = server.request("/appBook/");
		assertEquals("13800000000", sent.getRequestUrl().queryParameter("phone"));
		assertEquals("3", sent.getRequestUrl().queryParameter("book_channel"));
		await("booked", () -> "已预约".contentEquals(action.getText()));
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
	}

	/** Job 23: an H5 game opens in the first free container, which asks the game code; a refused code is told to the user. */
	@Test
	public void h5GameOpensInAContainer()
	{
		DraftPrefs.getInstance().putBoolean("user_read_game_serve_license", true);
		server.json("/get/web/game/code", "{\"status\":0,\"msg\":\"游戏维护中\"}");
		GameInfo game = new Gson().fromJson("{\"appid\":12,\"apptitle\":\"H5\",\"gameType\":2,\"pageUrl\":\"http://localhost/h5\"}", GameInfo.class);
		android.app.Activity host = host();
		GameH5Manager.getInstance().launchGame(host, game);
		try {
			H5GameContainerActivityOne container = startedActivity(H5GameContainerActivityOne.class);
			assertEquals("12", server.request("/get/web/game/code").getRequestUrl().queryParameter("app_id"));
			await("refusal", () -> "游戏维护中".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(1, GameH5Manager.getInstance().getRunningGames().size());
			container.finish();
		} finally {
			GameH5Manager.getInstance().closeGame(game);
			GameH5Manager.getInstance().pruneClosedGames();
		}
	}

	/** Job 23: the running-games dialog listens to the game manager only while it shows. */
	@Test
	public void runningGamesDialogStopsListeningWhenDismissed()
	{
		java.util.List<?> listeners = org.robolectric.util.ReflectionHelpers.getField(GameH5Manager.getInstance(), "mListeners");
		com.welvavan.ui.game.h5.dialog.OnlineGameListDialog dialog = new com.welvavan.ui.game.h5.dialog.OnlineGameListDialog(host(),
			GameH5Manager.getInstance().getRunningGames());
		dialog.show();
		assertTrue(listeners.contains(dialog));
		dialog.dismiss();
		assertFalse(listeners.contains(dialog));
		dialog.show();
		assertTrue(listeners.contains(dialog));
		dialog.dismiss();
	}

	/** Job 24: a wish (text and resource type) is posted as a wish topic; success closes the page. */
	@Test
	public void wishIsPosted()
	{
		login();
		server.json("/post/create", "{\"status\":1,\"msg\":\"许愿成功\"}");
		ActivityLauncher.openMakeWish(host());
		MakeWishActivity wish = startedActivity(MakeWishActivity.class);
		((EditText) wish.findViewById(R.id.wish_et_content)).setText("想玩新的赛车游戏");
		((android.widget.RadioButton) wish.findViewById(R.id.wish_rb_crack)).setChecked(true);
		assertTrue(wish.findViewById(R.id.wish_btn_submit).isEnabled());
		wish.findViewById(R.id.wish_btn_submit).performClick();
		String body = server.request("/post/create").getBody().readUtf8() + server.request("/post/create").getRequestUrl();
		assertTrue(body, body.contains("%E3%80%90%E8%AE%B8%E6%84%BF%E3%80%91") || body.contains("【许愿】"));
		await("closed", wish::isFinishing);
		assertEquals("许愿成功", ShadowToast.getTextOfLatestToast());
	}

	/** Job 25: a game being downloaded shows in the download center's game tab and in the older download manager. */
	@Test
	public void downloadCenterListsTheDownload()
	{
		installsAllowedBefore();
		onWifi();
		GameInfo game = new Gson().fromJson(GAME + ",\"localurl\":{\"url\":\"" + server.server.url("/files/star.apk") + "\"}}", GameInfo.class);
		android.app.Activity host = host();
		new com.welvavan.ui.game.GameResourceHelper().startDownload(game, com.welvavan.ui.game.GameResourceHelper.createDownloadListener(host, game));
		ActivityLauncher.openDownloadCenter(app, 0, true);
		DownloadCenterActivity center = startedActivity(DownloadCenterActivity.class);
		await("download row", () -> {
			GameOrderFragment f = fragment(center, GameOrderFragment.class);
			if (f == null || f.getView() == null) {
				return false;
			}
			android.widget.ListView list = f.getView().findViewById(R.id.listViewData);
			for (int i = 0; i < adapter(list).getCount(); i++) {
				TextView nick = adapter(list).getView(i, null, list).findViewById(R.id.nick);
				if (nick != null && "星际".contentEquals(nick.getText())) {
					return true;
				}
			}
			return false;
		});
		// The older download manager lists it too, its rows bound.
		android.widget.ListView tasks = Robolectric.buildActivity(com.welvavan.ui.download.DownloadMgrActivity.class).setup().get().findViewById(R.id.listViewData);
		await("download manager row", () -> adapter(tasks).getCount() == 2);
		adapter(tasks).getView(1, null, tasks);
	}
	/** Job 25: deleting a failed download leaves the game tab with no 进行中 header and no count; a finished row shown in its place shows no state line. */
	@Test
	public void deletedFailedDownloadLeavesNoCount()
	{
		installsAllowedBefore();
		onWifi();
		server.json("/files/done.apk", "a finished download");
		for (String file : new String[] {"none", "done"}) {
			GameInfo game = new Gson().fromJson((file.equals("none") ? GAME : GAME.replace("star", file).replace("11", "12").replace("星际", "星海")) + ",\"localurl\":{\"url\":\"" + server.server.url("/files/" + file + ".apk") + "\"}}", GameInfo.class);
			new com.welvavan.ui.game.GameResourceHelper().startDownload(game, com.welvavan.ui.game.GameResourceHelper.createDownloadListener(host(), game));
		}
		ActivityLauncher.openDownloadCenter(app, 0, true);
		DownloadCenterActivity center = startedActivity(DownloadCenterActivity.class);
		android.widget.ListView list = fragment(center, GameOrderFragment.class).getView().findViewById(R.id.listViewData);
		TextView tab = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) center.findViewById(R.id.downTabs)).getChildAt(0)).getChildAt(0);
		await("failed row", () -> adapter(list).getCount() == 4
			&& "下载出错，请删除任务后重新下载".contentEquals(((TextView) adapter(list).getView(1, null, list).findViewById(R.id.DownlistItemState)).getText()));
		View failed = adapter(list).getView(1, null, list);
		failed.findViewById(R.id.ll_download_game_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_choice).performClick();
		assertEquals("游戏", tab.getText().toString());
		assertEquals(2, adapter(list).getCount());
		View finished = adapter(list).getView(1, failed, list);
		assertEquals(View.VISIBLE, finished.findViewById(R.id.ll_game_desc).getVisibility());
		View line = finished.findViewById(R.id.DownlistItemState);
		while (line != finished && line.getVisibility() == View.VISIBLE) {
			line = (View) line.getParent();
		}
		assertNotSame("a finished row shows a state line", finished, line);
	}
	/** Job 22, rule: without a login the book button opens the login page and books nothing. */
	@Test
	public void bookingNeedsLogin()
	{
		server.json("/game/detail", "{\"status\":1,\"gameinfo\":" + GAME + ",\"appBook\":{\"appBookId\":11,\"appStatus\":1,\"userBookStatus\":0}}}");
		ActivityLauncher.openResourceDetailFromPush(app,
			com.welvavan.data.game.ResourceActivityParameter.ResourceActivityParameterBuilder.create().setGameId(11).build(), true);
		ResourceCuzAcitivity detail = startedActivity(ResourceCuzAcitivity.class);
		TextView action = detail.findViewById(R.id.rly_footer).findViewById(R.id.tv_download_action);
		await("book button", () -> "立即预约".contentEquals(action.getText()));
		action.performClick();
		assertEquals(com.welvavan.ui.account.LoginActivity.class.getName(),
			org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		for (RecordedRequest r : server.requests) {
			assertFalse(r.getPath().startsWith("/appBook/ANDROID"));
		}
	}
}
