/*
 * Base activity that keeps app-wide lifecycle state in static fields and adds shared page behavior
 * to each subclass. onCreate sets up an optional swipe-back helper, the event handlers and an
 * unread-message receiver, and onDestroy removes them. onStart and onStop keep a set of started
 * instances. Going from empty to one started instance marks the app's first start, and going from
 * one to empty marks app exit. The exit flag makes the next start check login expiry. onResume and
 * onPause keep the resumed count and the resumed instance's key, which isCurrentActivity uses so
 * only the page in front answers broadcast events such as the download and uninstall prompts.
 */
package com.welvavan.ui.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.AppInitializer;
import com.welvavan.HTApplication;
import com.welvavan.app.R;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.AppRestartState;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.login.LoginChecker;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.service.ShareDispatcher;
import com.welvavan.statistics.StatManager;
import com.welvavan.ui.account.LoginActivity;
import com.welvavan.ui.account.LoginMiActivity;
import com.welvavan.ui.account.RegisterByMiActivity;
import com.welvavan.ui.component.swipebacklayout.SwipeBackCallback;
import com.welvavan.ui.component.swipebacklayout.SwipeBackHelper;
import com.welvavan.ui.component.swipebacklayout.SwipeBackLayout;
import com.welvavan.ui.component.swipebacklayout.SwipeBackUtils;
import com.welvavan.ui.download.DownloadCenterActivity;
import com.welvavan.ui.game.h5.H5BaseGameActivity;
import com.welvavan.ui.game.h5.popup.FloatWindowBuilder;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.multiapkinstall.MultiApkInstallActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.WidgetUtils;
import com.microquation.linkedme.android.LinkedME;
import com.tencent.tauth.Tencent;

import java.util.LinkedHashSet;
import java.util.Set;

public class BaseActivity extends FixSystemBugActivity implements SwipeBackCallback
{
	private static final String TAG = "BaseActivity";

	/**
	 * Shared by all instances: raised in onResume and lowered in onPause. isAppInForeground
	 * reports whether it is above zero.
	 */
	private static int resumedCount = 0;

	private static long lastLaunchTime;

	/**
	 * Raised in onCreate before the restart check, so an instance that finishes at once is still
	 * counted, and lowered in onDestroy. Zero means no instance of this class is alive.
	 */
	private static int aliveCount = 0;

	/**
	 * Hash codes of started instances. Because it is a set, a repeated onStart of the same
	 * instance is not counted twice.
	 */
	private static final Set<Integer> startedActivities = new LinkedHashSet<>();

	/**
	 * Set by onAppExit when the last started instance stops. Cleared at the end of every onStart,
	 * after the login-expiry check has read it.
	 */
	public static boolean appExited = false;

	private BroadcastReceiver msgCountReceiver;

	/**
	 * toString() of the instance resumed last. With the default toString this is the class name
	 * followed by @ and a hash, which is why the download handler can test it with startsWith.
	 */
	public static String resumedActivityKey;

	public static String lastDestroyedName;

	private SwipeBackHelper swipeBackHelper;

	/**
	 * Read from the theme's swipeBack attribute in onCreate, and true when the theme does not set
	 * it.
	 */
	private boolean swipeBackEnabled;

	/**
	 * Assigned by subclasses. updateMsgCount does nothing while it is null.
	 */
	protected TextView unreadBadge;

