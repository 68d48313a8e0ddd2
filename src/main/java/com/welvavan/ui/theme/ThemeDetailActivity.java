/*
 * Shows one theme's details (preview pictures, price condition and size) and gets the theme
 * applied. A save click applies a theme already on disk, starts a zip download, or opens a
 * purchase dialog. Results arrive asynchronously through two CallbackHandlers that onCreate
 * registers with EventNotifyCenter and onDestroy removes. downloadHandler follows the download and
 * unzip of the Order from buildOrder, and themeHandler reacts to purchase and use results from
 * ProfileApi. The callbacks share themeStyle, currentTheme and order; a successful use saves
 * currentTheme, broadcasts it and opens the home screen.
 */
package com.welvavan.ui.theme;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderNotification;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.theme.ThemeStyle;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.logger.Logger;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.pref.PermissionResult;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.theme.ThemePictureAdapter;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.CacheUtil;
import com.welvavan.utils.ThemeDressUp;

public class ThemeDetailActivity extends HTBaseActivity {
	private static final String TAG = "ThemeDetailActivity";
	
	/**
	 * Key for the Parcelable ThemeStyle in both the launch intent and the saved-state bundle, so
	 * both restore paths in onCreate read the same value.
	 */
	public static final String EXTRA_THEME_STYLE = "theme_style";
	public static final String EXTRA_IS_CURRENT_THEME = "IS_CURRENT_THEME";

	private Activity mActivity;
	
	private ThemeStyle themeStyle;
	
	private HListView pictureList;
	private ThemePictureAdapter pictureAdapter;
	
	private boolean isCurrentTheme;
	
	private TextView conditionText;
	private TextView sizeText;
	private TextView saveButton;
	private View loadingView;
	private TextView progressText;
	
	/**
	 * Theme saved once a use request succeeds; assigned by applyTheme, onRecTheme, onUnzipComplete
	 * or the id-0 branch of the save click.
	 */
	private HlxTheme currentTheme;
	/**
	 * Download request for this theme; nulled after a successful use so that onDestroy does not
	 * cancel it.
	 */
	private Order order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh launch reads the intent extras, while a recreation reads the bundle written by
		// onSaveInstanceState, so the same theme and current-theme flag survive.
		if (savedInstanceState == null) {
			themeStyle = getIntent().getParcelableExtra(EXTRA_THEME_STYLE);
			isCurrentTheme = getIntent().getBooleanExtra(EXTRA_IS_CURRENT_THEME,
					false);
		} else {
			themeStyle = savedInstanceState.getParcelable(EXTRA_THEME_STYLE);
			isCurrentTheme = savedInstanceState.getBoolean(
					EXTRA_IS_CURRENT_THEME, false);
		}

