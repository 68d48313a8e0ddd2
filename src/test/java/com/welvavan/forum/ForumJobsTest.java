package com.welvavan.forum;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briveno.R;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.action.ActionDetailActivity;
import com.welvavan.ui.action.ActionListActivity;
import com.welvavan.ui.bbs.BbsReportActivity;
import com.welvavan.ui.bbs.CategoryDarenActivity;
import com.welvavan.ui.bbs.CommentTopicActivity;
import com.welvavan.ui.bbs.CompileDraftTopicActivity;
import com.welvavan.ui.bbs.DraftBoxListActivity;
import com.welvavan.ui.bbs.MoveTopicActivity;
import com.welvavan.ui.bbs.PublishTopicActivity;
import com.welvavan.ui.bbs.TopicAndUserSearchActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.bbs.TopicDetailOnAuditActivity;
import com.welvavan.ui.bbs.TopicSearchFragment;
import com.welvavan.ui.picture.PictureChooserActivity;
import com.welvavan.ui.profile.FriendListActivity;
import com.welvavan.ui.profile.ProfileFavorActivity;
import com.welvavan.ui.profile.TopicFavorFragment;
import com.welvavan.ui.profile.favorite.ResourceTopicFavoriteFragment;
import com.welvavan.ui.area.news.NewsFavorFragment;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.bbs.topic.PublishTopicNormalFragment;
import com.welvavan.utils.RequestGroup;
import com.welvavan.widget.richtext.RichTextEditor;
import com.welvavan.ui.bbs.TopicListDrawerActivity;
import com.welvavan.ui.home.BbsFragment;
import com.welvavan.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.RecordedRequest;

