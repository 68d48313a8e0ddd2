/*
 * A header view for a zone page that stacks a head card, an auto-rotating banner pager, a
 * gift-selection row, a fresh-games pager and a hot-game title. setData hides every section, then
 * shows and fills only those whose flag appears in the list it is given. The banner advances
 * through mHandler: each page selection schedules a move to the next page after that item's
 * rotationTime (or 3000 ms), and a user drag cancels the pending move until the pager is idle
 * again. Exposure records from the sections are gathered into two lists that the constructor
 * stores as tags on this view. Callers construct the view, call registerCallbacks so event
 * handlers can refresh the fresh pager, forward onResume, and call onDestroy last to unregister
 * the handlers and drop pending rotations.
 */
package com.welvavan.tencentgame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.tencentgame.adapter.TenZoneBannerPagerAdapter;
import com.welvavan.tencentgame.adapter.TenZoneFreshPagerAdapter;
import com.welvavan.tencentgame.adapter.ZoneChosenAdapter;
import com.welvavan.tencentgame.data.TenCentZoneDigestItem;
import com.welvavan.tencentgame.data.TenCentZoneRecommendItem;
import com.welvavan.tencentgame.data.ZoneChosenListItem;
import com.welvavan.tencentgame.data.ZoneHomeHeadItem;
import com.welvavan.tencentgame.data.ZoneSpecialItem;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;
import com.welvavan.tencentgame.statistics.ZoneStatisticsReporter;
import com.welvavan.ui.game.GameResourceHelper;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.LinearGradientView;
import com.welvavan.widget.viewpager.WrapContentHeightViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ZoneGameRecommendTitle extends ConstraintLayout{
	/**
	 * What codes for mHandler: ROTATE_MSG schedules the next banner page and STOP_ROTATE_MSG
	 * cancels it; DEFAULT_ROTATE_TIME is the delay in milliseconds used when an item gives no
	 * positive rotationTime.
	 */
	private static final int ROTATE_MSG = 1;
	private static final int STOP_ROTATE_MSG = 2;
	private static final int DEFAULT_ROTATE_TIME = 3000;
	private TextView tvRecommendGift;
	private TextView tvFreshTitle;
	private TextView tvMakeRecommended;
	private TextView tvHotGame;
	WrapContentHeightViewPager bannerPager;
	/**
	 * Last selected banner page, read as a virtual page index. It resumes rotation after a drag
	 * and is kept across setData calls, which showBannerList relies on.
	 */
	private int bannerPosition;
	/**
	 * Updated by onPageSelected. initFreshPager restores it during construction, while it is still
	 * 0.
	 */
	private int freshPagerPosition;
	private TextView tvMoreGift;
	private RecyclerView giftGameList;
	private FrameLayout giftDetailDialog;
	private WrapContentHeightViewPager freshPager;
	private LinearGradientView gradientView;
	private ZoneChosenItemHolder giftDialogHelper;
	private TenZoneBannerPagerAdapter bannerAdapter;
	private TenZoneFreshPagerAdapter freshAdapter;
	private View bannerLayout;
	private View gameFreshLayout;
	private View shufflingLayout;
	private View giftSelectLayout;

	PaintView coverView;
	PaintView gameRecommendView;
	TextView gameNameText;
	TextView gameTypeText;
	private ZoneChosenAdapter giftAdapter;

	/**
	 * Backing list for bannerAdapter. showBannerList clears and refills this same instance, and
	 * banner page indexes are reduced modulo its size to find the real item.
	 */
	private List<ZoneSpecialItem> specialItems = new ArrayList<>();
	/**
	 * Exposure records for the zone statistics and the game statistics. setData clears both, and
	 * the constructor publishes them as tags on this view.
	 */
	private final List<TencentZoneStatisticsInfo> zoneExposureInfos = new ArrayList<>();
	private final List<ExposureInfo> gameExposureInfos = new ArrayList<>();
	/**
	 * Weak so the view does not keep the Activity alive. onDestroy nulls it, so nothing that
	 * dereferences it may run after onDestroy.
	 */
	WeakReference<Activity> activityRef;
	/**
	 * Inflated with no parent, added to giftDetailDialog in initGiftOverlay, removed again in
	 * onDestroy, and filled by giftDialogHelper when a gift zone is selected.
	 */
	private final View giftLabelView;
	/**
	 * Created with no-argument Handler(), so it uses the looper of the thread that constructs the
	 * view. The runnables it posts call bannerPager directly.
	 */
	private final Handler mHandler = new Handler() {
		// At most one rotation is pending at a time. Each ROTATE_MSG replaces this runnable, and
		// STOP_ROTATE_MSG removes it.
		private Runnable rotateRunnable;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// msg.obj is the item now on screen and sets the delay. msg.arg1 is the page to
				// move to. For example, an item with rotationTime 0 waits 3000 ms before moving to
				// page arg1.
				case ROTATE_MSG: { // 当前item的数据
					final ZoneSpecialItem item = (ZoneSpecialItem) msg.obj;
					//轮播下一个
					final int position = msg.arg1;
					//延迟轮播
					if (rotateRunnable != null) {
						// Cancels the previous pending move, so a new selection restarts the timer
						// instead of adding a second move.
						removeCallbacks(rotateRunnable);
					}
					long delay = item.rotationTime > 0 ? item.rotationTime : DEFAULT_ROTATE_TIME;
					rotateRunnable = new Runnable() {
						@Override
						public void run() {
							// A smooth move fires onPageSelected, which calls
							// scheduleBannerRotation again, so the banner keeps rotating by itself
							// until STOP_ROTATE_MSG or onDestroy.
							bannerPager.setCurrentItem(position, true);
						}
					};
					postDelayed(rotateRunnable, delay);
					break;
				}
				// Sent when the user starts dragging. Only the pending runnable is removed;
				// rotation restarts from onPageScrollStateChanged once the pager is idle.
				case STOP_ROTATE_MSG:
					if (rotateRunnable != null) {
						removeCallbacks(rotateRunnable);
					}
					break;
			}
		}
	};

	/**
	 * Registered under NetworkEvents by registerCallbacks. Both handlers ignore their arguments
	 * and only redraw the fresh pager.
	 */
	@SuppressLint("HandlerLeak")
	private CallbackHandler downloadCallback = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 264)
		public void onDeleteRecordUI(boolean succ, String market_id) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
		public void onReceiveNoopsycheDownload(boolean isGotoIndex) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Registered under OrderController. Every handler ignores its arguments and redraws the fresh
	 * pager, so its items reflect the latest order and task state. Each one checks for null
	 * because events can arrive before the adapter exists.
	 */
	@SuppressLint("HandlerLeak")
	private CallbackHandler orderCallback = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 513)
		public void onOrderPrepare(Order order) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 517)
		public void onOrderCancel(String key) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 518)
		public void onOrderFinish(String key) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 515)
		public void onOrderErr(String key) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 3858)
		public void onRefresh() {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 258)
		public void onFinish(String key) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 256)
		public void onTaskPrepare(String key) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 257)
		public void onTaskWaiting(String key) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 260)
		public void onUnzipStart(String key) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 261)
		public void onUnzipProgress(String key) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 262)
		public void onUnzipComplete(String key) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 263)
		public void onDownloadComplete(String key) {
			if (freshAdapter != null) {
				freshAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Booking-related handlers that forward to the fresh adapter. A status result is applied only
	 * when it is non-null and isSucc() is true, while a success event applies preStatus directly.
	 */
	private CallbackHandler appBookCallback = new CallbackHandler() {

		@EventNotifyCenter.MessageHandler(message = 4362)
		public void onRecvAppBookStatus(long appid, AppBookStatus bs) {
			if (freshAdapter == null) return;
			if (bs != null && bs.isSucc()) {
				freshAdapter.updateBookStatus(appid, bs.getBookStatus());
			}
		}

		@EventNotifyCenter.MessageHandler(message = 4363)
		public void onRecvAppBookSuccess(long appid, int preStatus) {
			if (freshAdapter == null) return;
			freshAdapter.updateBookStatus(appid, preStatus);
		}

		@EventNotifyCenter.MessageHandler(message = 613)
		public void onLogin(SessionInfo session, String msg) {
			if (freshAdapter == null) return;
			freshAdapter.bookAppointableGames();
		}
	};

	/**
	 * The order matters. activityRef must be set before findViews, which builds giftDialogHelper
	 * and all adapters from activityRef.get(). giftLabelView must exist before findViews and
	 * initGiftOverlay, both of which use it. Event handlers are not registered here;
	 * registerCallbacks does that.
	 */
	public ZoneGameRecommendTitle(@NonNull Activity context) {
		super(context);
		this.activityRef = new WeakReference<>(context);
		LayoutInflater.from(context).inflate(R.layout.include_zone_game_recommend, this);
		giftLabelView = LayoutInflater.from(context).inflate(R.layout.item_zone_label_gift, null);
		findViews();
		initGiftOverlay();
		setMoreGiftClickListener();
		//构造数据收集
		setTag(R.id.zone_exposure_save, zoneExposureInfos);
		setTag(R.id.game_exposure_save_data, gameExposureInfos);
	}

	private void setMoreGiftClickListener() {
		// Reports a click record before opening the gift list, so the report is made from this
		// view's context.
		tvMoreGift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TencentZoneStatisticsInfo moveGiftClickInfo =
						new TencentZoneStatisticsInfo(2, 201, 303, 18, "",System.currentTimeMillis(),0,0);
				ZoneStatisticsReporter.getInstance().reportInfo(moveGiftClickInfo);
				ActivityLauncher.openTenCentZoneGiftList(v.getContext());
			}
		});
	}

	private void initGiftOverlay() {
		// Gradient from fully transparent to opaque black, laid over the gift area.
		gradientView.setGradientColors(getResources().getColor(R.color.transparent),
				0xff000000);
		giftDetailDialog.addView(giftLabelView);
	}

	private void findViews() {
		bannerLayout = findViewById(R.id.cl_banner_layout);
		gameFreshLayout = findViewById(R.id.cl_game_fresh_layout);
		shufflingLayout = findViewById(R.id.cl_shuffling_layout);
		giftSelectLayout = findViewById(R.id.cl_gift_select_layout);
		coverView = findViewById(R.id.pv_recommend_cover);
		gameRecommendView = findViewById(R.id.pv_game_recommend);
		gameNameText = findViewById(R.id.tv_game_recommend_name);
		gameTypeText = findViewById(R.id.tv_tv_game_type);
		bannerPager = findViewById(R.id.vp_banner);
		tvMoreGift = findViewById(R.id.tv_more_gift);
		giftGameList = findViewById(R.id.rv_gift_game_list);
		giftDetailDialog = findViewById(R.id.fl_gift_detail_dialog);
		gradientView = findViewById(R.id.gradient);
		tvRecommendGift = findViewById(R.id.tv_recommend_gift);
		tvFreshTitle = findViewById(R.id.tv_fresh_title);
		tvMakeRecommended = findViewById(R.id.tv_make_recommended);
		tvHotGame = findViewById(R.id.tv_hot_game);
		freshPager = findViewById(R.id.vp_fresh);
		// Needs both activityRef and giftLabelView, so it cannot move above their assignments in
		// the constructor.
		giftDialogHelper = new ZoneChosenItemHolder(activityRef.get(), giftLabelView, new GameResourceHelper());
		// This call goes on to set up the banner pager, the fresh pager and the gift list, so all
		// adapters exist once findViews returns.
		initDialogBackground();
	}

	private void initDialogBackground() {
		// The colour is chosen once, from the day or night mode at construction time. It does not
		// follow later theme changes.
		Drawable attributeDrawable = DrawableUtils.createSolidRoundRect(getContext(),
				ThemeUtils.isDayMode() ? Color.parseColor("#F4F4F4") : Color.parseColor("#424242"),
				8);
		giftDetailDialog.setBackgroundDrawable(attributeDrawable);
		initBannerPager();
		initFreshPager();
		initGiftList();
	}

	private void initGiftList() {
		// canScrollHorizontally returns false, so the user cannot scroll the gift row.
		giftGameList.setLayoutManager(new LinearLayoutManager(activityRef.get(), LinearLayoutManager.HORIZONTAL, false) {
			@Override
			public boolean canScrollHorizontally() {
				return false;
			}
		});
		giftAdapter = new ZoneChosenAdapter(activityRef.get());
		// Selecting a zone in the row binds that item into the shared overlay label view.
		giftAdapter.setSelectListener(new ZoneChosenAdapter.ZoneSelectListener() {
			@Override
			public void onZoneSelected(ZoneChosenListItem info) {
				giftDialogHelper.bind(info);
			}
		});
		giftGameList.setAdapter(giftAdapter);
		// Keeps the exposure lists in step with the gift rows on screen. A row's tags are added
		// when its view attaches and removed, by equals, when it detaches.
		giftGameList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				Object zoneTag = view.getTag(R.id.zone_exposure_save);
				if (zoneTag != null && zoneTag instanceof TencentZoneStatisticsInfo) {
					zoneExposureInfos.add((TencentZoneStatisticsInfo) zoneTag);
				}

				Object hlxTag = view.getTag(R.id.game_exposure_save_data);
				if (hlxTag instanceof ExposureInfo) {
					gameExposureInfos.add((ExposureInfo) hlxTag);
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
				Object zoneTag = view.getTag(R.id.zone_exposure_save);
				if (zoneTag != null && zoneTag instanceof TencentZoneStatisticsInfo) {
					zoneExposureInfos.remove((TencentZoneStatisticsInfo) zoneTag);
				}

				Object hlxTag = view.getTag(R.id.game_exposure_save_data);
				if (hlxTag instanceof ExposureInfo) {
					gameExposureInfos.remove(hlxTag);
				}

			}
		});
	}

	private void initFreshPager() {
		// Keeps two pages on each side of the current fresh page alive, which makes it more likely
		// that cachedViews holds the view that onPageScrolled looks up.
		freshPager.setOffscreenPageLimit(2);
		freshPager.setPageMargin(DensityUtils.dipToPx(activityRef.get(), 5));
		freshAdapter = new TenZoneFreshPagerAdapter(activityRef.get());
		freshPager.setAdapter(freshAdapter);
		freshPager.setCurrentItem(freshPagerPosition);
		freshPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Called repeatedly during a scroll, so the tags of the view at position are
				// appended only when not yet recorded. That view must already be in cachedViews.
				View view = freshAdapter.cachedViews.get(position);
				Object zoneTag = view.getTag(R.id.zone_exposure_save);
				if (zoneTag instanceof TencentZoneStatisticsInfo && !zoneExposureInfos.contains(zoneTag)) {
					zoneExposureInfos.add((TencentZoneStatisticsInfo) zoneTag);
				}
				Object hlxTag = view.getTag(R.id.game_exposure_save_data);
				if (hlxTag instanceof ExposureInfo && !gameExposureInfos.contains(hlxTag)) {
					gameExposureInfos.add((ExposureInfo) hlxTag);
				}
			}

			@Override
			public void onPageSelected(int position) {
				freshPagerPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initBannerPager() {
		bannerPager.setOffscreenPageLimit(1);
		// The banner keeps one offscreen page per side and uses a fixed 8 dp gap between pages.
		bannerPager.setPageMargin(DensityUtils.dpToPx(8));
		bannerAdapter = new TenZoneBannerPagerAdapter();
		//banner pager
		bannerPager.setAdapter(bannerAdapter);
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Marks that the current scroll came from the user. Programmatic moves never enter
			// DRAGGING, so an idle state after an automatic move does not schedule a second
			// rotation.
			private boolean isDragged = false;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				bannerPosition = position;
				// Each selection, automatic or manual, schedules the next move. This call does not
				// guard against an empty specialItems, so it must not run when that list is empty.
				scheduleBannerRotation(position);
				// Page indexes are virtual, so they are reduced modulo the item count. With 3
				// items, page 30001 maps to item 2. An exposure is recorded only when the banner
				// section is at least partly visible on screen.
				if (bannerAdapter.itemViews.size() > position % StringUtils.size(specialItems)) {
					View view = bannerAdapter.itemViews.get(position % StringUtils.size(specialItems));
					boolean visibleRect = shufflingLayout.getGlobalVisibleRect(new Rect());
					if (visibleRect) {
						Object zoneTag = view.getTag(R.id.zone_exposure_save);
						zoneExposureInfos.add((TencentZoneStatisticsInfo) zoneTag);
						Object hlxTag = view.getTag(R.id.game_exposure_save_data);
						gameExposureInfos.add((ExposureInfo) hlxTag);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// On returning to idle after a user drag, rotation restarts from the page the user
				// left the banner on.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (isDragged == true) {
						isDragged = false;
						scheduleBannerRotation(bannerPosition);
					}
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isDragged = true;
					// Stops the pending automatic move so it cannot fight the user's drag.
					mHandler.sendEmptyMessage(STOP_ROTATE_MSG);
				}
			}
		});
	}

	/**
	 * 安排轮播到下一张
	 *
	 * @param pos 当前item的position
	 */
	private void scheduleBannerRotation(int pos) {
		// The current item sets the delay, and arg1 points one page ahead. For example, with 3
		// items and pos 30000, item 0's rotationTime is used and the pager then moves to 30001.
		// specialItems must not be empty here, because the index is taken modulo its size.
		ZoneSpecialItem data = specialItems.get(pos % StringUtils.size(specialItems));
		Message msg = new Message();
		msg.what = ROTATE_MSG;
		msg.arg1 = pos + 1;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}


	/**
	 * Rebuilds the header from scratch. Both exposure lists are cleared, every section is hidden,
	 * and each entry's flag picks a section to show. A section with no entry stays hidden. A later
	 * entry with the same flag overwrites the earlier one. Unknown flags are ignored.
	 */
	public void setData(@NonNull List<TenCentZoneRecommendItem> info) {
		zoneExposureInfos.clear();
		gameExposureInfos.clear();
		Preconditions.checkNotNull(info);
		hideAllSections();
		for (TenCentZoneRecommendItem item : info) {
			switch (item.flag) {
				case TenCentZoneRecommendItem.FLAG_HEAD_INFO: // 展示 banner 部分的view
					showHeadInfo(item.headInfo);
					break;
				case TenCentZoneRecommendItem.FLAG_SPECIAL_INFO: // 展示轮播部分的view
					tvMakeRecommended.setText(item.title);
					showBannerList(item.specialInfo);
					break;
				case TenCentZoneRecommendItem.FLAG_CHOSEN_INFO: // 礼包
					tvRecommendGift.setText(item.title);
					showGiftList(item.chosenInfoList);
					break;
				case TenCentZoneRecommendItem.FLAG_DIGEST_INFO:
					tvFreshTitle.setText(item.title);
					showFreshList(item.infoList);
					break;
				case TenCentZoneRecommendItem.FLAG_GAME_INFO:
					// This flag only shows and sets the title; no list is attached here.
					tvHotGame.setVisibility(View.VISIBLE);
					tvHotGame.setText(item.title);
					break;
				default:
					break;
			}
		}
	}

	private void hideAllSections() {
		// Hides the five parts that setData can show, so data missing from a refresh does not
		// leave a stale section on screen.
		bannerLayout.setVisibility(View.GONE);
		gameFreshLayout.setVisibility(View.GONE);
		shufflingLayout.setVisibility(View.GONE);
		giftSelectLayout.setVisibility(View.GONE);
		tvHotGame.setVisibility(View.GONE);
	}

	/**
	 * Removes the overlay label, unregisters all three event handlers, drops every pending
	 * rotation message and runnable, and releases the Activity reference. Nothing that uses
	 * activityRef may be called afterwards.
	 */
	public void onDestroy() {
		giftDetailDialog.removeView(giftLabelView);
		EventNotifyCenter.remove(downloadCallback);
		EventNotifyCenter.remove(orderCallback);
		EventNotifyCenter.remove(appBookCallback);
		giftDialogHelper.onDestroy();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		activityRef.clear();
		activityRef = null;
	}

	public void onResume() {
		// Redraws the fresh list so that state which may have changed while paused is shown again,
		// then forwards the resume to the gift overlay helper.
		if (freshAdapter != null) {
			freshAdapter.notifyDataSetChanged();
		}
		giftDialogHelper.onResume();

	}

	public void registerCallbacks() {
		// Each handler is registered with its event class here and removed in onDestroy, so the
		// two calls are meant to be paired.
		EventNotifyCenter.add(NetworkEvents.class, downloadCallback);
		EventNotifyCenter.add(OrderController.class, orderCallback);
		EventNotifyCenter.add(TopicEvents.class, appBookCallback);
	}

	/**
	 * 设置新游列表
	 *
	 * @param data data
	 */
	private void showFreshList(List<TenCentZoneDigestItem> data) {
		// When the list is null the fresh section stays hidden and the adapter keeps its old data.
		if (data != null) {
			gameFreshLayout.setVisibility(View.VISIBLE);
			freshAdapter.updateData(data);
		}
	}

	/**
	 * 设置礼包精选
	 *
	 * @param data data
	 */
	private void showGiftList(List<ZoneChosenListItem> data) {
		if (data != null) {
			giftSelectLayout.setVisibility(View.VISIBLE);
			giftAdapter.updateZones(data, true);

			// An exposure record for the gift section is added each time gift data is shown. It
			// uses the same leading values as the click record in setMoreGiftClickListener, except
			// for the fourth.
			TencentZoneStatisticsInfo moveGiftTextInfo =
					new TencentZoneStatisticsInfo(
							2,
							201,
							303,
							17,
							"",
							System.currentTimeMillis(),
							0,
							0);
			zoneExposureInfos.add(moveGiftTextInfo);

		}
	}

	/**
	 * 设置轮播图
	 *
	 * @param data data
	 */
	private void showBannerList(List<ZoneSpecialItem> data) {
		// Fills the banner and picks a far-off starting page so it can rotate in both directions.
		// On first load bannerPosition is 0, so position becomes 10000*size-1 and the pager goes
		// to 10000*size. With 3 items that is page 30000, which maps to item 0. Later loads move
		// to bannerPosition+1. When the page changes, onPageSelected starts the rotation. An empty
		// list shows the section but selects no page.
		if (data != null) {
			shufflingLayout.setVisibility(View.VISIBLE);
			specialItems.clear();
			specialItems.addAll(data);
			bannerAdapter.setItems(specialItems);
			if (!StringUtils.isEmpty(specialItems)) {
				int position = bannerPosition;
				if (bannerPosition == 0) {
					position = 10000 * StringUtils.size(specialItems) - 1;
				}
				bannerPager.setCurrentItem(position + 1);
			}
		}
	}

	/**
	 * 设置头部广告位数据
	 *
	 * @param data data
	 */
    private void showHeadInfo(ZoneHomeHeadItem data) {
	    // A null head item leaves the section hidden. Otherwise the icon and the cover are loaded
	    // with 8 dp corners, the name and slogan are set, a click handler is attached, and one
	    // zone exposure and one game exposure are recorded.
	    if (data != null) {
	        bannerLayout.setVisibility(View.VISIBLE);
            gameRecommendView.setRadius(DensityUtils.dipToPx(activityRef.get(), 8))
                            .setUri(UriUtils.parseUrl(data.appIconUrl))
                            .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                                            R.drawable.place_holder_normal :
                                            R.drawable.place_holder_night_normal)
                            .loadImage();
            coverView.setPlaceHolderResId(R.drawable.bg_def_tencent_big_card)
                            .setErrorResId(R.drawable.bg_def_tencent_big_card)
                            .setRadius(DensityUtils.dipToPx(activityRef.get(), 8))
                            .setUri(UriUtils.parseUrl(data.pictureUrl))
                            .loadImage();

	        gameNameText.setText(data.appName);
	        gameTypeText.setText(data.appSlogan);

	        coverView.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
			        // Two records are built from the head item's tencentId. The first goes into
			        // the detail page's launch parameters and the second is reported as the click.
			        // Both use the item captured in data when the listener was set.
			        TencentZoneStatisticsInfo bannerExposureInfo = new TencentZoneStatisticsInfo(3, 102, 303, 1, StringUtils.valueOf(data.tencentId),System.currentTimeMillis(),0,0);
			        ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
							        .setGameId(data.appId).setAstrictTeenagers(data.isTeenagers)
			                .setDownloadStatisticPage("page_tencent_zone")
			                .setDownloadStatisticPagepath("首页-腾讯专区-大卡片")
			                .setZoneStatisticsInfo(bannerExposureInfo);
			        ActivityLauncher.openResourceDetailFromPush(v.getContext(), builder.build(), false);

			        TencentZoneStatisticsInfo bannerClickInfo =
							        new TencentZoneStatisticsInfo(
									        2,
									        102,
									        303,
									        2,
									        StringUtils.valueOf(data.tencentId),
									        System.currentTimeMillis(),
									        0,
									        0);
			        ZoneStatisticsReporter.getInstance().reportInfo(bannerClickInfo);
		        }
	        });

	        TencentZoneStatisticsInfo zoneExposureInfo =
					        new TencentZoneStatisticsInfo(
							        2,
							        102,
							        303,
							        1,
							        StringUtils.valueOf(data.tencentId),
							        System.currentTimeMillis(),
							        0,
							        0);
	        // Added on every showHeadInfo call. setData clears the lists first, so each refresh
	        // holds one head record.
	        zoneExposureInfos.add(zoneExposureInfo);

			ExposureInfo exposureInfo = new ExposureInfo(data.appId, data.appName);
			gameExposureInfos.add(exposureInfo);


        }
    }

}