		setContentView(R.layout.activity_theme_detail);
		mActivity = this;
		// Handlers are registered before the UI is built and stay registered until onDestroy
		// removes them.
		EventNotifyCenter.add(OrderController.class, downloadHandler);
		EventNotifyCenter.add(TopicEvents.class, themeHandler);
		initTitle();
		initViews();
		// buildOrder must come before restoreDownloadState, which looks up the resource pool by
		// this order.
		buildOrder();
		restoreDownloadState();
		initPictures();
	}

	private void initPictures() {
		pictureAdapter = new ThemePictureAdapter(mActivity);
		pictureList = (HListView) findViewById(R.id.photo_wall);
		pictureList.setAdapter(pictureAdapter);
		// The list height is only known after layout, so sizing is posted; each picture side is
		// the height divided by 1.8, e.g. 360px gives 200.
		pictureList.post(new Runnable() {
			@Override
			public void run() {
				int hListViewHeight = pictureList.getHeight();
				int imageViewHeightAndWidth = (int) (hListViewHeight / 1.8);
				pictureAdapter.setImageSize(hListViewHeight,
						imageViewHeightAndWidth);
			}
		});
		pictureAdapter.setImages(themeStyle.imgList);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_THEME_STYLE, themeStyle);
		outState.putBoolean(EXTRA_IS_CURRENT_THEME, isCurrentTheme);
	}

	private void initTitle() {
		downloadLayout.setVisibility(View.GONE);
		backButton.setText(themeStyle.title);
	}

	private void initViews() {
		loadingView = findViewById(R.id.loading);
		progressText = (TextView) findViewById(R.id.progressTxt);
		conditionText = (TextView) findViewById(R.id.tv_condition);
		sizeText = (TextView) findViewById(R.id.tv_size);
		saveButton = (TextView) findViewById(R.id.tv_save);

		// A model of 0 shows the free label; any other value formats the price into the integral
		// string.
		if (themeStyle.model == 0) {
			conditionText.setText(R.string.theme_free);
		} else {
			conditionText.setText(getString(R.string.theme_integral,
					themeStyle.price));
		}
		sizeText.setText(formatSize(themeStyle.size));
		saveButton.setOnClickListener(onSaveClickListener);
		// When this theme is already applied, the button is disabled and given the disabled colour
		// so it cannot be applied again.
		if (isCurrentTheme) {
			saveButton.setEnabled(false);
			
			saveButton.setTextColor(ThemeUtils.getColor(mActivity, R.attr.colorThemeConfirmDisable));
			saveButton.setText(R.string.theme_current_use);
		} else {
			saveButton.setEnabled(true);

			saveButton.setTextColor(ThemeUtils.getColor(mActivity, R.attr.textColorThemeConfirm));
			saveButton.setText(R.string.save_now);
		}
	}

	/**
	 * Sizes above 1024 are divided by 1024 and shown with one decimal and an M suffix, e.g. 2560
	 * becomes 2.5M; 1024 and below go unchanged through the photo-size string resource.
	 */
	private String formatSize(long size) {
		if (size > 1024) {
			double fSize = size * 1.0 / 1024.0;
			return String.format("%1$.1fM", fSize);
		} else {
			return mActivity.getResources().getString(R.string.format_photo_size, size);
		}
	}

	/**
	 * If the pool still tracks this order, for example after recreation during a download, the
	 * loading view and disabled button come back; an UNZIP_START state shows the unzip texts and
	 * any other state shows the download texts.
	 */
	private void restoreDownloadState() {
		ResourceState resourceState = ResourcePool.getInstance()
				.getOrderState(order);
		if (resourceState != null) {
			setLoading(true);
			saveButton.setEnabled(false);
			saveButton.setText(resourceState.getState() == ResourceState.State.UNZIP_START ? 
					getString(R.string.theme_is_unziping) :
						getString(R.string.theme_is_downloading));
			progressText.setText(resourceState.getState() == ResourceState.State.UNZIP_START ? 
					getString(R.string.theme_unziping) : "努力加载中");
		}
	}

	private void buildOrder() {
		// The file name is the MD5 of the theme id, so one theme always maps to the same zip name
		// in the theme cache directory; the style's download URL is the only link.
		order = new Order.OrderBuilder().setName(Md5Utils.md5(String.valueOf(themeStyle.id)))
				.setDir(CacheUtil.getHttpThemeFileDir())
				.setFileType(FileType.EMPTY).setSuffix(Suffix.ZIP)
				.setOrderType(Order.OrderType.THEME)
				.setNotification(OrderNotification.create("主题下载中"))
				.addLink(themeStyle.downUrl, Link.ReaderType.NORMAL).build();
	}

	private View.OnClickListener onSaveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Id 0 takes the default-theme path with no download or purchase; otherwise isuse 1
			// applies, isuse 0 asks to buy, and any other isuse value does nothing.
			if (themeStyle.id == 0) {
				currentTheme = ThemeDressUp.createDefaultTheme();
				ProfileApi.getInstance().praiseTheme(themeStyle.id);
			} else {
				if (themeStyle.isuse == 1) {
					applyTheme();
				} else if (themeStyle.isuse == 0) {
					showBuyDialog();
					//统计用户点击购买
					StatisticsManager.getInstance().recordEvent("show_theme_buy_dialog");
				}
			}
		}
	};

	/**
	 * If loadHlxTheme finds the theme locally, the use request goes out at once; otherwise a
	 * download starts and onUnzipComplete sends the request later.
	 */
	private void applyTheme() {
		currentTheme = ThemeDressUp.loadHlxTheme(themeStyle.id);
		if (currentTheme == null) {
			startDownload();
		} else {
			ProfileApi.getInstance().praiseTheme(themeStyle.id);
		}
	}

	private void startDownload() {
		// Progress and failure come back as events to downloadHandler; the button stays disabled
		// unless onOrderError re-enables it.
		ResourcePool.getInstance().downloadOrder(order);

		setLoading(true);
		saveButton.setEnabled(false);
		saveButton.setText(getString(R.string.theme_is_downloading));
	}

	private void showBuyDialog() {
		int colorGreen = ThemeUtils.getColor(mActivity, R.attr.textColorDialogTitle);
		View root = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_type_secondary, null);
		TextView title = (TextView) root.findViewById(R.id.tv_title);
		title.setText("温馨提示");
		title.setTextColor(colorGreen);
		TextView msg = (TextView) root.findViewById(R.id.tv_msg);
		msg.setText(getResources().getString(R.string.sure_to_buy_theme, themeStyle.price));
		TextView cancel = (TextView) root.findViewById(R.id.tv_left_choice);
		cancel.setText("取消");
		cancel.setTextColor(colorGreen);
		TextView additionalTV = (TextView) root.findViewById(R.id.tv_right_choice);
		additionalTV.setText("确定");
		additionalTV.setTextColor(colorGreen);
		// The dialog is already showing when the listeners are attached; both buttons dismiss it,
		// and the right one sends the request whose result reaches onBuyTheme.
		final Dialog dialog = DialogHelper.showDefaultCustomView(root);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//统计用户点击取消
				StatisticsManager.getInstance().recordEvent("click_theme_buy_dialog_cancel");
			}
		});
		additionalTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ProfileApi.getInstance().cancelPraiseTheme(themeStyle.id);
			}
		});
	}

	public void setLoading(boolean isLoading) {
		loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	/**
	 * Handles ProfileApi results; each method ignores events whose id differs from this style's
	 * id.
	 */
	private CallbackHandler themeHandler = new CallbackHandler() {

		@EventNotifyCenter.MessageHandler(message = 781)
		public void onBuyTheme(boolean succ, int id, SimpleBaseInfo simpleBaseInfo) {
			// A successful purchase marks the style as owned locally and goes straight into
			// applyTheme, so no second click is needed.
			if (id == themeStyle.id) {
				if (succ) {
					themeStyle.isuse = 1;
					applyTheme();
					//统计点击主题购买页面确认
					StatisticsManager.getInstance().recordEvent("click_theme_buy_dialog_confirm");
				} else {
					// The server message is preferred; without an info object the network error
					// string is shown.
					ActivityLauncher.showNotice(
							mActivity,
							simpleBaseInfo != null ? simpleBaseInfo.msg
									: getString(R.string.str_network_not_capable));
					if(simpleBaseInfo != null && !StringUtils.isEmpty(simpleBaseInfo.msg)) {
						StatisticsManager.getInstance().recordEvent("click_theme_buy_dialog_confirm_no_enough_hulu_tip");
					}
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = 782)
		public void onUseTheme(boolean succ, int id, SimpleBaseInfo simpleBaseInfo) {
			if (id == themeStyle.id) {
				if (succ) {
					// Clearing order here means onDestroy will not call cancel on a download that
					// has already been used.
					order = null;
					ActivityLauncher.showError(mActivity, getString(R.string.set_theme_dress_up_success));
					// Every path in this class that sends the use request first assigns
					// currentTheme, which is saved here and then sent as the event payload.
					ThemeDressUp.saveHlxTheme(currentTheme);
					EventNotifyCenter.notifyEvent(
							PermissionResult.class,
							1, currentTheme);
					ActivityLauncher.openHomeDefault(mActivity);
				} else {
					ActivityLauncher.showNotice(
							mActivity,
							simpleBaseInfo != null ? simpleBaseInfo.msg
									: getString(R.string.str_network_not_capable));
				}

			}
		}

		@EventNotifyCenter.MessageHandler(message = 1280)
		public void onRecTheme(String tag, int themeId,
				HlxTheme theme) {
			// Only accepts answers tagged with this class's TAG, for this theme, and carrying a
			// theme; that theme replaces currentTheme before the use request.
			if (!TAG.equals(tag) || themeId != themeStyle.id
					|| theme == null) {
				return;
			}
			currentTheme = theme;
			ProfileApi.getInstance().praiseTheme(themeStyle.id);
		}
		
	};

	/**
	 * Follows the theme download; every handler except onDownloadComplete acts only when the order
	 * name equals the style's download URL.
	 */
	private CallbackHandler downloadHandler = new CallbackHandler() {

		@EventNotifyCenter.MessageHandler(message = 515)
		public void onOrderError(String orderName) {
			if (orderName != null && orderName.equals(themeStyle.downUrl)) {
				// On error the loading view is hidden and the button is re-enabled so the save
				// click can be tried again.
				loadingView.setVisibility(View.GONE);
				Logger.e("ThemeDetailActivity.onOrderError", ""+orderName);
				saveButton.setEnabled(true);
				saveButton.setText("下载主题出错，请联系客服");
				ActivityLauncher.showNotice(mActivity, "下载主题出错,请联系客服");
			}
		}

		@EventNotifyCenter.MessageHandler(message = 263)
		public void onDownloadComplete(String orderName) {
			Logger.i("ThemeDetailActivity.onDownloadComplete", ""+orderName);
		}

		@EventNotifyCenter.MessageHandler(message = 518)
		public void onOrderFinish(String orderName) {
			if (orderName != null && orderName.equals(themeStyle.downUrl)) {
				Logger.i("ThemeDetailActivity.onOrderDownloadComplete", ""+orderName);
				// The finished zip is handed to ThemeDressUp; this class acts again only on the
				// unzip events below.
				ThemeDressUp.unpackDownloadedTheme(orderName);
			}
		}

		@EventNotifyCenter.MessageHandler(message = 260)
		public void onStartUnZip(String orderName) {
			if (orderName != null && orderName.equals(themeStyle.downUrl)) {
				saveButton.setText(getString(R.string.theme_is_unziping));
				progressText.setText(getString(R.string.theme_unziping));
			}
		}

		@EventNotifyCenter.MessageHandler(message = 262)
		public void onUnzipComplete(String orderName) {
			if (orderName != null && orderName.equals(themeStyle.downUrl)) {
				// After unzipping, the theme is loaded from disk; a null result is treated as a
				// failed download, so the loading view is hidden while the button stays disabled.
				currentTheme = ThemeDressUp.loadHlxTheme(themeStyle.id);
				if (currentTheme != null) {
					Logger.i("ThemeDetailActivity.onUnzipComplete  success", ""+orderName);
					ProfileApi.getInstance().praiseTheme(themeStyle.id);
				} else {
					loadingView.setVisibility(View.GONE);
					saveButton.setText("下载错误");
					Logger.e("ThemeDetailActivity.onUnzipComplete  fail", ""+orderName);
					ActivityLauncher.showNotice(mActivity, "下载主题出错,请联系客服");
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(downloadHandler);
		EventNotifyCenter.remove(themeHandler);
		// The order is cancelled only when that settings flag allows it and no successful use has
		// cleared it.
		if (SettingsFlags.isAlwaysSupported() && order != null) {
			StreamManager.getInstance().cancel(order, true);
		}
	}
	
	@Override
	protected void configureTheme(ThemeBuilder builder) {
		super.configureTheme(builder);
		builder
				//conditions
				.textColor(R.id.tv_condition, R.attr.textColorPrimaryNew)
				//size
				.textColor(R.id.tv_size, R.attr.textColorPrimaryNew)
				//text
				.textColor(R.id.tv_save, R.attr.textColorThemeConfirm)
				.backgroundDrawable(R.id.tv_save, R.attr.drawableRoundRectBtn)
				//background
				.backgroundColor(R.id.root_view, R.attr.normalBackgroundNew);
	}
}
