package com.welvavan.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.briveno.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.build.BuildInfo;
import com.welvavan.data.profile.MedalItemInfo;
import com.welvavan.data.SessionInfo;
import com.welvavan.framework.AppConfig;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.home.ProfileFragment;
import com.welvavan.ui.picture.PhotoViewerActivity;
import com.welvavan.ui.profile.FollowerListActivity;
import com.welvavan.ui.profile.ProfileExchangeCenterActivity;
import com.welvavan.ui.profile.ProfileDetailActivity;
import com.welvavan.ui.profile.ProfileEditActivity;
import com.welvavan.ui.profile.ProfileReadTopicListActivity;
import com.welvavan.ui.profile.SpaceRecommendActivity;
import com.welvavan.ui.profile.edit.PersonalSignatureActivity;
import com.welvavan.ui.profile.hulubill.HuluBillDetailActivity;
import com.welvavan.ui.profile.kingcard.FreeCdnActivationActivity;
import com.welvavan.ui.profile.kingcard.FullScreenBrowserActivity;
import com.welvavan.ui.profile.vip.IdentityAuthActivity;
import com.welvavan.ui.profile.vip.VipActivity;
import com.welvavan.ui.profile.vip.VipCouponActivity;
import com.welvavan.ui.settings.BlacklistManagementActivity;
import com.welvavan.ui.settings.DeveloperActivity;
import com.welvavan.ui.settings.SettingsActivity;
import com.welvavan.usercenter.UserDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;

