package com.welvavan.discovery;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.briveno.R;
import com.google.gson.Gson;
import com.welvavan.data.UserManager;
import com.welvavan.data.theme.ThemeStyle;
import com.welvavan.share.activity.FlashTransferActivity;
import com.welvavan.share.view.service.AppLoader;
import com.welvavan.ui.account.LoginActivity;
import com.welvavan.ui.discovery.CardGameActivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.profile.ExchangeSubmitActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;
import com.welvavan.ui.profile.ProfileExchangeCenterActivity;
import com.welvavan.ui.settings.MsgSettingsActivity;
import com.welvavan.ui.theme.ThemeCenterActivity;
import com.welvavan.ui.theme.ThemeDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockWebServer;

import static com.welvavan.account.JobsTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 41-46: discovery tab, card game, themes, exchange center, Wi-Fi file share screen, messages and their settings. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final MockWebServer server = new MockWebServer();

	@Before
	public void signedOut()
	{
		UserManager.getInstance().clear();
	}

	@After
	public void stop() throws Exception
	{
		UserManager.getInstance().clear();
		server.shutdown();
	}

	/** Job 41: the tab shows the newest theme and activity from the server; its entries open their screens. */
	@Test
	public void discoveryTabShowsNewsAndOpensEntries() throws Exception
	{
		bbs(server, "/glorify/used/new", "{\"status\":1,\"type\":0,\"info\":{\"id\":5,\"title\":\"星空\"}}",
			"/activity/new", "{\"status\":1,\"newActivity\":{\"id\":3,\"title\":\"春节活动\",\"startTime\":4102444800000}}");
		HomeActivity home = discoveryTab();
		TextView theme = home.findViewById(R.id.tv_theme_title);
		TextView action = home.findViewById(R.id.tv_action_title);
		waitFor(() -> "星空".equals(theme.getText().toString()) && "春节活动".equals(action.getText().toString()));
		assertEquals(View.VISIBLE, home.findViewById(R.id.theme_tip).getVisibility());
		home.findViewById(R.id.rl_transfer).performClick();
		assertEquals(FlashTransferActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.rl_card).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 42: the card game needs a login; signed in, it loads the game page with the user's key. */
	@Test
	public void cardGameLoadsPageWithKey()
	{
		signIn();
		discoveryTab().findViewById(R.id.rl_card).performClick();
		CardGameActivity game = startNext(CardGameActivity.class);
		String url = shadowOf((android.webkit.WebView) find(game.findViewById(R.id.pull_to_refresh_webview), android.webkit.WebView.class)).getLastLoadedUrl();
		assertTrue(url, url.contains("/view/game/3card_new_index?_key=key9"));
	}

	/** Job 43: the theme center lists the server's categories and themes; a theme opens its detail. */
	@Test
	public void themeCenterListsThemes() throws Exception
	{
		bbs(server, "/glorify/type", "{\"status\":1,\"categories\":[{\"id\":1,\"title\":\"热门\"}]}",
			"/glorify/list", "{\"status\":1,\"start\":20,\"more\":0,\"list\":[{\"id\":5,\"title\":\"星空\",\"model\":1,\"price\":50}]}");
		signIn();
		discoveryTab().findViewById(R.id.rl_theme_dress_up).performClick();
		ThemeCenterActivity center = startNext(ThemeCenterActivity.class);
		waitFor(() -> list(center) != null && rows(list(center)) == 1);
		assertEquals("热门", ((TextView) ((android.view.ViewGroup) center.findViewById(R.id.theme_center_tabs)).getChildAt(0)).getText().toString());
	}

	/** Job 43: a failed theme download gives the button back, so the user can try again on the page. */
	@Test
	public void themeDownloadErrorLetsTheUserRetry() throws Exception
	{
		bbs(server);
		signIn();
		ThemeStyle theme = new Gson().fromJson("{\"id\":43,\"title\":\"山岚\",\"downUrl\":\"" + server.url("/files/theme-43.zip")
			+ "\",\"model\":1,\"price\":50,\"isuse\":1}", ThemeStyle.class);
		ThemeDetailActivity page = Robolectric.buildActivity(ThemeDetailActivity.class,
			new Intent(app, ThemeDetailActivity.class).putExtra(ThemeDetailActivity.EXTRA_THEME_STYLE, theme)).setup().get();
		TextView save = page.findViewById(R.id.tv_save);
		save.performClick();
		assertFalse(save.isEnabled());
		waitFor(save::isEnabled);
	}

	/** Job 44: the exchange center shows the user's credits; a QQ product is exchanged with the server. */
	@Test
	public void exchangeCenterShowsCreditsAndExchanges() throws Exception
	{
		bbs(server, "/product/list", "{\"status\":1,\"user\":{\"credits\":500,\"integral\":20},\"products\":[{\"GUID\":1,\"name\":\"Q币\","
			+ "\"credits\":100,\"cashType\":1,\"exchange\":[{\"type\":\"10\",\"total\":100}]}]}", "/user/cash", "{\"status\":1}");
		signIn();
		ProfileExchangeCenterActivity center = Robolectric.buildActivity(ProfileExchangeCenterActivity.class).setup().get();
		waitFor(() -> "500".equals(((TextView) center.findViewById(R.id.tv_hulu)).getText().toString()));

		Intent submit = com.welvavan.ActivityExtras.intentFor(app, ExchangeSubmitActivity.class.getName());
		ExchangeSubmitActivity page = Robolectric.buildActivity(ExchangeSubmitActivity.class, submit).setup().get();
		((EditText) page.findViewById(R.id.edt_idcard_name)).setText("张三");
		((EditText) page.findViewById(R.id.edt_idcard_number)).setText("110101199001010011");
		((EditText) page.findViewById(R.id.edt_input_content_1)).setText("10001");
		page.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		request(server, "/user/cash", "product_guid=1");
	}

	/** Job 45: the share screen lists the installed apps that can be sent. */
	@Test
	public void fileShareListsInstalledApps() throws Exception
	{
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		File apk = new File(app.getFilesDir(), "game.apk");
		Files.write(apk.toPath(), new byte[1024]);
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.game";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		pkg.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(pkg);
		FlashTransferActivity share = Robolectric.buildActivity(FlashTransferActivity.class).setup().get();
		waitFor(() -> AppLoader.getInstance().getApps().stream().anyMatch(g -> g.stream().anyMatch(a -> "com.example.game".equals(a.getPackageName()))));
		idle(0);
		assertEquals(View.VISIBLE, share.findViewById(R.id.asset_grid).getVisibility());
	}

	/** Job 46: the system tab lists the server's messages; the settings switches are saved on the server. */
	@Test
	public void messagesListedAndSettingsSaved() throws Exception
	{
		bbs(server, "/message/new/list", "{\"status\":1,\"more\":0,\"start\":\"2\",\"datas\":[{\"contentType\":1,\"createTime\":1}]}",
			"/user/notice/set", "{\"status\":1}", "/user/notice", "{\"status\":1,\"notify\":1,\"harry\":0,\"sound\":1,\"vibration\":0}");
		signIn();
		MessageHistoryActivity messages = Robolectric.buildActivity(MessageHistoryActivity.class).setup().get();
		((ViewPager) messages.findViewById(R.id.vpListView)).setCurrentItem(3);
		request(server, "/message/new/list", "type_id=1");
		messages.findViewById(R.id.sys_header_right).performClick();
		MsgSettingsActivity settings = startNext(MsgSettingsActivity.class);
		CheckBox sound = settings.findViewById(R.id.msg_sound);
		waitFor(sound::isChecked);
		sound.performClick();
		request(server, "/user/notice/set", "type_id=2", "open=0");
	}

	/** Job 46: a setting the server refuses flips back. */
	@Test
	public void refusedSettingFlipsBack() throws Exception
	{
		bbs(server, "/user/notice/set", "{\"status\":0,\"msg\":\"失败\"}",
			"/user/notice", "{\"status\":1,\"notify\":1,\"harry\":0,\"sound\":1,\"vibration\":0}");
		signIn();
		MsgSettingsActivity settings = Robolectric.buildActivity(MsgSettingsActivity.class).setup().get();
		CheckBox vibration = settings.findViewById(R.id.vibration);
		waitFor(() -> ((CheckBox) settings.findViewById(R.id.msg_sound)).isChecked());
		vibration.performClick();
		assertTrue(vibration.isChecked());
		waitFor(() -> !vibration.isChecked());
	}

	private HomeActivity discoveryTab()
	{
		return Robolectric.buildActivity(HomeActivity.class,
			new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_TAB_INDEX, HomeActivity.TAB_DISCOVER_INDEX)).setup().get();
	}

	private static AdapterView<?> list(FragmentActivity activity)
	{
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.getView() != null && f.getView().findViewById(R.id.listview) != null) {
				return (AdapterView<?>) find(f.getView().findViewById(R.id.listview), android.widget.ListView.class);
			}
		}
		return null;
	}

	private static int rows(AdapterView<?> list)
	{
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
			: adapter == null ? 0 : adapter.getCount();
	}

	/** The first view of the class in the tree. */
	private static View find(View root, Class<?> cls)
	{
		if (cls.isInstance(root)) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Job 58, the user's news comments: a comment without a user, bound to a row that showed another comment, shows no author. */
	@Test
	public void newsCommentWithoutUserShowsNoAuthor()
	{
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		com.welvavan.ui.itemadapter.news.NewsReplyCommentAdapter adapter = new com.welvavan.ui.itemadapter.news.NewsReplyCommentAdapter(activity);
		adapter.appendComments(java.util.Arrays.asList(new Gson().fromJson("[{\"commentID\":1,\"text\":\"写得好\",\"user\":{\"userID\":9,"
			+ "\"nick\":\"阿九\",\"age\":20,\"identityTitle\":\"版主\",\"identityColor\":-65536}},{\"commentID\":2,\"text\":\"路过\"}]",
			com.welvavan.module.news.NewsCommentItem[].class)), true);
		android.widget.FrameLayout parent = new android.widget.FrameLayout(activity);
		View row = adapter.getView(0, null, parent);
		assertEquals("阿九", ((TextView) row.findViewById(R.id.nick)).getText().toString());
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals("", ((TextView) row.findViewById(R.id.nick)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.user_age).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_honor).getVisibility());
	}
}