import static com.welvavan.forum.ForumServer.await;
import static com.welvavan.forum.ForumServer.host;
import static com.welvavan.forum.ForumServer.param;
import static com.welvavan.forum.ForumServer.rows;
import static com.welvavan.forum.ForumServer.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26-40 of jobs.md (the forum), each through the screen or requester the app uses, against a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest
{
	static final String USER = "{\"userID\":9,\"nick\":\"阿九\"}";
	static final String POST = "{\"postID\":1001,\"title\":\"攻略合集\",\"detail\":\"正文内容\",\"user\":" + USER
		+ ",\"category\":{\"categoryID\":7,\"title\":\"游戏\"},\"commentCount\":2}";

	private final ForumServer server = new ForumServer();

	@Before
	public void setUp() throws Exception
	{
		server.start();
	}

	@After
	public void tearDown() throws Exception
	{
		server.stop();
	}

	/** Job 26: the forum tab lists the forums the server sends; a forum row opens its topic list (job 27's entry). */
	@Test
	public void forumTabListsForumsAndOpensOne()
	{
		server.json("/category/list", "{\"status\":1,\"categories\":[{\"categoryID\":7,\"title\":\"游戏\",\"type\":2},"
			+ "{\"categoryID\":8,\"title\":\"软件\",\"type\":2}]}")
			.json("/category/limit/config", "{\"status\":1}");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		BbsFragment tab = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof BbsFragment) {
				tab = (BbsFragment) f;
			}
		}
		assertNotNull(tab);
		View list = tab.getView().findViewById(R.id.list);
		await("forums", () -> rows(list) == 2);
		assertEquals("游戏", ((com.welvavan.data.category.TopicCategory) ForumServer.adapter(list).getItem(0)).title);
		View row = ForumServer.adapter(list).getView(0, null, ((com.handmark.pulltorefresh.library.PullToRefreshListView) list).getRefreshableView());
		row.findViewById(R.id.rly_class).performClick();
		assertEquals("7", param(server.request("/category/limit/config"), "cat_id"));
		await("forum opened", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || ForumServer.toast() != null);
		assertNull(ForumServer.toast());
		assertEquals(7L, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("EXTRA_CAT_ID", 0));
	}

	/** Job 27: a forum's topic list asks /post/list for its category and shows the topics, an AES-encrypted one in plain text. */
	@Test
	public void topicListShowsForumTopics() throws Exception
	{
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		String hidden = Base64.getEncoder().encodeToString(aes.doFinal("隐藏的标题".getBytes(StandardCharsets.UTF_8)));
		server.json("/post/list", "{\"status\":1,\"start\":\"20\",\"more\":0,\"posts\":[" + POST + ",{\"postID\":1003,\"encrypt\":1,\"encryptKey\":\""
			+ Base64.getEncoder().encodeToString(key) + "\",\"title\":\"" + hidden + "\",\"user\":" + USER + "}]}");
		ActivityLauncher.openTopicListDrawer(host(), 7);
		TopicListDrawerActivity screen = started(TopicListDrawerActivity.class);
		View list = screen.findViewById(R.id.list);
		await("topics", () -> rows(list) == 2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView shown = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list).getRefreshableView();
		assertTrue("the topic rows take room on the screen", shown.isShown() && shown.getHeight() > 0 && shown.getChildCount() > 0);
		assertEquals("隐藏的标题", ((TopicItem) ForumServer.adapter(list).getItem(1)).getTitle());
		RecordedRequest asked = server.request("/post/list");
		assertEquals("7", param(asked, "cat_id"));
		assertEquals("0", param(asked, "start"));
	}

	/** Job 27 in juvenile mode: a forum limited for young users shows the tip page, and back closes it. */
	@Test
	public void juvenileTipPageClosesOnBack()
	{
		com.welvavan.ui.juvenilemodel.usage.UsageDurationManager usage = com.welvavan.ui.juvenilemodel.usage.UsageDurationManager.getInstance();
		com.welvavan.ui.juvenilemodel.bean.JuvenilePlateImposeInfo before = usage.getImposeInfo();
		com.welvavan.utils.AppPreferences.getInstance().setJuvenileModel(true);
		usage.setImposeInfo(new Gson().fromJson("{\"teenagerConfigList\":[77]}", com.welvavan.ui.juvenilemodel.bean.JuvenilePlateImposeInfo.class));
		try {
			ActivityLauncher.openTopicListDrawer(host(), 77);
			TopicListDrawerActivity screen = started(TopicListDrawerActivity.class);
			screen.onBackPressed();
			assertTrue(screen.isFinishing());
		} finally {
			com.welvavan.utils.AppPreferences.getInstance().setJuvenileModel(false);
			usage.setImposeInfo(before);
		}
	}

	/** Job 27, a software forum whose first page fails to load: the screen shows its error page. */
	@Test
	public void softwareForumFailureShowsError()
	{
		ActivityLauncher.openSoftwareCategory(host(), 78);
		com.welvavan.ui.bbs.SoftwareCategoryActivity screen = started(com.welvavan.ui.bbs.SoftwareCategoryActivity.class);
		server.request("/post/list");
		await("error page", () -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f ->
			f instanceof com.welvavan.ui.bbs.softwarecate.SoftwareCategoryFragment
			&& ((com.welvavan.ui.bbs.softwarecate.SoftwareCategoryFragment) f).getState() == com.welvavan.ui.base.BaseLoadingFragment.STATE_ERROR));
	}

	/** The request group behind the publish screen's loading: a request that reports while the group is starting still completes it. */
	@Test
	public void requestGroupCompletesWhenARequestReportsAtOnce()
	{
		RequestGroup group = new RequestGroup();
		boolean[] done = new boolean[1];
		group.setRequestListener(new RequestGroup.RequestGroupListener()
		{
			public void onSuccess() { done[0] = true; }
			public void onFailure() { fail(); }
		});
		RequestGroup.Request[] requests = new RequestGroup.Request[2];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			requests[i] = () -> group.finishRequest(requests[n], false);
			group.addRequest(requests[i]);
		}
		group.runPendingRequests();
		assertTrue(done[0]);
	}

	/** Job 28: a topic opens with its post and comments; paging follows the server's page count. */
	@Test
	public void topicDetailShowsPostAndComments()
	{
		server.json("/post/detail", "{\"status\":1,\"post\":" + POST + ",\"currPageNo\":1,\"totalPage\":3,\"comments\":["
			+ "{\"commentID\":1,\"text\":\"沙发\",\"user\":" + USER + "},{\"commentID\":2,\"text\":\"板凳\",\"user\":" + USER + "}]}");
		ActivityLauncher.openTopicDetail(host(), 1001, false);
		TopicDetailActivity screen = started(TopicDetailActivity.class);
		ListView list = screen.findViewById(R.id.topic_detail_list);
		await("detail", () -> rows(list) == 3);
		assertEquals("1/3", ((android.widget.TextView) screen.findViewById(R.id.tv_detail_page)).getText().toString());
		assertEquals("1001", param(server.request("/post/detail"), "post_id"));
	}

	/** Job 28, failed request: the detail screen shows its error page. */
	@Test
	public void topicDetailFailureShowsError()
	{
		ActivityLauncher.openTopicDetail(host(), 1001, false);
		TopicDetailActivity screen = started(TopicDetailActivity.class);
		server.request("/post/detail");
		await("error page", () -> screen.getState() == TopicDetailActivity.STATE_ERROR);
	}

	/** Job 29: a comment shorter than 5 characters is refused; a longer one is sent to /comment/create and closes the screen with RESULT_OK. */
	@Test
	public void commentIsPostedOnTopic()
	{
		ForumServer.signIn();
		server.json("/patcha", "{\"status\":1,\"url\":\"\"}").json("/comment/create", "{\"status\":1,\"msg\":\"评论成功\"}");
		ActivityLauncher.openCommentTopic(host(), new Gson().fromJson(POST, TopicItem.class), null, false);
		CommentTopicActivity screen = started(CommentTopicActivity.class);
		View submit = screen.findViewById(R.id.sys_header_right);
		await("captcha answer", submit::isEnabled);
		EditText content = screen.findViewById(R.id.content_text);
		content.setText("短");
		submit.performClick();
		content.setText("这篇攻略很有用");
		submit.performClick();
		RecordedRequest sent = server.request("/comment/create");
		assertEquals("1001", param(sent, "post_id"));
		assertEquals("这篇攻略很有用", param(sent, "text"));
		await("screen closed", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(1, server.requests.stream().filter(r -> r.getPath().startsWith("/comment/create")).count());
	}

	/** Signs in, opens the publish form of forum 7 with the given account check answer, and returns its editor. */
	private Fragment topicEditor(String securityInfo)
	{
		ForumServer.signIn();
		server.json("/create/power", "{\"status\":1,\"ispower\":1}")
			.json("/category/detail", "{\"status\":1,\"categoryID\":7,\"title\":\"游戏\"}")
			.json("/patcha", "{\"status\":1,\"url\":\"\"}")
			.json("/account/security/info", securityInfo)
			.json("/post/create", "{\"status\":1,\"postID\":2001,\"msg\":\"发布成功\"}");
		ActivityLauncher.openPublishTopic(host(), 7);
		PublishTopicActivity screen = started(PublishTopicActivity.class);
		Fragment[] editor = new Fragment[1];
		await("editor", () -> {
			for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
				if (f instanceof PublishTopicNormalFragment && f.getView() != null) {
					editor[0] = f;
				}
			}
			return editor[0] != null;
		});
		return editor[0];
	}

	/** Job 30: with the forum's posting power loaded, a normal topic's title and text go to /post/create after the account check. */
	@Test
	public void topicIsPublished()
	{
		Fragment editor = topicEditor("{\"status\":1}");
		RichTextEditor text = editor.getView().findViewById(R.id.hybrid_edit);
		text.setTitle("新手入门攻略分享");
		text.getContentEdit().setText("从零开始的详细攻略");
		editor.getView().findViewById(R.id.tv_post_issue).performClick();
		RecordedRequest sent = server.request("/post/create");
		assertEquals("POST", sent.getMethod());
		assertEquals("7", param(sent, "cat_id"));
		assertEquals("新手入门攻略分享", param(sent, "title"));
		assertTrue(param(sent, "detail").contains("从零开始的详细攻略"));
	}

	/** Job 30, an account registered by partner login that has bound no phone: the account check refuses the topic. */
	@Test
	public void topicOfPartnerAccountWithoutPhoneIsRefused()
	{
		Fragment editor = topicEditor("{\"status\":1,\"thirdRegister\":1,\"hasBindPhone\":0,\"postLimit\":0,\"userStatus\":1}");
		RichTextEditor text = editor.getView().findViewById(R.id.hybrid_edit);
		text.setTitle("合作账号的第一篇帖子");
		text.getContentEdit().setText("还没有绑定手机的账号发帖");
		editor.getView().findViewById(R.id.tv_post_issue).performClick();
		server.request("/account/security/info");
		await("refused", () -> "当前账号异常，不能发帖".equals(ForumServer.toast()));
		assertNull(server.find("/post/create"));
	}

	/** Job 30: a gif in the editor goes out as a picture of the topic, and once deleted with its close button it is gone. */
	@Test
	public void gifInTheEditorIsSavedUntilDeleted() throws Exception
	{
		RichTextEditor text = topicEditor("{\"status\":1}").getView().findViewById(R.id.hybrid_edit);
		java.io.File gif = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "kept.gif");
		java.nio.file.Files.write(gif.toPath(), new byte[] {1, 2, 3});
		PictureUnit unit = new PictureUnit();
		unit.localPath = gif.getAbsolutePath();
		unit.setIsGif(true);
		text.insertPicture(unit);
		assertEquals(1, text.getValidPictures().size());
		assertTrue(text.toTaggedContent(), text.toTaggedContent().contains("<image>" + gif.getAbsolutePath() + ","));
		assertTrue(com.welvavan.module.topic.PublishTopicHandler.buildTaggedDetail(text.getRichTextInfoList()).contains("<image>"));
		text.findViewById(R.id.image_close).performClick();
		assertTrue(text.getValidPictures().isEmpty());
	}

	/** Job 30: a draft save whose picture upload fails after a newer save began leaves the newer save to finish. */
	@Test
	public void failedEarlierDraftSaveLeavesTheLaterOne() throws Exception
	{
		ForumServer.signIn();
		server.json("/post/draft/create", "{\"status\":1,\"draftId\":77}");
		java.util.concurrent.CountDownLatch failFirst = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.CountDownLatch passSecond = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
		server.server.setDispatcher(new okhttp3.mockwebserver.Dispatcher()
		{
			@Override
			public okhttp3.mockwebserver.MockResponse dispatch(RecordedRequest r) throws InterruptedException
			{
				if (!r.getPath().startsWith("/upload/")) {
					return server.dispatch(r);
				}
				if (uploads.incrementAndGet() == 1) {
					failFirst.await();
					return new okhttp3.mockwebserver.MockResponse().setResponseCode(500);
				}
				passSecond.await();
				return new okhttp3.mockwebserver.MockResponse().setBody("{\"status\":1,\"fid\":\"f2\",\"url\":\"http://cdn.u2.example/f2\"}");
			}
		});
		String uploadHost = com.welvavan.module.ApiEndpoints.uploadHost;
		com.welvavan.module.ApiEndpoints.uploadHost = server.server.url("").toString().replaceAll("/$", "");
		try {
			for (String title : new String[] {"先存的草稿", "后存的草稿"}) {
				com.welvavan.data.topic.PublishTopicDraft draft = new com.welvavan.data.topic.PublishTopicDraft();
				draft.catId = 7;
				draft.normalData = new com.welvavan.data.topic.PublishTopicDraft.Normal();
				draft.normalData.title = title;
				PictureUnit photo = new PictureUnit();
				photo.localPath = picture(RuntimeEnvironment.getApplication(), title + ".jpg").getAbsolutePath();
				draft.normalData.photos.add(photo);
				int before = uploads.get();
				com.welvavan.module.topic.SaveTopicDraftHandler.getInstance().saveDraft(draft, title);
				await("upload of " + title, () -> uploads.get() > before);
			}
			failFirst.countDown();
			long end = System.currentTimeMillis() + 1000;
			await("the first save's failure", () -> System.currentTimeMillis() > end);
			passSecond.countDown();
			assertEquals("后存的草稿", param(server.request("/post/draft/create"), "title"));
		} finally {
			failFirst.countDown();
			passSecond.countDown();
			com.welvavan.module.ApiEndpoints.uploadHost = uploadHost;
		}
	}

	/** Job 31: the draft box lists the drafts; a draft opens in the draft editor with its title. */
	@Test
	public void draftIsListedAndOpened()
	{
		ForumServer.signIn();
		server.json("/post/draft/list", "{\"status\":1,\"postDrafts\":[{\"draftId\":5,\"title\":\"未完成的攻略\",\"desc\":\"写到一半\"}]}")
			.json("/post/draft/detail", "{\"status\":1,\"draft\":{\"postType\":0,\"categoryID\":7,\"title\":\"未完成的攻略\","
				+ "\"detail\":\"写到一半\",\"category\":{\"categoryID\":7,\"title\":\"游戏\"}}}")
			.json("/create/power", "{\"status\":1,\"ispower\":1}");
		ActivityLauncher.openDraftBox(host(), 1);
		DraftBoxListActivity box = started(DraftBoxListActivity.class);
		View list = box.findViewById(R.id.pl_draft_box_list);
		await("drafts", () -> rows(list) == 1);
		ForumServer.adapter(list).getView(0, null, new android.widget.FrameLayout(box)).findViewById(R.id.cl_draft_box_layout).performClick();
		CompileDraftTopicActivity draft = started(CompileDraftTopicActivity.class);
		assertEquals("5", param(server.request("/post/draft/detail"), "draft_id"));
		RichTextEditor text = draft.findViewById(R.id.hybrid_edit);
		await("draft shown", () -> "未完成的攻略".equals(text.getTitle()));
	}

	/** Job 31: a draft whose delete the server refused stays listed when another draft is deleted next. */
	@Test
	public void refusedDraftDeleteKeepsDraft()
	{
		ForumServer.signIn();
		server.json("/post/draft/list", "{\"status\":1,\"postDrafts\":[{\"draftId\":21,\"title\":\"草稿一\"},{\"draftId\":22,\"title\":\"草稿二\"}]}")
			.json("/post/draft/destroy", "{\"status\":0,\"msg\":\"草稿正在同步\"}");
		ActivityLauncher.openDraftBox(host(), 1);
		DraftBoxListActivity box = started(DraftBoxListActivity.class);
		View list = box.findViewById(R.id.pl_draft_box_list);
		await("drafts", () -> rows(list) == 2);
		ForumServer.adapter(list).getView(0, null, new android.widget.FrameLayout(box)).findViewById(R.id.cb_delete).performClick();
		await("refused", () -> "草稿正在同步".equals(ForumServer.toast()));
		server.json("/post/draft/destroy", "{\"status\":1,\"draftCount\":1}");
		ForumServer.adapter(list).getView(1, null, new android.widget.FrameLayout(box)).findViewById(R.id.cb_delete).performClick();
		await("deleted", () -> rows(list) < 2);
		assertEquals(1, rows(list));
		assertEquals(21, ((com.welvavan.data.topic.PostDraftInfo) ForumServer.adapter(list).getItem(0)).draftId);
	}

	/** Job 32: a moderator moves a topic to another forum (one without tags): /post/move gets the topic and forum, the screen closes with RESULT_OK. */
	@Test
	public void topicIsMovedToAnotherForum()
	{
		ForumServer.signIn();
		server.json("/category/list", "{\"status\":1,\"categories\":[{\"categoryID\":8,\"title\":\"软件\",\"type\":2}]}")
			.json("/post/move", "{\"status\":1}");
		ActivityLauncher.openMoveTopic(host(), new Gson().fromJson(POST, TopicItem.class));
		MoveTopicActivity screen = started(MoveTopicActivity.class);
		ListView list = screen.findViewById(R.id.lv_move_target);
		await("forums", () -> rows(list) == 1);
		list.performItemClick(null, 0, 0);
		RecordedRequest sent = server.request("/post/move");
		assertEquals("1001", param(sent, "post_id"));
		assertEquals("8", param(sent, "cat_id"));
		await("moved", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	/** Job 32: after a refused move to a forum without tags, another forum of the list can be picked. */
	@Test
	public void topicMoveRetriedOnAnotherForum()
	{
		ForumServer.signIn();
		server.json("/category/list", "{\"status\":1,\"categories\":[{\"categoryID\":8,\"title\":\"软件\",\"type\":2},"
			+ "{\"categoryID\":9,\"title\":\"影音\",\"type\":2}]}")
			.json("/post/move", "{\"status\":0,\"msg\":\"该版块暂不接收\"}");
		ActivityLauncher.openMoveTopic(host(), new Gson().fromJson(POST, TopicItem.class));
		MoveTopicActivity screen = started(MoveTopicActivity.class);
		ListView list = screen.findViewById(R.id.lv_move_target);
		await("forums", () -> rows(list) == 2);
		list.performItemClick(null, 0, 0);
		await("refused", () -> "该版块暂不接收".equals(ForumServer.toast()));
		server.json("/post/move", "{\"status\":1}");
		list.performItemClick(null, 1, 1);
		await("moved", screen::isFinishing);
		assertEquals("9", param(server.requests.stream().filter(r -> r.getPath().startsWith("/post/move")).skip(1).findFirst().get(), "cat_id"));
	}

	/** Job 33: a post under audit shows its title and text from /postaudti/detail. */
	@Test
	public void postUnderAuditIsShown()
	{
		ForumServer.signIn();
		server.json("/postaudti/detail", "{\"status\":1,\"post\":" + POST + "}");
		ActivityLauncher.openTopicAudit(host(), 1001, 1);
		TopicDetailOnAuditActivity screen = started(TopicDetailOnAuditActivity.class);
		TextView title = screen.findViewById(R.id.title);
		await("post", () -> "攻略合集".equals(title.getText().toString()));
		assertEquals("正文内容", ((TextView) screen.findViewById(R.id.content)).getText().toString().trim());
		assertEquals("1001", param(server.request("/postaudti/detail"), "post_id"));
	}

	/** Job 34: a one-character key is refused; a search sends the key and forum to /post/search and lists the found topics. */
	@Test
	public void topicsAreSearched()
	{
		ForumServer.signIn();
		server.json("/post/search", "{\"status\":1,\"start\":\"20\",\"more\":0,\"posts\":[" + POST + "]}");
		ActivityLauncher.openTopicAndUserSearch(host(), 7);
		TopicAndUserSearchActivity screen = started(TopicAndUserSearchActivity.class);
		EditText key = screen.findViewById(R.id.edtSearch);
		key.setText("攻");
		screen.findViewById(R.id.imgSearch).performClick();
		key.setText("攻略");
		screen.findViewById(R.id.imgSearch).performClick();
		RecordedRequest sent = server.request("/post/search");
		assertEquals("攻略", param(sent, "keyword"));
		assertEquals("7", param(sent, "cat_id"));
		View list = topicSearch(screen).getView().findViewById(R.id.list);
		await("found topics", () -> rows(list) == 1);
		assertEquals(1, server.requests.stream().filter(r -> r.getPath().startsWith("/post/search")).count());
	}

	/** Job 34: a found rich-text video topic whose text holds no picture gets a row with the video tag. */
	@Test
	public void richVideoTopicWithoutPicturesIsSearched()
	{
		ForumServer.signIn();
		server.json("/post/search", "{\"status\":1,\"start\":\"20\",\"more\":0,\"posts\":[{\"postID\":1034,"
			+ "\"title\":\"视频攻略\",\"detail\":\"<text>正文</text>\",\"rich\":1,"
			+ "\"voice\":\"{\\\"imgurl\\\":\\\"http://cdn.u2.example/v.jpg\\\"}\",\"user\":" + USER + "}]}");
		ActivityLauncher.openTopicAndUserSearch(host(), 7);
		TopicAndUserSearchActivity screen = started(TopicAndUserSearchActivity.class);
		((EditText) screen.findViewById(R.id.edtSearch)).setText("视频");
		screen.findViewById(R.id.imgSearch).performClick();
		View list = topicSearch(screen).getView().findViewById(R.id.list);
		await("found topic", () -> rows(list) == 1);
		View row = ForumServer.adapter(list).getView(0, null, (ViewGroup) list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_video_tag).getVisibility());
	}

	private static TopicSearchFragment topicSearch(TopicAndUserSearchActivity screen)
	{
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof TopicSearchFragment) {
				return (TopicSearchFragment) f;
			}
		}
		return null;
	}

	/** Job 35: the forum's expert ranking lists the experts and the signed-in user's own score. */
	@Test
	public void expertRankingIsShown()
	{
		ForumServer.signIn();
		server.json("/big/shot/list", "{\"status\":1,\"start\":20,\"more\":0,\"bigShot\":[{\"seq\":1,\"weektotal\":120,\"user\":{\"userID\":10,\"nick\":\"大神\"}},"
			+ "{\"seq\":2,\"weektotal\":90,\"user\":{\"userID\":11,\"nick\":\"高手\"}}],\"userBigShot\":{\"seq\":5,\"weektotal\":30,\"user\":" + USER + "}}");
		ActivityLauncher.openCategoryDaren(host(), 7);
		CategoryDarenActivity screen = started(CategoryDarenActivity.class);
		View list = screen.findViewById(R.id.daren_list);
		await("experts", () -> rows(list) == 2);
		assertEquals("30分", ((TextView) screen.findViewById(R.id.daren_weektotal)).getText().toString());
		assertEquals("7", param(server.request("/big/shot/list"), "cat_id"));
	}

	/** Job 36: a report the server refuses leaves the screen open; an accepted one is sent with the post and closes it. */
	@Test
	public void contentIsReported()
	{
		server.json("/complaint", "{\"status\":0,\"msg\":\"操作太频繁\"}");
		ActivityLauncher.openBbsReport(host(), 1001, 2);
		BbsReportActivity screen = started(BbsReportActivity.class);
		((EditText) screen.findViewById(R.id.edt_report_content)).setText("帖子内容违规请处理");
		screen.findViewById(R.id.sys_header_right).performClick();
		RecordedRequest sent = server.request("/complaint");
		assertEquals("1001", param(sent, "file_id"));
		assertEquals("2", param(sent, "type_id"));
		assertEquals("帖子内容违规请处理", param(sent, "complaint_content"));
		await("refusal shown", () -> "操作太频繁".equals(ForumServer.toast()));
		assertFalse(screen.isFinishing());
		server.json("/complaint", "{\"status\":1}");
		screen.findViewById(R.id.sys_header_right).performClick();
		await("report accepted", screen::isFinishing);
	}

	/** Job 37: the picture chooser lists the gallery's pictures; in single-pick mode a tapped picture is handed back. */
	@Test
	public void pictureIsPickedFromGallery() throws Exception
	{
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
		java.io.File photo = new java.io.File(app.getFilesDir(), "a.jpg");
		java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
		Gallery.path = photo.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		ActivityLauncher.openPictureChooser(host(), 5, false);
		PictureChooserActivity screen = started(PictureChooserActivity.class);
		android.widget.GridView grid = screen.findViewById(R.id.grid);
		await("gallery", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		assertTrue(screen.isFinishing());
		java.util.ArrayList<PictureUnit> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
		assertEquals(photo.getAbsolutePath(), picked.get(0).localPath);
	}

	/** Writes a 400 x 300 JPEG picture into the app's files. */
	private static java.io.File picture(android.app.Application app, String name) throws java.io.IOException
	{
		java.io.File photo = new java.io.File(app.getFilesDir(), name);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		return photo;
	}

	/** Job 37: the crop screen shows the picture; the user drags a corner of the crop window in and the cut is saved at the output size. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void pictureIsCroppedAndSaved() throws Exception
	{
		android.app.Application app = RuntimeEnvironment.getApplication();
		java.io.File photo = picture(app, "b.jpg");
		PictureUnit unit = new Gson().fromJson("{\"id\":1}", PictureUnit.class);
		unit.localPath = photo.getAbsolutePath();
		android.content.Intent intent = new android.content.Intent(app, com.welvavan.ui.picture.PictureCropActivity.class)
			.putParcelableArrayListExtra("EXTRA_PHOTOS", new java.util.ArrayList<>(java.util.List.of(unit)));
		Activity screen = Robolectric.buildActivity(com.welvavan.ui.picture.PictureCropActivity.class, intent).setup().get();
		View crop = screen.findViewById(R.id.CropImageView0);
		assertTrue("crop view " + crop.getHeight() + " px high", crop.getHeight() > 300);
		// The picture is fitted in the view; its bottom-right corner is dragged in by a third.
		float scale = Math.min(crop.getWidth() / 400f, crop.getHeight() / 300f);
		float right = (crop.getWidth() + 400 * scale) / 2;
		float bottom = (crop.getHeight() + 300 * scale) / 2;
		long t = android.os.SystemClock.uptimeMillis();
		crop.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, right, bottom, 0));
		crop.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, right - 130 * scale, bottom - 100 * scale, 0));
		crop.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, right - 130 * scale, bottom - 100 * scale, 0));
		screen.findViewById(R.id.sys_header_right).performClick();
		await("saved", screen::isFinishing);
		String saved = shadowOf(screen).getResultIntent().getStringArrayListExtra("EXTRA_SAVED_PATHS").get(0);
		assertNotEquals(photo.getAbsolutePath(), saved);
		assertEquals(600, android.graphics.BitmapFactory.decodeFile(saved).getWidth());
	}

	/** Job 37: the mosaic button tapped before the picture has loaded leaves the editor in preview. */
	@Test
	public void mosaicBeforePictureLoadsKeepsTheEditorOpen()
	{
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.content.Intent intent = new android.content.Intent(app, com.welvavan.ui.picture.PictureEditActivity.class)
			.putExtra("EXTRA_PARAM_URI", android.net.Uri.fromFile(new java.io.File(app.getFilesDir(), "not-loaded.jpg")));
		Activity screen = Robolectric.buildActivity(com.welvavan.ui.picture.PictureEditActivity.class, intent).setup().get();
		screen.findViewById(R.id.iv_edit_mosaic).performClick();
		assertFalse(screen.isFinishing());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_edit_choice).getVisibility());
	}

	/** Job 37: a mosaic stroke lifted off the picture ends there, so the next stroke is one of its own. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void mosaicStrokeLiftedOffThePictureEnds() throws Exception
	{
		android.app.Application app = RuntimeEnvironment.getApplication();
		java.io.File photo = picture(app, "mosaic.jpg");
		android.content.Intent intent = new android.content.Intent(app, com.welvavan.ui.picture.PictureEditActivity.class)
			.putExtra("EXTRA_PARAM_URI", android.net.Uri.fromFile(photo));
		Activity screen = Robolectric.buildActivity(com.welvavan.ui.picture.PictureEditActivity.class, intent).setup().get();
		com.welvavan.widget.picture.mosaic.DrawMosaicView mosaic = screen.findViewById(R.id.view_mosaic);
		await("picture", () -> mosaic.getDisplayHeight() > 0);
		screen.findViewById(R.id.iv_edit_mosaic).performClick();
		float x = mosaic.getWidth() / 2f, top = (mosaic.getHeight() - mosaic.getDisplayHeight()) / 2f, y = top + mosaic.getDisplayHeight() / 2f;
		// The first stroke is lifted above the picture, the second inside it.
		float[][] strokes = {{y, y, top / 2}, {y + 20, y + 20, y + 20}};
		for (float[] s : strokes) {
			long t = android.os.SystemClock.uptimeMillis();
			mosaic.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, s[0], 0));
			mosaic.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x + 40, s[1], 0));
			mosaic.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x + 40, s[2], 0));
		}
		screen.findViewById(R.id.iv_mosaic_edit_recall).performClick();
		assertTrue("one stroke is left to undo", mosaic.canUndo());
	}

	/** The gallery (MediaStore's images) with one picture. */
	public static class Gallery extends android.content.ContentProvider
	{
		static String path;

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order)
		{
			android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
			c.addRow(new Object[] {1L, path, 10L, "Camera", 100, 100, "image/jpeg"});
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(android.net.Uri uri) { return null; }
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** Job 38: the friend list shows the friends; tapping one hands it back as the mentioned user. */
	@Test
	public void friendIsMentioned()
	{
		ForumServer.signIn();
		server.json("/user/friend", "{\"status\":1,\"start\":20,\"more\":0,\"friendships\":[{\"user\":{\"userID\":10,\"nick\":\"好友\"}}]}");
		ActivityLauncher.openFriendList(host(), 9, new java.util.ArrayList<>(), new java.util.ArrayList<>());
		FriendListActivity screen = started(FriendListActivity.class);
		View list = screen.findViewById(R.id.list);
		await("friends", () -> rows(list) == 1);
		ForumServer.adapter(list).getView(0, null, new android.widget.FrameLayout(screen)).findViewById(R.id.item_container).performClick();
		assertTrue(screen.isFinishing());
		java.util.ArrayList<UserBaseInfo> chosen = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
		assertEquals(10L, chosen.get(0).userID);
	}

	/** Job 39: the favorites screen lists the user's favorite groups; a group opens its topics. */
	@Test
	public void favoriteGroupsAreListedAndOpened()
	{
		ForumServer.signIn();
		server.json("/favorite/group/list", "{\"status\":1,\"start\":20,\"more\":0,\"postFavoriteInfos\":[{\"id\":4,\"title\":\"默认收藏夹\",\"count\":3}]}");
		TopicFavorFragment groups = favoriteGroups();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) groups.getView().findViewById(R.id.list)).getRefreshableView();
		await("groups", () -> rows(list) == 1);
		assertEquals("9", param(server.request("/favorite/group/list"), "user_id"));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(4L, next.getLongExtra("USER_POST_GROUP_ID", 0));
	}

	/** Opens user 9's favorites and returns its groups tab. */
	private TopicFavorFragment favoriteGroups()
	{
		ActivityLauncher.openProfileFavor(host(), 9);
		ProfileFavorActivity screen = started(ProfileFavorActivity.class);
		TopicFavorFragment groups = null;
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof TopicFavorFragment) {
				groups = (TopicFavorFragment) f;
			}
		}
		return groups;
	}

	/** Job 39: the news and topic favorite pages, their views rebuilt as on return from the back stack, still get their reload's reply. */
	@Test
	public void rebuiltFavoritePagesGetTheirReplies()
	{
		ForumServer.signIn();
		server.json("/news/favorite/list", "{\"status\":1,\"start\":20,\"more\":0,\"list\":[{\"infoId\":8101,\"title\":\"新版本前瞻\"}]}")
			.json("/topic/favorite/list", "{\"status\":1,\"start\":20,\"more\":0,\"topiclist\":[]}");
		android.support.v4.app.FragmentManager fm = favoriteGroups().getFragmentManager();
		for (Fragment f : fm.getFragments()) {
			if (f instanceof NewsFavorFragment || f instanceof ResourceTopicFavoriteFragment) {
				BaseLoadingFragment page = (BaseLoadingFragment) f;
				await("first reply", () -> page.getState() == BaseLoadingFragment.STATE_CONTENT);
				fm.beginTransaction().detach(f).commitNow();
				fm.beginTransaction().attach(f).commitNow();
				await("reply after the view is rebuilt", () -> page.getState() == BaseLoadingFragment.STATE_CONTENT);
			}
		}
	}

	/** Job 39: with select-all used and then every group unticked, cancel sends no delete and says nothing is chosen. */
	@Test
	public void untickedGroupsAreNotDeleted()
	{
		ForumServer.signIn();
		server.json("/favorite/group/list", "{\"status\":1,\"start\":20,\"more\":0,\"postFavoriteInfos\":[{\"id\":51,\"title\":\"攻略\",\"count\":1},"
			+ "{\"id\":52,\"title\":\"杂谈\",\"count\":2}]}")
			.json("/favorite/group/batch/del", "{\"status\":1}");
		TopicFavorFragment groups = favoriteGroups();
		ProfileFavorActivity screen = (ProfileFavorActivity) groups.getActivity();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) groups.getView().findViewById(R.id.list)).getRefreshableView();
		await("groups", () -> rows(list) == 2);
		// The group adapter counts the pull-to-refresh header in its positions: 1 and 2 are the two groups.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		groups.getView().findViewById(R.id.cb_select_all_group).performClick();
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 2, 0);
		groups.getView().findViewById(R.id.tv_cancel_favor_group).performClick();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (confirm != null && confirm.isShowing()) {
			confirm.findViewById(R.id.tv_left_choice).performClick();
		}
		assertEquals(screen.getString(R.string.my_topic_collect_empty), ForumServer.toast());
		assertNull(server.find("/favorite/group/batch/del"));
	}

	/** Job 40: the activities list shows the events; an event opens its page with the user's key. */
	@Test
	public void eventIsListedAndOpened()
	{
		ForumServer.signIn();
		server.json("/activity/list", "{\"status\":1,\"start\":20,\"more\":0,\"list\":[{\"id\":5,\"title\":\"周年庆\",\"type\":4,\"activityStatus\":1}]}")
			.json("/activity/get/detail", "{\"status\":1,\"activity\":{\"id\":5,\"title\":\"周年庆\",\"jump_mode\":\"" + server.server.url("/page/5") + "\"}}");
		ActivityLauncher.openActionList(host());
		ActionListActivity screen = started(ActionListActivity.class);
		View list = screen.findViewById(R.id.list);
		await("events", () -> rows(list) == 1);
		ForumServer.adapter(list).getView(0, null, new android.widget.FrameLayout(screen)).performClick();
		ActionDetailActivity detail = started(ActionDetailActivity.class);
		assertEquals("5", param(server.request("/activity/get/detail"), "id"));
		com.welvavan.utils.jsbridge.BridgeWebView web = (com.welvavan.utils.jsbridge.BridgeWebView) ((android.view.ViewGroup) detail.findViewById(R.id.frame_layout_web_view)).getChildAt(0);
		await("page", () -> web.getUrl() != null);
		assertEquals(server.server.url("/page/5") + "?_key=key9", web.getUrl());
	}
}