	/** Opens the message center, for a title bar's message button. */
	protected View.OnClickListener msgClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ActivityLauncher.startMessageCenter(BaseActivity.this);
		}
	};

	protected View bodyView;
	/**
	 * Read by both setContentView overloads, so it only takes effect if it is changed before they
	 * are called.
	 */
	private boolean statusBarTintEnabled = true;

	private boolean destroyed = false;

	private boolean startAnimation = true;

	/**
	 * True once state is saved: in onStop, or in onSaveInstanceState on API 16 and up. onCreate,
	 * onStart, onResume and onPause reset it. While it is true, key presses are swallowed and back
	 * presses are ignored.
	 */
	private boolean mStateSaved = false;

	@SuppressLint("HandlerLeak")
	private CallbackHandler notifyHandler = new CallbackHandler()
	{
		@EventNotifyCenter.MessageHandler(message = 2048)
		public void onHeadToDownloadCenter(ResDbInfo resInfo)
		{
			if (isCurrentActivity()) {
				// Outside the download center the user is offered a trip there. On the download
				// center itself, an uninstall prompt with the signature-difference text is shown
				// instead.
				if (!resumedActivityKey.startsWith(DownloadCenterActivity.class.getName())) {
					showDownloadCenterDialog(BaseActivity.this, resInfo);
				} else {
					String format = getResources().getString(R.string.notif_uninstall_signature_diff);
					showUninstallDialog(BaseActivity.this, resInfo, String.format(format, resInfo.apptitle));
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = 4639)
		public void onUninstallAppToReinstall(GameInfo info) {
			if (isCurrentActivity()) {
				String format = getResources().getString(R.string.notif_uninstall_app_to_reinstall);
				// The GameInfo is converted to a ResDbInfo so the shared uninstall dialog can read
				// its package name.
				showUninstallDialog(BaseActivity.this, ResDbInfo.getDbInfo(info), String.format(format, info.getAppTitle()));
			}
		}

		@EventNotifyCenter.MessageHandler(message = 20737)
		public void onInstallXapkOrApks(String apkDirPath) {
			if (isCurrentActivity()) {
				MultiApkInstallActivity.startMultiInstall(BaseActivity.this, apkDirPath);
			}
		}
	};

	/**
	 * Refreshes the unread badge on each message-count broadcast. It is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private class MsgCountReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			updateMsgCount();
		}

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see the new extras rather than the
		// launch intent.
		setIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Swipe-back is set up before super.onCreate, and only when both the theme attribute and
		// canSwipeBack allow it. Its drag edge is 20 dp.
		TypedArray ta = getTheme().obtainStyledAttributes(new int[] { R.attr.swipeBack });
		swipeBackEnabled = ta.getBoolean(0, true);
		ta.recycle();
		if (swipeBackEnabled && canSwipeBack()) {
			swipeBackHelper = new SwipeBackHelper(this);
			swipeBackHelper.init();
			swipeBackHelper.getSwipeBackLayout().setEdgeSize(ActivityLauncher.dipToPx(this, 20));
		}

		AppInitializer.getInstance().initSdk();

		super.onCreate(savedInstanceState);
		EventNotifyCenter.add(TopicEvents.class, notifyHandler);
		Intent intent = getIntent();
		aliveCount++;
		if (intent != null) {
			// A relaunch after a crash carries key_restart_flag, and its restart count is stored.
			// In debuggable builds with crash text, that text is shown in a scrolling dialog and
			// the activity stays open; otherwise it finishes. Either way onCreate returns before
			// joining ActivityStack or registering the receiver, so msgCountReceiver stays null.
			boolean restart = intent.getBooleanExtra("key_restart_flag", false);
			if (restart) {
				AppRestartState.restartCount = intent.getIntExtra("key_restart_count", 0);
				String crash = intent.getStringExtra("key_crash");
				if (AppConfig.getInstance().isDebuggable() && StringUtils.isNotEmpty(crash)) {
					crash = "请务必注意你刚才发生的崩溃，不然就坑爹了\n" + crash;
					View layoutMain = LayoutInflater.from(this).inflate(R.layout.dialog_scrollview, null);
					TextView tv_msg = (TextView) layoutMain.findViewById(R.id.tv_msg);
					tv_msg.setText(crash);
					DialogHelper.showDefaultCustomView(layoutMain);
					return;
				}
				Logger.i(TAG, "restart activity count " + AppRestartState.restartCount);
				finish();
				return;
			}
		}

		ActivityStack.getInstance().addActivity(this);

		msgCountReceiver = new MsgCountReceiver();

		PushBroadcasts.registerMsgTipReceiver(msgCountReceiver);
		// First badge refresh, since the receiver only fires on later changes. It has no effect
		// until unreadBadge is set.
		updateMsgCount();
		mStateSaved = false;
	}

	/**
	 * Subclasses return false to opt out of swipe-back. It is read only once, in onCreate.
	 */
	protected boolean canSwipeBack()
	{
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		if (swipeBackHelper != null) {
			// The helper is attached here, after onCreate and the subclass's setContentView have
			// run.
			swipeBackHelper.attach();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id)
	{
		T v = super.findViewById(id);
		// When the normal view tree has no match, the lookup falls back to the swipe-back helper.
		if (v == null && swipeBackHelper != null)
			return (T) swipeBackHelper.findViewById(id);
		else
			return v;
	}

	@Override
	public void setContentView(View view)
	{

		super.setContentView(view);
		if (statusBarTintEnabled) {
			setupStatusBar();
		}
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID)
	{
		// Sends layout IDs through setContentViewWithStatusBar, so both share one status-bar path.
		setContentViewWithStatusBar(layoutResID, statusBarTintEnabled);
	}

	/**
	 * False before setContentView leaves the status bar as the window has it (full-screen pages).
	 */
	public void setStatusBarTintEnabled(boolean enabled)
	{
		statusBarTintEnabled = enabled;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		Logger.d(TAG, getClass().getSimpleName() + " onDestroy");
		destroyed = true;
		aliveCount--;

		ActivityStack.getInstance().removeActivity(this);

		EventNotifyCenter.remove(notifyHandler);
		if (msgCountReceiver != null) {
			PushBroadcasts.unregisterReceiver(msgCountReceiver);
			msgCountReceiver = null;
		}

		if (getClass() != null)
			lastDestroyedName = getClass().getSimpleName();

		// Runs once the last live instance is gone. The floating window is 71 dp wide and placed
		// 71 dp from the right edge, so it sits flush against that edge. For example, a 1080 px
		// screen at density 3 gives a width of 213 px and x = 1080 − 213 = 867.
		if (noActivitiesAlive()) {
			FloatWindowBuilder.newBuilder(this).setLayoutId(R.layout.popup_h5_game_layout)
			.setShowOnActivities(false, H5BaseGameActivity.class).setWidth(DensityUtils.dipToPx(this, 71))
					.setWindowX(DensityUtils.getScreenWidth(this) - DensityUtils.dipToPx(this, 71))
			.setWindowYRatio(1, 0.3f).setDimAmount(0.5f).build();
		}
	}

	@TargetApi(17)
	@Override
	public boolean isDestroyed()
	{
		// Activity.isDestroyed exists only from API 17. On older versions the flag set in
		// onDestroy is used.
		return AndroidVersion.isAtLeastApi17() ? super.isDestroyed() : destroyed;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumed = true;
		resumedCount++;
		StatManager.getInstance().onResume(this);

		LinkedME.getInstance().setImmediate(true);

		// Recorded so that isCurrentActivity on this instance matches until another instance
		// resumes.
		resumedActivityKey = this.toString();
		mStateSaved = false;

		LoginChecker.getInstance().refreshSession();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		resumed = false;
		// Balances the increment in onResume.
		resumedCount--;

		StatManager.getInstance().onPause(this);
		mStateSaved = false;
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		registerStarted();
		// After a return from the background, login expiry is checked. On HomeActivity this
		// happens only when it has no pending next intent, and never on the message-history, login
		// or Mi-account register pages.
		if (appExited) {
			if (this instanceof HomeActivity) {
				if (((HomeActivity) this).getNextIntent() == null) {
					AccountModule.getInstance().checkLoginExpire();
				}
			} else {
				if (!(this instanceof MessageHistoryActivity) && !(this instanceof LoginActivity)
						&& !(this instanceof LoginMiActivity) && !(this instanceof RegisterByMiActivity)) {
					AccountModule.getInstance().checkLoginExpire();
				}
			}
		}
		// Cleared after the check, so only the first start after an exit triggers it.
		appExited = false;
		mStateSaved = false;
	}

	@Override
	protected void onStop()
	{
		// Unregistering runs before super.onStop, so onAppExit fires when the last started
		// instance stops. For example, with two started instances, stopping one leaves a set size
		// of 1, and stopping the other leaves 0 and sets appExited.
		unregisterStarted();
		super.onStop();
		mStateSaved = true;
		if (swipeBackHelper != null) {
			swipeBackHelper.onStop();
		}
	}


	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Below API 16 the flag is not set here, though onStop still sets it.
		if (AndroidVersion.isAtLeastApi16()) {
			mStateSaved = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While state is saved, key presses are consumed without reaching the framework.
		return mStateSaved ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed()
	{
		// While state is saved, back presses do nothing.
		if (!mStateSaved) {
			super.onBackPressed();
		}
	}

	public void setSwipeOrigin(boolean isOrigin) {
		if (swipeBackHelper != null) {
			swipeBackHelper.setSwipeOrigin(isOrigin);
		}
	}

	public void setStartAnimation(boolean startAnimation)
	{
		this.startAnimation = startAnimation;
	}

	private void setupStatusBar()
	{
		WidgetUtils.applyStatusBar(this);
	}

	public void setContentViewWithStatusBar(@LayoutRes int layoutResID, boolean haveStatusBar)
	{
		super.setContentView(layoutResID);
		if (haveStatusBar) {
			setupStatusBar();
		}
	}

	public static boolean noActivitiesAlive()
	{
		return aliveCount == 0;
	}

	private void registerStarted()
	{
		// The set counts distinct instances by hashCode. oldCount is read before add, so
		// onFirstStart fires only when the set goes from empty to one.
		final int hashCode = this.hashCode();
		final int oldCount = startedActivities.size();
		startedActivities.add(hashCode);
		if (oldCount == 0)
			onFirstStart();
	}

	private void unregisterStarted()
	{
		final int hashCode = this.hashCode();
		startedActivities.remove(hashCode);
		if (startedActivities.size() == 0)
			onAppExit();
	}

	protected void onFirstStart()
	{
	}

	protected void onAppExit()
	{
		appExited = true;
		Logger.i(TAG, "******app exit flush log******");
	}

	private void showDownloadCenterDialog(final Activity context, ResDbInfo resInfo)
	{
		// The dialog is skipped entirely when the activity is finishing.
		if (!context.isFinishing()) {
			final Dialog dialog = new Dialog(context, ThemeUtils.getDialogTheme());
			View layoutMain = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);

			TextView tv_msg = (TextView) layoutMain.findViewById(R.id.alert_msg);
			String format = context.getResources().getString(R.string.notif_head_to_download_center);
			tv_msg.setText(String.format(format, resInfo.apptitle));

			dialog.setContentView(layoutMain);
			dialog.show();

			layoutMain.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
			layoutMain.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					ActivityLauncher.openDownloadCenter(context, 1, false);
				}
			});
		}
	}

	/**
	 * Builds the dialog for any Context, but shows it only when the context is not a finishing
	 * Activity. Confirming uninstalls resInfo.packname.
	 */
	protected void showUninstallDialog(final Context context, final ResDbInfo resInfo, String tipContent) {
		final Dialog dialog = new Dialog(context, ThemeUtils.getDialogTheme());
		View layoutMain = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);

		TextView tv_msg = (TextView) layoutMain.findViewById(R.id.alert_msg);
		TextView tv_confirm = ((TextView) layoutMain.findViewById(R.id.tv_confirm));

		// The confirm button is relabeled for the uninstall action.
		tv_confirm.setText("卸载");
		tv_msg.setText(tipContent);

		dialog.setContentView(layoutMain);

		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			}
		} else {
			dialog.show();
		}

		layoutMain.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				AndroidApkPackage.uninstall(context, resInfo.packname);
			}
		});
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout()
	{
		// Requires the helper, so this method, setSwipeBackEnable and makeTranslucent only work
		// when swipe-back was set up in onCreate.
		Preconditions.checkNotNull(swipeBackHelper);
		return swipeBackHelper.getSwipeBackLayout();
	}

	@Override
	public void setSwipeBackEnable(boolean enable)
	{
		getSwipeBackLayout().setEnableGesture(enable);
	}

	@Override
	public void makeTranslucent()
	{
		SwipeBackUtils.convertToTranslucent(this);
		getSwipeBackLayout().makeTranslucent();
	}

	@Override
	public void finish()
	{
		super.finish();
		// Every finish plays the slide-right-out exit animation.
		overridePendingTransition(R.anim.swipeback_slide_no, R.anim.swipeback_slide_right_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options)
	{
		super.startActivityForResult(intent, requestCode, options);
		// The entry animation plays unless setStartAnimation(false) was called. Plain
		// startActivity calls also reach this overload through Activity.
		if (startAnimation) {
			overridePendingTransition(R.anim.swipeback_slide_right_in, R.anim.swipeback_slide_no);
		}
	}

	protected void updateMsgCount()
	{
		if (unreadBadge != null) {
			MsgCounts msgCounts = HTApplication.getMsgCounts();
			// Null counts read as zero, and values above 99 show as 99+. For example, 150 shows
			// 99+, 7 shows 7, and 0 hides the badge.
			long allCount = msgCounts == null ? 0 : msgCounts.getAll();
			if (allCount > 0) {
				unreadBadge.setVisibility(View.VISIBLE);
				if (allCount > 99) {
					unreadBadge.setText("99+");
				} else {
					String allMsg = String.valueOf(msgCounts.getAll());
					unreadBadge.setText(allMsg);
				}
			} else {
				unreadBadge.setVisibility(View.GONE);
			}
		}
	}

	public boolean isCurrentActivity() {
		// True only for an instance that is resumed and whose toString matches the key recorded
		// last.
		return resumed && resumedActivityKey.equals(toString());
	}

	/**
	 * Set in onResume and cleared in onPause, for this instance only.
	 */
	private boolean resumed = false;

	public static boolean isAppInForeground() {
		return resumedCount > 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These two request codes are passed to Tencent.onActivityResultData with the share app id
		// before normal dispatch.
		if(10104 == requestCode || 10103 == requestCode){
			Tencent.onActivityResultData(requestCode, resultCode, data, ShareDispatcher.shareAppId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
