/*
 * Shows four reminder switches for the logged-in user: notification, sound, vibration and
 * anti-annoy. Initial values come from the saved bundle, or else from the user's MsgRemindConfig
 * in AppPreferences, and AccountModule is then asked for the account's settings. A toggle goes
 * through onCheckedChanged to a handler that either reverts it and opens login, or sends the
 * change to AccountModule. callbackHandler applies results from the event center: it reverts a box
 * on failure, and on success stores all boxes in AppPreferences. Every programmatic setChecked
 * runs with the listener detached, so syncing never sends a new request. The sound and vibration
 * rows are visible only while notification is on.
 */
package com.welvavan.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.data.MsgRemindConfig;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.AppPreferences;

public class MsgSettingsActivity extends HTBaseActivity implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * Bundle keys for the four checkbox states across recreation.
	 */
	private static final String KEY_NOTIFICATION = "EXTRA_NOTIFICATION";
	private static final String KEY_SOUND = "EXTRA_SOUND";
	private static final String KEY_VIBRATION = "EXTRA_VIBRATION";
	private static final String KEY_ANTIANNOY = "EXTRA_ANTIANOY";

	private CheckBox notificationCheckBox;
	private CheckBox antiAnnoyCheckBox;
	private CheckBox soundCheckBox;
	private CheckBox vibrationCheckBox;

	private View soundLayout;
	private View vibrationLayout;

	/**
	 * Points at the activity for use inside the anonymous handler, where this would mean the
	 * handler.
	 */
	private MsgSettingsActivity self;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_settings);
		self = this;

		downloadLayout.setVisibility(View.GONE);
		bodyView.setVisibility(View.GONE);

		setTitleText("消息设置");

		// Paired with the remove in onDestroy; callbackHandler is a field initialized at
		// construction, so it already exists here.
		EventNotifyCenter.add(TopicEvents.class , callbackHandler);

		soundLayout = findViewById(R.id.ly_sound);
		vibrationLayout = findViewById(R.id.ly_vibration);
		notificationCheckBox = (CheckBox) findViewById(R.id.msg_notification);
		soundCheckBox = (CheckBox) findViewById(R.id.msg_sound);
		vibrationCheckBox = (CheckBox) findViewById(R.id.vibration);
		antiAnnoyCheckBox = (CheckBox) findViewById(R.id.antianoy);

		// Fresh start: load the stored per-user config. A logged-out user or a missing config
		// leaves the layout's default states.
		if (savedInstanceState == null)
		{
			if (UserManager.getInstance().isLoggedIn())
			{
				MsgRemindConfig msgRemind = AppPreferences.getInstance().getMsgRemind(UserManager.getInstance().getUserid());
				if (msgRemind != null)
				{
					notificationCheckBox.setChecked(msgRemind.isNotify());
					soundCheckBox.setChecked(msgRemind.isSound());
					vibrationCheckBox.setChecked(msgRemind.isVibration());
					antiAnnoyCheckBox.setChecked(msgRemind.isHarry());
				}
			}
		}
		else
		{
			// Recreation: restore what the boxes showed, including toggles not yet stored.
			notificationCheckBox.setChecked(savedInstanceState.getBoolean(KEY_NOTIFICATION));
			soundCheckBox.setChecked(savedInstanceState.getBoolean(KEY_SOUND));
			vibrationCheckBox.setChecked(savedInstanceState.getBoolean(KEY_VIBRATION));
			antiAnnoyCheckBox.setChecked(savedInstanceState.getBoolean(KEY_ANTIANNOY));
		}

		// Visibility is set by hand, because the setChecked calls above ran with no listener
		// attached.
		if (notificationCheckBox.isChecked())
		{
			soundLayout.setVisibility(View.VISIBLE);
			vibrationLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			soundLayout.setVisibility(View.GONE);
			vibrationLayout.setVisibility(View.GONE);
		}
		// Listeners are attached only after the initial values are set, so loading sends no
		// requests.
		notificationCheckBox.setOnCheckedChangeListener(this);
		soundCheckBox.setOnCheckedChangeListener(this);
		vibrationCheckBox.setOnCheckedChangeListener(this);
		antiAnnoyCheckBox.setOnCheckedChangeListener(this);

		if (UserManager.getInstance().isLoggedIn())
		{
			// Logged-out users skip asking AccountModule for the account's current settings.
			AccountModule.getInstance().checkMsgNotification();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// These values take priority over stored preferences when onCreate runs again.
		outState.putBoolean(KEY_NOTIFICATION, notificationCheckBox.isChecked());
		outState.putBoolean(KEY_SOUND, soundCheckBox.isChecked());
		outState.putBoolean(KEY_VIBRATION, vibrationCheckBox.isChecked());
		outState.putBoolean(KEY_ANTIANNOY, antiAnnoyCheckBox.isChecked());

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters so the event center stops calling into this activity's views after
		// destruction.
		EventNotifyCenter.remove(callbackHandler);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Dispatches by view id. A statistics event is recorded for every toggle, even when the
		// handler reverts it for a logged-out user.
		int id = buttonView.getId();
		if (id == R.id.msg_notification)
		{
			handleNotificationToggle(isChecked);
			StatisticsManager.getInstance().recordEvent("click_message_notify");
		}
		else if (id == R.id.msg_sound)
		{
			handleSoundToggle(isChecked);
			StatisticsManager.getInstance().recordEvent("click_message_voice");
		}
		else if (id == R.id.vibration)
		{
			handleVibrationToggle(isChecked);
			StatisticsManager.getInstance().recordEvent("click_message_vibration");
		}
		else if (id == R.id.antianoy)
		{
			handleAntiAnnoyToggle(isChecked);
			StatisticsManager.getInstance().recordEvent("click_message_night_forbidden_mode");
		}
	}

	/**
	 * For a logged-out user, the toggle is undone with the listener detached, so the revert does
	 * not re-enter onCheckedChanged and open login twice. Logged-in users send the new value.
	 */
	private void handleNotificationToggle(boolean isChecked)
	{
		if (!UserManager.getInstance().isLoggedIn())
		{
			if (notificationCheckBox != null)
			{
				notificationCheckBox.setOnCheckedChangeListener(null);
				notificationCheckBox.setChecked(!isChecked);
				notificationCheckBox.setOnCheckedChangeListener(this);
			}

			ActivityLauncher.startLogin(self);
		}
		else
		{
			// type: 0 推送开关, 1 免打扰, 2 声音, 3 震动
			AccountModule.getInstance().setMsgNotification(isChecked, 0);
		}
	}

	/**
	 * Same pattern as the notification toggle, sent with type 1.
	 */
	private void handleAntiAnnoyToggle(boolean isChecked)
	{
		if (!UserManager.getInstance().isLoggedIn())
		{
			if (antiAnnoyCheckBox != null)
			{
				antiAnnoyCheckBox.setOnCheckedChangeListener(null);
				antiAnnoyCheckBox.setChecked(!isChecked);
				antiAnnoyCheckBox.setOnCheckedChangeListener(this);
			}

			ActivityLauncher.startLogin(self);
		}
		else
		{
			AccountModule.getInstance().setMsgNotification(isChecked, 1);
		}
	}

	/**
	 * Same pattern, sent with type 2.
	 */
	private void handleSoundToggle(boolean isChecked)
	{
		if (!UserManager.getInstance().isLoggedIn())
		{
			if (soundCheckBox != null)
			{
				soundCheckBox.setOnCheckedChangeListener(null);
				soundCheckBox.setChecked(!isChecked);
				soundCheckBox.setOnCheckedChangeListener(this);
			}

			ActivityLauncher.startLogin(self);
		}
		else
		{
			AccountModule.getInstance().setMsgNotification(isChecked, 2);
		}
	}

	/**
	 * Same pattern, sent with type 3.
	 */
	private void handleVibrationToggle(boolean isChecked)
	{
		if (!UserManager.getInstance().isLoggedIn())
		{
			if (vibrationCheckBox != null)
			{
				vibrationCheckBox.setOnCheckedChangeListener(null);
				vibrationCheckBox.setChecked(!isChecked);
				vibrationCheckBox.setOnCheckedChangeListener(this);
			}

			ActivityLauncher.startLogin(self);
		}
		else
		{
			AccountModule.getInstance().setMsgNotification(isChecked, 3);
		}
	}

	/**
	 * Its methods are called by the event center for the annotated message numbers. Both touch the
	 * checkboxes, so it stays registered only between onCreate and onDestroy.
	 */
	private CallbackHandler callbackHandler = new CallbackHandler()
	{
		// Takes a success flag and a settings snapshot. On success all four boxes are set from it
		// with listeners detached; a failure or a null snapshot leaves them unchanged.
		@EventNotifyCenter.MessageHandler(message = 641)
		public void onCheckMsgNotification(boolean succ, AccountModule.CheckMsgNotificationInfo info)
		{
			if (succ && info != null)
			{
				// 0推送开关, 1免打扰, 2声音, 3震动
				notificationCheckBox.setOnCheckedChangeListener(null);
				notificationCheckBox.setChecked(info.isNotify());
				notificationCheckBox.setOnCheckedChangeListener(MsgSettingsActivity.this);

				antiAnnoyCheckBox.setOnCheckedChangeListener(null);
				antiAnnoyCheckBox.setChecked(info.isHarry());
				antiAnnoyCheckBox.setOnCheckedChangeListener(MsgSettingsActivity.this);

				soundCheckBox.setOnCheckedChangeListener(null);
				soundCheckBox.setChecked(info.isSound());
				soundCheckBox.setOnCheckedChangeListener(MsgSettingsActivity.this);

				vibrationCheckBox.setOnCheckedChangeListener(null);
				vibrationCheckBox.setChecked(info.isVibration());
				vibrationCheckBox.setOnCheckedChangeListener(MsgSettingsActivity.this);

				// Row visibility must follow the snapshot here, since the setChecked calls above
				// bypassed the listener.
				if (info.isNotify())
				{
					soundLayout.setVisibility(View.VISIBLE);
					vibrationLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					soundLayout.setVisibility(View.GONE);
					vibrationLayout.setVisibility(View.GONE);
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = 642)
		public void onSetMsgNotication(boolean succ, boolean isNotification, int type_id)
		{
			if (!succ)
			{
				ActivityLauncher.showMessage(self, "设置失败, 网络问题");

				// On failure the affected box is set back to the opposite of the value sent.
				// Example: a failed type 2 with isNotification true unchecks sound. Any type other
				// than 1, 2 or 3, including 0, reverts the notification box.
				if (type_id == 1)
				{
					antiAnnoyCheckBox.setOnCheckedChangeListener(null);
					antiAnnoyCheckBox.setChecked(!isNotification);
					antiAnnoyCheckBox.setOnCheckedChangeListener(MsgSettingsActivity.this);
				}
				else if (type_id == 2)
				{
					soundCheckBox.setOnCheckedChangeListener(null);
					soundCheckBox.setChecked(!isNotification);
					soundCheckBox.setOnCheckedChangeListener(MsgSettingsActivity.this);
				}
				else if (type_id == 3)
				{
					vibrationCheckBox.setOnCheckedChangeListener(null);
					vibrationCheckBox.setChecked(!isNotification);
					vibrationCheckBox.setOnCheckedChangeListener(MsgSettingsActivity.this);
				}
				else
				{
					notificationCheckBox.setOnCheckedChangeListener(null);
					notificationCheckBox.setChecked(!isNotification);
					notificationCheckBox.setOnCheckedChangeListener(MsgSettingsActivity.this);
				}
			}
			else
			{
				// Only a notification change, type 0, shows or hides the sound and vibration rows.
				if (type_id == 0)
				{
					if (isNotification)
					{
						soundLayout.setVisibility(View.VISIBLE);
						vibrationLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						soundLayout.setVisibility(View.GONE);
						vibrationLayout.setVisibility(View.GONE);
					}
				}

				// Stores the current state of all four boxes, not just the changed one, so the
				// stored config matches the screen.
				if (UserManager.getInstance().isLoggedIn())
				{
					MsgRemindConfig msgRemind = new MsgRemindConfig();
					msgRemind.setNotify(notificationCheckBox.isChecked());
					msgRemind.setSound(soundCheckBox.isChecked());
					msgRemind.setVibration(vibrationCheckBox.isChecked());
					msgRemind.setHarry(antiAnnoyCheckBox.isChecked());
					AppPreferences.getInstance().setMsgRemind(UserManager.getInstance().getUserid(), msgRemind);
				}
			}
		}
	};

	@Override
	protected void configureTheme(ThemeBuilder builder)
	{
		super.configureTheme(builder);
		ListViewSkinSetter refreshViewSetter = new ListViewSkinSetter((ViewGroup) findViewById(android.R.id.content));
		refreshViewSetter.setColorAttr(R.id.split, R.attr.splitColor).setColorAttr(R.id.split_block, R.attr.splitColorDim).
				setColorAttr(R.id.block_split_top, R.attr.splitColor).setColorAttr(R.id.block_split_bottom, R.attr.splitColor).
				setColorAttr(R.id.view_divider, R.attr.splitColorDim);
		builder.addSetter(refreshViewSetter).
				setBackgroundAttr(R.id.root_view, R.attr.normalBackgroundTertiary).
				setBackgroundAttr(R.id.ly_child, R.attr.normalBackgroundNew).
				setBackgroundAttr(R.id.tv_message, R.attr.splitColorDim).
				setTextColorAttr(R.id.tv_message, R.attr.textColorGreen).
				setTextColorAttr(R.id.tv_notification, R.attr.textColorPrimaryNew).
				setDrawableAttr(R.id.msg_notification, R.attr.drawableCheckBoxSetting).
				setTextColorAttr(R.id.tv_sound, R.attr.textColorPrimaryNew).
				setDrawableAttr(R.id.msg_sound, R.attr.drawableCheckBoxSetting).
				setTextColorAttr(R.id.tv_vibration, R.attr.textColorPrimaryNew).
				setDrawableAttr(R.id.vibration, R.attr.drawableCheckBoxSetting).
				setTextColorAttr(R.id.tv_antianoy, R.attr.textColorPrimaryNew).
				setDrawableAttr(R.id.antianoy, R.attr.drawableCheckBoxSetting);
	}

	@Override
	protected void onThemeApplied(int theme)
	{
		super.onThemeApplied(theme);
	}
}
