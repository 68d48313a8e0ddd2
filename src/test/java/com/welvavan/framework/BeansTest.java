package com.welvavan.framework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.area.ring.BellsInfo;
import com.welvavan.module.game.CheckSubscribeInfo;
import com.welvavan.module.profile.Friendships;
import com.welvavan.tencentgame.data.TenCentZoneGiftList;
import com.welvavan.ui.profile.FriendListActivity;
import com.welvavan.usercenter.UserDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The bean rules the jobs rest on: results and paging through parcels, the kept session, load-more. */
@RunWith(RobolectricTestRunner.class)
public class BeansTest
{
	final MockWebServer server = new MockWebServer();
	final List<RecordedRequest> asked = new CopyOnWriteArrayList<>();

	@After
	public void tearDown() throws Exception
	{
		UserManager.getInstance().clear();
		server.shutdown();
	}

	/** The BBS host answers each request with what answer gives for it. */
	void serve(Function<RecordedRequest, String> answer)
	{
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest r)
			{
				asked.add(r);
				return new MockResponse().setBody(answer.apply(r));
			}
		});
		ApiEndpoints.setBbsHost(server.url("").toString().replaceAll("/$", ""));
	}

	static void await(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Saved states and started screens carry beans through a real parcel, not the same object. */
	@Test
	public void resultsAndTopicsSurviveAParcel()
	{
		Gson gson = new Gson();
		BellsInfo bells = gson.fromJson("{\"status\":1,\"msg\":\"ok\",\"more\":1,\"start\":40,\"ringlist\":[{\"id\":3,\"name\":\"铃\"}]}", BellsInfo.class);
		Friendships friends = gson.fromJson("{\"status\":1,\"more\":1,\"start\":\"20\",\"friendships\":[{\"user\":{\"userID\":5}}]}", Friendships.class);
		TopicItem topic = gson.fromJson("{\"postID\":1001,\"title\":\"攻略\",\"user\":{\"userID\":9,\"nick\":\"阿九\"}}", TopicItem.class);
		Bundle state = new Bundle();
		state.putParcelable("bells", bells);
		state.putParcelable("friends", friends);
		Intent intent = new Intent().putExtras(state).putExtra("topic", (Serializable) topic);

		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent back = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		back.setExtrasClassLoader(getClass().getClassLoader());

		BellsInfo bells2 = back.getParcelableExtra("bells");
		assertNotSame(bells, bells2);
		assertTrue(bells2.isSucc());
		assertEquals("ok", bells2.msg);
		assertEquals(1, bells2.more);
		assertEquals(40, bells2.start);
		assertEquals("铃", bells2.ringlist.get(0).name);
		Friendships friends2 = back.getParcelableExtra("friends");
		assertEquals(20, friends2.start);
		assertEquals(5L, friends2.friendships.get(0).user.userID);
		TopicItem topic2 = (TopicItem) back.getSerializableExtra("topic");
		assertEquals(1001L, topic2.getPostID());
		assertEquals("阿九", topic2.getUserInfo().nick);

		assertFalse(gson.fromJson("{\"status\":0,\"code\":103,\"msg\":\"未登录\"}", BaseInfo.class).isSucc());
		assertFalse(BaseInfo.isDataSucc(null));
	}

	/** A booking check and a gift page read back from a parcel keep their parent's fields: the result's status, the paging. */
	@Test
	public void resultsKeepTheirParentsFieldsThroughAParcel()
	{
		CheckSubscribeInfo info = throughParcel(new Gson().fromJson("{\"status\":1,\"msg\":\"ok\",\"isBook\":0}", CheckSubscribeInfo.class),
			CheckSubscribeInfo.CREATOR);
		assertTrue(info.isSucc());
		assertEquals("ok", info.msg);
		assertEquals(0, info.isBook);

		TenCentZoneGiftList page = throughParcel(new Gson().fromJson("{\"status\":1,\"more\":1,\"start\":20,\"infoList\":[]}", TenCentZoneGiftList.class),
			TenCentZoneGiftList.CREATOR);
		assertEquals(1, page.more);
		assertEquals(20, page.start);
		assertTrue(page.infoList.isEmpty());
	}

	private static <T> T throughParcel(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator)
	{
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T back = creator.createFromParcel(parcel);
		parcel.recycle();
		return back;
	}

	/** Job 48/56: the session is kept for the next start; a refused reply changes nothing; logout clears it and tells the server. */
	@Test
	public void sessionIsKeptForTheNextStartAndClearedOnLogout() throws Exception
	{
		serve(r -> "{\"status\":1}");
		Gson gson = new Gson();
		UserManager users = UserManager.getInstance();
		users.setSessionInfo(gson.fromJson("{\"status\":1,\"_key\":\"k7\",\"user\":{\"userID\":7,\"nick\":\"小七\"}}", SessionInfo.class));
		users.setSessionInfo(gson.fromJson("{\"status\":0,\"code\":1102,\"msg\":\"密码错误\"}", SessionInfo.class));
		users.restoreLoginInfo(); // as the next start does
		assertTrue(users.isLogin());
		assertEquals(7L, users.getUserid());
		assertEquals("k7", users.getToken());

		UserDataManager.getInstance().logout();
		assertFalse(users.isLogin());
		assertNull(users.getToken());
		users.restoreLoginInfo();
		assertFalse(users.isLogin());
		await(() -> !asked.isEmpty());
		assertTrue(asked.get(0).getPath().startsWith("/user/exit"));
		assertTrue(asked.get(0).getBody().readUtf8().contains("user_id=7"));
	}

	/** Job 38: a page with more=1 makes the list ask for the next one from its start; more=0 ends the paging. */
	@Test
	public void listLoadsMoreFromTheServersStartUntilNoMore() throws Exception
	{
		serve(r -> "0".equals(r.getRequestUrl().queryParameter("start"))
				? "{\"status\":1,\"start\":2,\"more\":1,\"friendships\":[{\"user\":{\"userID\":1,\"nick\":\"甲\"}},{\"user\":{\"userID\":2,\"nick\":\"乙\"}}]}"
				: "{\"status\":1,\"start\":3,\"more\":0,\"friendships\":[{\"user\":{\"userID\":3,\"nick\":\"丙\"}}]}");
		FriendListActivity screen = Robolectric.buildActivity(FriendListActivity.class, new Intent().putExtra("userid", 9L)).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(com.briveno.R.id.list)).getRefreshableView();
		await(() -> rows(list) == 3);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, asked.size());
		assertEquals("2", asked.get(1).getRequestUrl().queryParameter("start"));
		assertEquals(3, rows(list));
	}

	static int rows(ListView list)
	{
		if (list.getAdapter() instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
		}
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}
}
