package com.welvavan.profile;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.briveno.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.home.ProfileFragment;
import com.welvavan.ui.profile.FollowerListActivity;
import com.welvavan.ui.profile.ProfileDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

import static com.welvavan.profile.ProfileServer.await;
import static com.welvavan.profile.ProfileServer.param;
import static org.junit.Assert.*;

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
		await("fans", () -> listView.getAdapter() != null && listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 2);
		RecordedRequest asked = server.request("/friendship/follower/list");
		assertEquals("0", asked.getRequestUrl().queryParameter("start"));
		assertEquals("9", asked.getRequestUrl().queryParameter("user_id"));
	}
}