import static com.welvavan.profile.ProfileServer.await;
import static com.welvavan.profile.ProfileServer.param;
import static com.welvavan.profile.ProfileServer.startNext;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 54-65 of jobs.md (profile and settings), each through the screen the app opens, against a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest
{
	static final String ME = "{\"status\":1,\"userID\":9,\"nick\":\"阿九\",\"signature\":\"你好\",\"followerCount\":3,\"followingCount\":4,\"postCount\":5,\"commentCount\":6}";
	private final ProfileServer server = new ProfileServer();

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

	/** Job 54: the Me tab of a signed-in user asks the user's profile and shows nick, signature and counts. */
	@Test
	public void meTabShowsTheSignedInProfile()
	{
		ProfileServer.signIn();
		server.json("/user/info", ME);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tab_container_4).performClick();
		ProfileFragment[] tab = new ProfileFragment[1];
		await("me tab", () -> {
			for (Fragment f : home.getSupportFragmentManager().getFragments()) {
				if (f instanceof ProfileFragment && f.getView() != null) {
					tab[0] = (ProfileFragment) f;
				}
			}
			return tab[0] != null;
		});
		TextView nick = tab[0].getView().findViewById(R.id.tv_nick);
		await("nick", () -> "阿九".equals(nick.getText().toString()));
		assertEquals("9", server.request("/user/info").getRequestUrl().queryParameter("user_id"));
		assertEquals("你好", ((TextView) tab[0].getView().findViewById(R.id.tv_sign)).getText().toString());
		assertEquals("5", ((TextView) tab[0].getView().findViewById(R.id.tv_topic_count)).getText().toString());
	}

	/** Job 54: a log-in asks the unread message count, and the Me tab's message badge shows it. */
	@Test
	public void meTabBadgeShowsUnreadCountAfterLogin()
	{
		server.json("/message/new/count", "{\"status\":1,\"all\":5}");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
			new Intent().putExtra(HomeActivity.EXTRA_TAB_INDEX, 3)).setup().get();
		UserDataManager.getInstance().saveSession(new Gson().fromJson(
			"{\"status\":1,\"_key\":\"key9\",\"user\":{\"userID\":9,\"nick\":\"阿九\"}}", SessionInfo.class));
		TextView badge = home.findViewById(R.id.tv_msg_msg);
		await("badge", () -> badge.isShown() && "5".equals(badge.getText().toString()));
	}

	/** Job 55: another user's page loads the profile and the relation; follow sends the user id and marks the button. */
	@Test
	public void profilePageFollowsTheUser()
	{
		ProfileServer.signIn();
		server.json("/user/info", "{\"status\":1,\"userID\":77,\"nick\":\"小七\"}")
			.json("/user/friend", "{\"status\":1,\"relation\":3}")
			.json("/friendship/follow", "{\"status\":1}");
		Intent intent = new Intent().putExtra("USER_ID", 77L).putExtra("PROFILE_IS_OTHER", true);
		ProfileDetailActivity page = Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().get();
		server.request("/user/friend");
		TextView follow = page.findViewById(R.id.tv_follow);
		await("profile shown", () -> page.getState() == ProfileDetailActivity.STATE_CONTENT);
		assertEquals(page.getString(R.string.by_followed), follow.getText().toString());
		page.findViewById(R.id.rly_follow).performClick();
		assertEquals("77", param(server.request("/friendship/follow"), "user_id"));
		await("followed", () -> page.getString(R.string.followed).equals(follow.getText().toString()));
	}

	/** Another user's page leaves the signed-in user's cached profile (nick and avatar) as it was. */
	@Test
	public void otherUsersProfileIsNotCachedAsOwn()
	{
		ProfileServer.signIn();
		server.json("/user/info", "{\"status\":1,\"userID\":7701,\"nick\":\"小七七\"}").json("/user/friend", "{\"status\":1,\"relation\":0}");
		Intent intent = new Intent().putExtra("USER_ID", 7701L).putExtra("PROFILE_IS_OTHER", true);
		ProfileDetailActivity page = Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().get();
		await("profile shown", () -> page.getState() == ProfileDetailActivity.STATE_CONTENT);
		com.welvavan.data.profile.ProfileInfo cached = UserDataManager.getInstance().getProfileInfo();
		assertTrue(cached == null || cached.getUserID() != 7701);
	}

	/** Relation 2 (each follows the other) shows "mutual" and a tap asks to unfollow instead of following again. */
	@Test
	public void mutualFollowAsksBeforeUnfollowing()
	{
		ProfileServer.signIn();
		server.json("/user/info", "{\"status\":1,\"userID\":78,\"nick\":\"小八\"}").json("/user/friend", "{\"status\":1,\"relation\":2}");
		Intent intent = new Intent().putExtra("USER_ID", 78L).putExtra("PROFILE_IS_OTHER", true);
		ProfileDetailActivity page = Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().get();
		TextView follow = page.findViewById(R.id.tv_follow);
		await("relation", () -> page.getString(R.string.mutual_follow).equals(follow.getText().toString()));
		page.findViewById(R.id.rly_follow).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(server.requests.stream().noneMatch(r -> r.getPath().startsWith("/friendship/")));
	}

	/** Job 56: a new signature from the signature editor is saved with the profile update. */
	@Test
	public void editedSignatureIsSaved()
	{
		ProfileServer.signIn();
		server.json("/user/info/update", "{\"status\":1}").json("/user/info", ME)
			.json("/account/nick/num", "{\"status\":1,\"num\":1}");
		ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
		TextView signature = edit.findViewById(R.id.signature);
		await("profile filled", () -> signature.getText().toString().contains("你好"));
		edit.findViewById(R.id.rly_signature).performClick();
		Intent asked = shadowOf(edit).peekNextStartedActivityForResult().intent;
		PersonalSignatureActivity editor = startNext(PersonalSignatureActivity.class);
		((EditText) editor.findViewById(R.id.content_text)).setText("新的签名");
		editor.findViewById(R.id.sys_header_right).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		edit.findViewById(R.id.sys_header_right).performClick();
		RecordedRequest update = server.request("/user/info/update");
		assertEquals("新的签名", param(update, "signature"));
		String nick = param(update, "nick");
		assertTrue("the nick changes only through its own request", nick == null || nick.equals("阿九"));
		await("closed after saving", edit::isFinishing);
	}

	/** Job 56: a profile with no birthday set opens the birthday picker. */
	@Test
	public void birthdayPickerOpensWithoutStoredBirthday()
	{
		ProfileServer.signIn();
		server.json("/user/info", ME);
		ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
		TextView signature = edit.findViewById(R.id.signature);
		await("profile filled", () -> signature.getText().toString().contains("你好"));
		edit.findViewById(R.id.rly_birthday).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Job 57: the followers list asks the first page of the user's fans and lists them. */
	@Test
	public void followersListShowsTheFans()
	{
		ProfileServer.signIn();
		server.json("/friendship/follower/list", "{\"status\":1,\"start\":20,\"more\":0,\"friendships\":["
			+ "{\"user\":{\"userID\":1,\"nick\":\"甲\"},\"friendship\":1},{\"user\":{\"userID\":2,\"nick\":\"乙\"},\"friendship\":0}]}");
		FollowerListActivity list = Robolectric.buildActivity(FollowerListActivity.class,
			new Intent().putExtra("userid", 9L)).setup().get();
		ListView listView = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
		await("fans", () -> rows(listView) == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the fans' rows take room on the screen", listView.isShown() && listView.getHeight() > 0 && listView.getChildCount() > 0);
		RecordedRequest asked = server.request("/friendship/follower/list");
		assertEquals("0", asked.getRequestUrl().queryParameter("start"));
		assertEquals("9", asked.getRequestUrl().queryParameter("user_id"));
	}

	/** A followers list whose first request fails shows the error page (the hosts are unreachable offline). */
	@Test
	public void failedFirstPageShowsTheErrorPage()
	{
		ProfileServer.signIn();
		FollowerListActivity list = Robolectric.buildActivity(FollowerListActivity.class,
			new Intent().putExtra("userid", 9L)).setup().get();
		await("error page", () -> list.getState() == FollowerListActivity.STATE_ERROR);
	}

	/** Job 58: a topic opened in the forum shows up in the read history, which clear empties. */
	@Test
	public void readTopicIsListedInTheHistory()
	{
		ProfileServer.signIn();
		server.json("/post/detail", "{\"status\":1,\"currPageNo\":1,\"totalPage\":1,\"post\":{\"postID\":1001,\"title\":\"攻略\",\"detail\":\"d\","
			+ "\"user\":{\"userID\":3,\"nick\":\"n\"},\"category\":{\"categoryID\":7,\"title\":\"c\"}},\"comments\":[]}");
		TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, new Intent().putExtra("postID", 1001L)).setup().get();
		await("topic shown", () -> topic.getState() == TopicDetailActivity.STATE_CONTENT);
		ProfileReadTopicListActivity history = Robolectric.buildActivity(ProfileReadTopicListActivity.class).setup().get();
		ListView list = history.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1001L, ((com.welvavan.data.topic.SimpleTopicItem) list.getAdapter().getItem(0)).postID);
		history.findViewById(R.id.sys_header_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_resource_tip).getVisibility());
	}

	/** Job 59: the hulu bill asks the default bill and shows its day limit and one row per day. */
	@Test
	public void huluBillShowsTheDailyRows()
	{
		ProfileServer.signIn();
		server.json("/creditsLog/default", "{\"status\":1,\"creditsDayInfo\":{\"day\":30,\"creditsDayLogInfos\":["
			+ "{\"date\":\"2024-01-01\",\"totalOperateCount\":5,\"creditsAfter\":50},{\"date\":\"2024-01-02\",\"totalOperateCount\":-2,\"creditsAfter\":48}]},"
			+ "\"creditsDetailInfo\":{\"currentDate\":0,\"userCreditsInfos\":[]}}");
		HuluBillDetailActivity bill = Robolectric.buildActivity(HuluBillDetailActivity.class).setup().get();
		await("bill", () -> bill.getState() == HuluBillDetailActivity.STATE_CONTENT);
		assertEquals("最多可查询近30天的流水量", ((TextView) bill.findViewById(R.id.tv_query_time_limit)).getText().toString());
		assertEquals(3, ((ViewGroup) bill.findViewById(R.id.ll_bill_table)).getChildCount());
	}

	/** Job 60: the space background page lists the styles, three a row. */
	@Test
	public void spaceBackgroundsAreListed()
	{
		ProfileServer.signIn();
		server.json("/space/list", "{\"status\":1,\"start\":4,\"more\":0,\"spacelist\":[{\"id\":1,\"model\":0},{\"id\":2,\"model\":1,\"price\":5},{\"id\":3,\"model\":2},{\"id\":4,\"model\":0}]}");
		SpaceRecommendActivity page = Robolectric.buildActivity(SpaceRecommendActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
		await("styles", () -> rows(list) == 2);
		assertEquals("0", server.request("/space/list").getRequestUrl().queryParameter("start"));
	}

	/** Job 61: from the VIP page, identity authentication (confirm off while empty) sends name and ID card number and closes on success. */
	@Test
	public void vipIdentityAuthIsSent()
	{
		ProfileServer.signIn();
		server.json("/sdk/account/profile", "{\"status\":1,\"id\":9,\"phone\":\"\",\"avatar\":\"\",\"nickName\":\"阿九\",\"level\":2,\"growth\":30}")
			.json("/sdk/account/realname/auth", "{\"status\":1}");
		Intent intent = new Intent().putExtra("user_info", new com.google.gson.Gson().fromJson(
			"{\"id\":9,\"phone\":\"\",\"avatar\":\"\",\"nickName\":\"阿九\",\"level\":2,\"growth\":30}", com.welvavan.module.profile.vip.VipUserInfo.class));
		VipActivity vip = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
		assertEquals("LV2", ((TextView) vip.findViewById(R.id.vip_tv_user_level)).getText().toString());
		vip.findViewById(R.id.vip_cl_id_auth).performClick();
		IdentityAuthActivity auth = startNext(IdentityAuthActivity.class);
		assertFalse(auth.findViewById(R.id.idauth_tv_confirm).isEnabled());
		((EditText) auth.findViewById(R.id.idauth_et_name)).setText("张三");
		((EditText) auth.findViewById(R.id.idauth_et_card_number)).setText("110101199001011234");
		auth.findViewById(R.id.idauth_tv_confirm).performClick();
		RecordedRequest sent = server.request("/sdk/account/realname/auth");
		assertEquals("张三", param(sent, "full_name"));
		assertEquals("110101199001011234", param(sent, "id_card_no"));
		await("closed", auth::isFinishing);
	}

	/** Job 61: when a later page of coupons fails, the coupons already shown stay on the screen. */
	@Test
	public void vipCouponsStayWhenALaterPageFails()
	{
		ProfileServer.signIn();
		server.json("/sdk/user/coupon", "{\"status\":1,\"start\":20,\"more\":1,\"couponList\":[{\"id\":601,\"title\":\"新人礼包券\",\"amount\":\"2元\"}]}");
		server.server.setDispatcher(new okhttp3.mockwebserver.Dispatcher()
		{
			@Override
			public okhttp3.mockwebserver.MockResponse dispatch(RecordedRequest r)
			{
				return "0".equals(r.getRequestUrl().queryParameter("start")) ? server.dispatch(r)
					: new okhttp3.mockwebserver.MockResponse().setResponseCode(404);
			}
		});
		VipCouponActivity page = Robolectric.buildActivity(VipCouponActivity.class).setup().get();
		await("later page failed", () -> org.robolectric.shadows.ShadowToast.showedToast("请求失败，网络问题"));
		assertEquals(VipCouponActivity.STATE_CONTENT, page.getState());
		assertEquals(601L, ((com.welvavan.data.profile.vip.VipCoupon) ((PullToRefreshListView) page.findViewById(R.id.vcoup_lv_coupons))
			.getRefreshableView().getAdapter().getItem(0)).id);
	}

	/** Job 62: with the card switch loaded, free-data activation sends phone and code and keeps the returned sign. */
	@Test
	public void freeDataActivationKeepsTheSign()
	{
		ProfileServer.signIn();
		server.json("/kingcard/open/check", "{\"status\":1,\"isOpen\":1,\"isOpenCdnActivation\":1,\"toolTip\":\"激活后免流量下载\",\"url\":\"http://k\"}")
			.json("/kingcard/verify/code", "{\"status\":1,\"freeSign\":\"sign-1\"}");
		ProfileApi.getInstance().requestKingCardToggle();
		await("card switch", () -> UserDataManager.getInstance().getKingCardToggle() != null);
		FreeCdnActivationActivity page = Robolectric.buildActivity(FreeCdnActivationActivity.class).setup().get();
		assertEquals("激活后免流量下载", ((TextView) page.findViewById(R.id.tv_activate_terms)).getText().toString());
		((EditText) page.findViewById(R.id.edt_phone_number)).setText("13800138000");
		((EditText) page.findViewById(R.id.edt_verify_code)).setText("4321");
		page.findViewById(R.id.tv_confirm).performClick();
		RecordedRequest sent = server.request("/kingcard/verify/code");
		assertEquals("13800138000", param(sent, "phone"));
		assertEquals("4321", param(sent, "code"));
		await("sign kept", () -> "sign-1".equals(UserDataManager.getInstance().getFreeFlowCdnToken()));
	}

	/** Job 62: the king-card page's bridge gives the session token to pages on the host the app opened, and none to another host's page. */
	@Test
	public void kingCardBridgeGivesTheTokenOnlyToItsOwnHost() throws Exception
	{
		ProfileServer.signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenBrowserActivity.class)
			.putExtra(FullScreenBrowserActivity.PARAM_URL, "http://card.example/king?_key=key9");
		FullScreenBrowserActivity page = Robolectric.buildActivity(FullScreenBrowserActivity.class, intent).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) ((com.welvavan.utils.jsbridge.BridgeWebView) page.findViewById(R.id.bwv_webview)).getView();
		Object bridge = shadowOf(web).getJavascriptInterface("Android");
		java.lang.reflect.Method token = bridge.getClass().getMethod("getUserToken");
		token.setAccessible(true);
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://card.example/king/rules", null);
		assertEquals("key9", token.invoke(bridge));
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/", null);
		assertNull(token.invoke(bridge));
	}

	/** Job 63: the photo viewer opens at the tapped picture and counts pages as they turn. */
	@Test
	public void photoViewerPagesThroughPictures()
	{
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		String base = server.server.url("/p/").toString();
		ActivityLauncher.openPhotoViewer(from, new ArrayList<>(Arrays.asList(base + "1.png", base + "2.png", base + "3.png")), 1, "");
		PhotoViewerActivity viewer = startNext(PhotoViewerActivity.class);
		TextView index = viewer.findViewById(R.id.photo_index);
		assertEquals("2/3", index.getText().toString());
		((android.support.v4.view.ViewPager) viewer.findViewById(R.id.preview_view_pager)).setCurrentItem(2);
		assertEquals("3/3", index.getText().toString());
	}

	/** Job 63: in the picture preview a swipe whose first finger lifts before the second still turns the page. */
	@Test
	public void previewSwipeEndsOnTheSecondFinger()
	{
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		ArrayList<String> urls = new ArrayList<>(Arrays.asList(server.server.url("/q/1.png").toString(), server.server.url("/q/2.png").toString()));
		com.welvavan.widget.photoView.preview.PhotoPreview.from(host).setActualUrls(urls).setPhotoWithSuffixUrls(urls).build().showWithThumbnail(null);
		android.support.v4.view.ViewPager pager = ((com.welvavan.widget.photoView.preview.PreviewDialogFragment) host.getSupportFragmentManager()
			.findFragmentByTag(com.welvavan.widget.photoView.preview.PreviewDialogFragment.PREVIEW_TAG)).viewPager;
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		float w = pager.getWidth();
		touch(pager, MotionEvent.ACTION_DOWN, new int[]{0}, w * 0.9f);
		touch(pager, MotionEvent.ACTION_MOVE, new int[]{0}, w * 0.8f);
		touch(pager, MotionEvent.ACTION_MOVE, new int[]{0}, w * 0.6f);
		touch(pager, MotionEvent.ACTION_MOVE, new int[]{0}, w * 0.5f);
		touch(pager, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new int[]{0, 1}, w * 0.5f, w * 0.6f);
		touch(pager, MotionEvent.ACTION_POINTER_UP, new int[]{0, 1}, w * 0.5f, w * 0.6f);
		touch(pager, MotionEvent.ACTION_MOVE, new int[]{1}, w * 0.2f);
		touch(pager, MotionEvent.ACTION_UP, new int[]{1}, w * 0.2f);
		assertEquals(1, pager.getCurrentItem());
	}

	private static long eventTime;

	private static void touch(View view, int action, int[] ids, float... xs)
	{
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = view.getHeight() / 2f;
		}
		eventTime += 20;
		view.dispatchTouchEvent(MotionEvent.obtain(0, eventTime, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static final String SIGN_IN_1 = "{\"GUID\":401,\"name\":\"签到达人\",\"desc\":\"连续签到30天\",\"medalType\":1,\"medalLevel\":1,\"integral\":10,\"isView\":1}";
	static final String SIGN_IN_2 = "{\"GUID\":402,\"name\":\"签到狂人\",\"desc\":\"连续签到100天\",\"medalType\":1,\"medalLevel\":2,\"integral\":0,\"isView\":2}";

	/** Job 44: a medal dialog switched to another level of the series and closed leaves the opened medal shown. */
	@Test
	public void medalDialogSwitchedToAnotherLevelKeepsTheMedalShown()
	{
		ProfileServer.signIn();
		server.json("/product/medal/list", "{\"status\":1,\"medal\":[" + SIGN_IN_1 + "," + SIGN_IN_2 + "]}").json("/user/madal/", "{\"status\":1}");
		GridView obtained = medalTab().findViewById(R.id.medal_gv_obtained);
		await("medals", () -> obtained.getChildCount() == 1);
		obtained.getChildAt(0).findViewById(R.id.medal_fl_image_container).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		android.support.v7.widget.RecyclerView related = dialog.findViewById(R.id.medal_rv_related_medals);
		await("related medals", () -> related.getChildCount() == 2);
		related.getChildAt(1).findViewById(R.id.medal_pv_releated_medal).performClick();
		dialog.findViewById(R.id.medal_iv_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		obtained.getChildAt(0).findViewById(R.id.medal_fl_image_container).performClick();
		assertTrue(((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.medal_cb_is_show)).isChecked());
	}

	/** Job 44: medals of two series listed interleaved still show each series' highest obtained level. */
	@Test
	public void interleavedMedalSeriesShowTheirHighestLevel()
	{
		ProfileServer.signIn();
		server.json("/product/medal/list", "{\"status\":1,\"medal\":[" + SIGN_IN_2.replace("\"integral\":0", "\"integral\":5")
			+ ",{\"GUID\":403,\"name\":\"攻略之星\",\"medalType\":2,\"medalLevel\":1,\"integral\":20,\"isView\":1}," + SIGN_IN_1 + "]}");
		GridView obtained = medalTab().findViewById(R.id.medal_gv_obtained);
		await("medals", () -> obtained.getAdapter().getCount() == 2);
		assertEquals("签到狂人", ((MedalItemInfo) obtained.getAdapter().getItem(0)).getName());
	}

	/** Job 44: a medal list refreshed after the user's first medal shows the obtained section. */
	@Test
	public void refreshedMedalListShowsTheFirstObtainedMedal()
	{
		ProfileServer.signIn();
		server.json("/product/medal/list", "{\"status\":1,\"medal\":[" + SIGN_IN_1.replace("\"integral\":10", "\"integral\":0") + "]}");
		View medals = medalTab();
		GridView obtained = medals.findViewById(R.id.medal_gv_obtained);
		GridView notObtained = medals.findViewById(R.id.medal_gv_not_obtained);
		await("medals", () -> notObtained.getAdapter().getCount() == 1);
		server.json("/product/medal/list", "{\"status\":1,\"medal\":[" + SIGN_IN_1 + "]}");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(com.welvavan.service.DownloadService.ACTION_REFRESH));
		await("refreshed", () -> obtained.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, obtained.getVisibility());
		assertEquals(View.VISIBLE, medals.findViewById(R.id.medal_tv_obtained).getVisibility());
	}

	/** The exchange center opened on its medal tab. */
	private static View medalTab()
	{
		return Robolectric.buildActivity(ProfileExchangeCenterActivity.class, new Intent().putExtra("curIdx", 1)).setup().get()
			.findViewById(R.id.medal_sv_container);
	}

	/** Job 64: the settings hub opens the blacklist of a signed-in user, which lists the blocked users. */
	@Test
	public void settingsOpenTheBlacklist()
	{
		ProfileServer.signIn();
		server.json("/user/black/list", "{\"status\":1,\"start\":2,\"more\":0,\"blackListList\":[{\"userID\":5,\"nick\":\"甲\"},{\"userID\":6,\"nick\":\"乙\"}]}");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_settings_logout).getVisibility());
		settings.findViewById(R.id.tv_settings_blacklist).performClick();
		BlacklistManagementActivity blacklist = startNext(BlacklistManagementActivity.class);
		ListView list = ((PullToRefreshListView) blacklist.findViewById(R.id.listview)).getRefreshableView();
		await("blocked users", () -> rows(list) == 2);
	}

	/** Job 65: in a debuggable build, five taps on the version open the developer options, whose picker switches the BBS host. */
	@Test
	public void developerOptionsSwitchTheBbsHost()
	{
		boolean debuggable = BuildInfo.isDebuggable();
		String bbsHost = ApiEndpoints.bbsHost;
		ReflectionHelpers.setStaticField(BuildInfo.class, "debuggable", true);
		ReflectionHelpers.setField(AppConfig.getInstance(), "debuggable", true);
		try {
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			for (int i = 0; i < 5; i++) {
				settings.findViewById(R.id.tv_settings_version).performClick();
			}
			DeveloperActivity developer = startNext(DeveloperActivity.class);
			developer.findViewById(R.id.tv_bbs).performClick();
			Dialog picker = ShadowDialog.getLatestDialog();
			clickText(picker.getWindow().getDecorView(), "测试服(http://test.floor.bbs.service-test.example)");
			assertEquals("http://test.floor.bbs.service-test.example", ApiEndpoints.bbsHost);
			assertEquals("http://test.bbs.upload.service-test.example", ApiEndpoints.uploadHost);
			assertEquals("http://test.floor.bbs.service-test.example", ConfigPrefs.getInstance().getString("last-bbs-host"));
		} finally {
			ReflectionHelpers.setStaticField(BuildInfo.class, "debuggable", debuggable);
			ReflectionHelpers.setField(AppConfig.getInstance(), "debuggable", debuggable);
			ApiEndpoints.setBbsHost(bbsHost);
		}
	}

	private static int rows(ListView list)
	{
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void clickText(View root, String text)
	{
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
			return;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
