package com.welvavan.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import com.briveno.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.ui.account.CodeVerifyActivity;
import com.welvavan.ui.bbs.CommentTopicActivity;
import com.welvavan.ui.profile.FollowerListActivity;
import com.welvavan.widget.SingleChoiceGroup;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.IconEditText;
import com.welvavan.widget.textview.spannable.SpEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The widget rules the comment, publish, login and download jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest
{
	static void await(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Job 29: picked friends become whole "@name" spans; deleting into one drops it and its user; remarks go out as nicks. */
	@Test
	public void commentSendsOnlyTheMentionsLeftInTheText() throws Exception
	{
		List<RecordedRequest> sent = new CopyOnWriteArrayList<>();
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest r)
			{
				sent.add(r);
				return new MockResponse().setBody(r.getPath().startsWith("/patcha") ? "{\"status\":1,\"url\":\"\"}" : "{\"status\":1}");
			}
		});
		ApiEndpoints.setBbsHost(server.url("").toString().replaceAll("/$", ""));
		UserManager.getInstance().setSessionInfo(new Gson().fromJson("{\"_key\":\"k\",\"user\":{\"userID\":9,\"nick\":\"阿九\"}}", SessionInfo.class));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.openCommentTopic(host, new Gson().fromJson("{\"postID\":1001,\"title\":\"t\",\"user\":{\"userID\":9}}", TopicItem.class), null, false);
		CommentTopicActivity screen = Robolectric.buildActivity(CommentTopicActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		View submit = screen.findViewById(R.id.sys_header_right);
		await(submit::isEnabled);

		screen.findViewById(R.id.img_remind).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		ArrayList<UserBaseInfo> picked = new ArrayList<>();
		picked.add(new Gson().fromJson("{\"userID\":10,\"nick\":\"甲\",\"userRemark\":\"老甲\"}", UserBaseInfo.class));
		picked.add(new Gson().fromJson("{\"userID\":11,\"nick\":\"乙\"}", UserBaseInfo.class));
		shadowOf(screen).receiveResult(picker, 533, new Intent().putParcelableArrayListExtra("EXTRA_CURRENT_SELECTED", picked));
		SpEditText content = screen.findViewById(R.id.content_text);
		assertEquals("@老甲@乙", content.getText().toString());
		content.getText().append("这篇攻略很有用");
		content.getText().delete(4, 5); // one character of "@乙"
		assertEquals("@老甲这篇攻略很有用", content.getText().toString());
		assertEquals(1, content.getSpDataByType(SpEditText.TYPE_MENTION).size());

		submit.performClick();
		await(() -> sent.stream().anyMatch(r -> r.getPath().startsWith("/comment/create")));
		RecordedRequest create = sent.stream().filter(r -> r.getPath().startsWith("/comment/create")).findFirst().get();
		String form = URLDecoder.decode(create.getBody().readUtf8(), StandardCharsets.UTF_8);
		assertTrue(form, form.contains("text=@甲这篇攻略很有用&"));
		assertTrue(form, form.contains("remindUsers=[{\"userID\":10,\"nick\":\"甲\"}]"));
		UserManager.getInstance().clear();
		server.shutdown();
	}

	/** Faces: known codes become image spans, unknown ones stay text; the panel's delete key and backspace drop a face whole. */
	@Test
	public void facesAreImagesAndDeletedWhole()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EmojiTextView view = new EmojiTextView(activity);
		view.setText("[微笑]好[未知]");
		Spanned shown = (Spanned) view.getText();
		EmojiParser.FaceSpan[] faces = shown.getSpans(0, shown.length(), EmojiParser.FaceSpan.class);
		assertEquals(1, faces.length);
		assertEquals(0, shown.getSpanStart(faces[0]));
		assertEquals(4, shown.getSpanEnd(faces[0]));
		assertEquals("[微笑]好[未知]", shown.toString());
		assertEquals(2, EmojiParser.getInstance().countEmoji("[微笑][未知][色]"));

		SpEditText edit = new SpEditText(activity);
		edit.setText("好[微笑]");
		edit.setSelection(edit.length());
		assertTrue(edit.deleteSpData());
		assertEquals("好", edit.getText().toString());
		assertFalse(edit.deleteSpData()); // the screen then sends a plain delete key
		edit.setText("[色]x");
		edit.getText().delete(2, 3); // backspace on the face's "]"
		assertEquals("x", edit.getText().toString());
	}

	/** Login fields: an icon larger than the icon size and taller than wide is shrunk into its slot. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tallIconIsShrunkIntoItsSlot()
	{
		IconEditText field = new IconEditText(Robolectric.buildActivity(Activity.class).setup().get());
		field.setIconSize(24);
		field.setIconPadding(0);
		field.setIconPaddings(0, 0, 0, 0);
		Bitmap icon = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		icon.eraseColor(0xFFFF0000);
		field.setLeftIconBitmap(icon);
		field.setLeftIconVisible(true);
		field.layout(0, 0, 200, 100);
		Bitmap shown = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		field.draw(new Canvas(shown));
		// The slot is 24 px square, rows 38 to 61.
		assertEquals(0xFFFF0000, shown.getPixel(5, 50));
		assertNotEquals(0xFFFF0000, shown.getPixel(5, 66));
	}

	/** Job 47: a clear icon set while the field shows it, here from a vector, gets its slot at once. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void iconSetWhileShownGetsItsSlot()
	{
		IconEditText field = new IconEditText(Robolectric.buildActivity(Activity.class).setup().get());
		field.setIconPaddings(0, 0, 0, 0);
		field.setRightIconVisible(true);
		field.setRightIconRes(R.drawable.ic_video_corner_lt);
		assertEquals((int) (field.getIconSize() + field.getIconPadding() * 2), field.getPaddingRight());
	}

	/** Login fields: a tap at the right edge of a field whose clear icon is hidden focuses the field. */
	@Test
	public void edgeTapWithTheIconHiddenFocusesTheField()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		android.widget.LinearLayout root = new android.widget.LinearLayout(activity);
		android.widget.EditText other = new android.widget.EditText(activity);
		IconEditText field = new IconEditText(activity);
		field.setRightIconBitmap(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));
		field.setRightIconVisible(false);
		field.setRightClickListener(v -> fail("the hidden icon was clicked"));
		root.addView(other, 300, 100);
		root.addView(field, 300, 100);
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		other.requestFocus();
		long t = android.os.SystemClock.uptimeMillis();
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 295, 50, 0));
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 295, 50, 0));
		assertTrue(field.isFocused());
	}

	/** Job 47: the resend button counts down disabled, then is enabled again with its label. */
	@Test
	public void resendButtonCountsDownThenReenables()
	{
		CodeVerifyActivity verify = Robolectric.buildActivity(CodeVerifyActivity.class,
				new Intent().putExtra("phone", "13800138000").putExtra("count_time", 3).putExtra("business", 1)).setup().get();
		Button resend = verify.findViewById(R.id.btn_code_resend);
		assertFalse(resend.isEnabled());
		assertEquals("重新获取(3s)", resend.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("重新获取(1s)", resend.getText().toString());
		assertFalse(resend.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(resend.isEnabled());
		assertEquals("获取验证码", resend.getText().toString());
	}

	/** Publishing an app: the language radios allow one choice, and a draft's language is chosen again by its text. */
	@Test
	public void languageRadiosAllowOneChoice()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<View> told = new ArrayList<>();
		SingleChoiceGroup group = new SingleChoiceGroup(told::add);
		RadioButton chinese = new RadioButton(activity);
		RadioButton english = new RadioButton(activity);
		chinese.setText("中文");
		english.setText("英文");
		group.setButtons(chinese, english);
		assertNull(group.getCheckedButton());
		chinese.setChecked(true);
		english.setChecked(true);
		assertFalse(chinese.isChecked());
		assertSame(english, group.getCheckedButton());
		assertEquals(List.of(chinese, english), told);
		assertTrue(group.selectByText("中文"));
		assertSame(chinese, group.getCheckedButton());
		assertFalse(group.selectByText("日文"));
	}

	/** Download rows: a paused or failed task draws its done part in the stopped look, a running one in the running look. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void progressBarDrawsTheStateOfTheDownload()
	{
		StateProgressBar bar = new StateProgressBar(Robolectric.buildActivity(Activity.class).setup().get());
		bar.setProgressColors(0xFF00FF00, 0xFFFF0000);
		bar.setMax(100);
		bar.setProgress(50);
		bar.layout(0, 0, 100, 10);
		bar.setStopped(true);
		Bitmap bitmap = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bitmap));
		assertEquals(0xFFFF0000, bitmap.getPixel(25, 5));
		assertNotEquals(0xFFFF0000, bitmap.getPixel(75, 5));
		bar.setStopped(false);
		bar.draw(new Canvas(bitmap));
		assertEquals(0xFF00FF00, bitmap.getPixel(25, 5));
	}

	/** Job 57: pulling the fans list down asks for the first page again, shows it and ends the refresh. */
	@Test
	public void pullDownReloadsTheFirstPageAndEndsTheRefresh() throws Exception
	{
		List<RecordedRequest> asked = new CopyOnWriteArrayList<>();
		String[] page = {"{\"status\":1,\"start\":2,\"more\":0,\"friendships\":[{\"user\":{\"userID\":1}},{\"user\":{\"userID\":2}}]}"};
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest r)
			{
				asked.add(r);
				return new MockResponse().setBody(page[0]);
			}
		});
		ApiEndpoints.setBbsHost(server.url("").toString().replaceAll("/$", ""));
		FollowerListActivity fans = Robolectric.buildActivity(FollowerListActivity.class, new Intent().putExtra("userid", 9L)).setup().get();
		PullToRefreshListView list = fans.findViewById(R.id.list);
		ListAdapter rows = list.getRefreshableView().getAdapter();
		await(() -> rows.getCount() == 2);
		page[0] = "{\"status\":1,\"start\":1,\"more\":0,\"friendships\":[{\"user\":{\"userID\":3}}]}";

		list.setRefreshing();
		assertTrue(list.isRefreshing());
		await(() -> rows.getCount() == 1);
		assertFalse(list.isRefreshing());
		assertEquals(2, asked.size());
		assertEquals("0", asked.get(1).getRequestUrl().queryParameter("start"));
		server.shutdown();
	}

	/** A menu given no list of entries shows its title and cancel button, without the grid. */
	@Test
	public void menuGivenNoEntriesShowsWithoutTheGrid()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		com.welvavan.framework.base.widget.dialog.MenuDialog menu =
			new com.welvavan.framework.base.widget.dialog.MenuDialog(activity, index -> { }, false, 1);
		menu.addMenuItems(null);
		menu.createDialog("操作");
		assertTrue(menu.isShowing());
		assertEquals(View.GONE, org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lvComPopDlgItemList).getVisibility());
	}
}
