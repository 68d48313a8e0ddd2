/*
 * Feeds a ListView with three ring sections, each made of a header image bar, that section's rings
 * and a load-more row, all kept in displayItems as a mixed list of RingTabInfo and RingInfo
 * objects. setRingLists stores the lists and rebuilds that row list. getItemViewType tells bar,
 * load-more and ring rows apart, and getView inflates or reuses the matching layout and binds it.
 * Ring rows wire play, favorite, share, download and ringtone buttons, and the click handlers
 * clear the playing and everClick flags of every other ring in allRings, so at most one ring is
 * expanded or playing. Ringtone actions go through performRingAction, which applies a finished
 * download or starts one through ResourcePool, and the download callbacks redraw rows, with
 * progress updates throttled.
 */
package com.welvavan.ui.itemadapter.game;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import android.app.Activity;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.audio.RingMediaPlayer;
import com.welvavan.audio.RingtoneSettings;
import com.welvavan.data.UserManager;
import com.welvavan.db.RingRecordCache;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.framework.base.utils.StringHelper;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.area.ring.RingService;
import com.welvavan.module.area.ring.RingTabInfo;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.RingResource;
import com.welvavan.resource.ring.RingListener;
import com.welvavan.statistics.RingStatistics;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.ShareHelper;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also implements GameItemListener, whose applySkin hook receives a ListViewSkinSetter for the
 * views of all three row layouts.
 */
public class ResourceRingAdapter extends BaseAdapter implements GameItemListener
{
	private Activity activity;
	private LayoutInflater mInflater;
	/**
	 * Source label for every statistics call except the play tracking, which passes RING_HOME
	 * directly.
	 */
	private String statSource;
	/**
	 * Passed to ResourcePool.downloadRing with each download started from this adapter.
	 */
	private String resourceTag;

	/**
	 * One counter for the whole adapter, not one per ring: a play adds one to the ring's playCount
	 * only while this is zero, and bindRingItem resets it to zero whenever it binds a ring whose
	 * id differs from currentRingId.
	 */
	private int playCountedTimes = 0;

	private ArrayList<RingInfo> recommendRings = new ArrayList<>();
	private ArrayList<RingInfo> hotRings = new ArrayList<>();
	private ArrayList<RingInfo> newRings = new ArrayList<>();
	/**
	 * The three stored lists joined in order, used by the click handlers to reset every other
	 * ring; a ring present in two lists appears twice.
	 */
	private List<RingInfo> allRings = new ArrayList<>();
	/**
	 * Rows in display order; getItemViewType and getView cast each entry by its runtime type.
	 */
	private List<Object> displayItems = new ArrayList<>();

	/**
	 * Set only through setCurrentRingId and 0 until then; compared with ring ids in bindRingItem.
	 */
	private int currentRingId;
	/**
	 * Zero means no progress refresh has happened yet, which lets onDownloadProgress refresh on
	 * the first call.
	 */
	private long lastNotifyTime = 0;

	public ResourceRingAdapter(Activity activity, @NonNull String resourceTag)
	{
		this.activity = activity;
		this.mInflater = LayoutInflater.from(activity);
		this.statSource = RingStatistics.RingTagLabels.RING_HOME;
		this.resourceTag = resourceTag;
	}

	/**
	 * Stores the three ring lists (when fresh) and rebuilds the displayed sections.
	 * The sections are only shown when none of the lists is empty.
	 */
	public void setRingLists(ArrayList<RingInfo> recommend, ArrayList<RingInfo> hot, ArrayList<RingInfo> newest, boolean fresh)
	{
		// With fresh false the stored lists and allRings keep their old contents while the rows
		// are still rebuilt from the arguments, so getView numbers rows and the click handlers
		// reset rings using the stored lists.
		if (fresh) {
			allRings.clear();
			recommendRings.clear();
			hotRings.clear();
			newRings.clear();
			recommendRings.addAll(recommend);
			hotRings.addAll(hot);
			newRings.addAll(newest);
			allRings.addAll(recommend);
			allRings.addAll(hot);
			allRings.addAll(newest);
		}

		displayItems.clear();
		// If any list is empty, the display is left cleared and the method returns after
		// notifyDataSetChanged.
		if (StringHelper.isEmpty(recommend) || StringHelper.isEmpty(hot) || StringHelper.isEmpty(newest)) {
			notifyDataSetChanged();
			return;
		}

		// Section 1: Recommend
		displayItems.add(new RingTabInfo(0, "", R.drawable.icon_ring_good_everyday));
		displayItems.addAll(recommend);
		// Load-more rows have a nonzero position; their typeId (0, 1 and 2 across the three
		// sections) is the category id bindLoadMore hands to openRingCategoryList.
		displayItems.add(new RingTabInfo(1, "查看更多好铃声", 0));

		// Section 2: Hot
		displayItems.add(new RingTabInfo(0, "", R.drawable.icon_ring_hot));
		displayItems.addAll(hot);
		displayItems.add(new RingTabInfo(1, "查看更多热门铃声", 1));

		// Section 3: Newest
		displayItems.add(new RingTabInfo(0, "", R.drawable.icon_ring_new));
		displayItems.addAll(newest);
		displayItems.add(new RingTabInfo(1, "查看更多最新铃声", 2));

		notifyDataSetChanged();
	}

	/**
	 * Stops the player and clears the playing flag of every displayed ring.
	 */
	public void stopPlaying()
	{
		// The player is always stopped, but only rings in displayItems lose the playing flag; when
		// setRingLists left the rows empty, no flag is cleared.
		RingMediaPlayer.getInstance().stop();
		for (Object item : displayItems) {
			if (item instanceof RingInfo) {
				((RingInfo) item).playing = false;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return displayItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return displayItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must equal the number of distinct values getItemViewType returns (0 bar, 1 load-more, 2
		// ring) so ListView recycles each row only into a view of its own type.
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		Object itemObj = getItem(position);
		if (itemObj instanceof RingTabInfo) {
			RingTabInfo item = (RingTabInfo) itemObj;
			// Any RingTabInfo position other than 0 is treated as a load-more row.
			return item.position == 0 ? 0 : 1;
		}
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Object itemObj = getItem(position);
		int itemType = getItemViewType(position);

		if (itemType == 0) {
			final ColourBarViewHolder cvh;
			// ListView only hands back a convertView of the same view type, so the holder cast on
			// the tag matches the layout.
			if (convertView == null) {
				cvh = new ColourBarViewHolder();
				convertView = mInflater.inflate(R.layout.item_ring_colour_bar, null);
				cvh.colourbar_imageView = (ImageView) convertView.findViewById(R.id.iv_colour_bar);
				convertView.setTag(cvh);
			} else {
				cvh = (ColourBarViewHolder) convertView.getTag();
			}
			bindColourBar(cvh, (RingTabInfo) itemObj);
		} else if (itemType == 1) {
			// Load-more rows keep no holder; bindLoadMore looks its TextView up on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_ring_load_more, null);
			}
			bindLoadMore(convertView, (RingTabInfo) itemObj);
		} else {
			final RingInfo info = (RingInfo) itemObj;
			final RingViewHolder vh;
			if (convertView == null) {
				vh = new RingViewHolder();
				convertView = mInflater.inflate(R.layout.item_ring_display, null);

				vh.layout_index = (TextView) convertView.findViewById(R.id.tv_index);
				vh.playButton = (ImageView) convertView.findViewById(R.id.iv_play);
				vh.favorite = (ImageView) convertView.findViewById(R.id.iv_ring_favor);

				vh.title = (TextView) convertView.findViewById(R.id.tv_ring_title);
				vh.intro = (TextView) convertView.findViewById(R.id.tv_ring_intro);
				vh.duration = (TextView) convertView.findViewById(R.id.tv_ring_duration);
				vh.download = (TextView) convertView.findViewById(R.id.tv_play_times);

				vh.viewSwitcher = (ViewSwitcher) convertView.findViewById(R.id.view_switcher);
				vh.call = (RelativeLayout) convertView.findViewById(R.id.rly_ring_call);
				vh.sms = (RelativeLayout) convertView.findViewById(R.id.rly_ring_sms);
				vh.clock = (RelativeLayout) convertView.findViewById(R.id.rly_ring_clock);
				vh.share = (RelativeLayout) convertView.findViewById(R.id.rly_ring_share);
				vh.linearLayout_download = (RelativeLayout) convertView.findViewById(R.id.rly_ring_download);
				vh.linearLayout_personal = (RelativeLayout) convertView.findViewById(R.id.rly_ring_personal);
				vh.linearLayout_favorite = (RelativeLayout) convertView.findViewById(R.id.rly_ring_favor);
				vh.menu = (ImageView) convertView.findViewById(R.id.iv_more);

				convertView.setTag(vh);
			} else {
				vh = (RingViewHolder) convertView.getTag();
			}

			// Row numbers are 1-based within each section and assume the layout built in
			// setRingLists. Each section adds a bar before its rings and a load-more row after
			// them. Recommended rings sit at positions 1..n, so the position is the number. Hot
			// rings start at n + 3, so subtracting n + 2 gives 1. Newest rings start at n + m + 5
			// (m = hot count), so subtracting n + m + 4 gives 1. The limits n and n + m + 2 are
			// taken from the stored list sizes. A ring found in several
			// lists takes the first matching branch.
			if (recommendRings.contains(info) && position <= recommendRings.size()) {
				vh.layout_index.setText(String.valueOf(position));
			} else if (hotRings.contains(info) && position <= recommendRings.size() + hotRings.size() + 2) {
				vh.layout_index.setText(String.valueOf(position - recommendRings.size() - 2));
			} else if (newRings.contains(info)) {
				vh.layout_index.setText(String.valueOf(position - recommendRings.size() - hotRings.size() - 4));
			}

			// All listeners are set again on each bind because a recycled row must act on the ring
			// now at this position, not on the one it showed before.
			bindRingItem(convertView, vh, info);
		}

		return convertView;
	}

	private void bindLoadMore(View convertView, final RingTabInfo item)
	{
		TextView textView_loadMore = (TextView) convertView.findViewById(R.id.tv_ring_load_more);
		textView_loadMore.setText(item.title);
		textView_loadMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int typeID = item.typeId;
				ActivityLauncher.openRingCategoryList(activity, typeID);
			}
		});
	}

	private void bindColourBar(ColourBarViewHolder cvh, RingTabInfo item)
	{
		cvh.colourbar_imageView.setImageResource(item.typeId);
	}

	private void bindRingItem(View convertView, final RingViewHolder vh, final RingInfo info)
	{
		// Text fields first; each listener below captures this ring and holder, replacing the ones
		// set for an earlier ring.
		vh.title.setText(info.name);
		vh.intro.setText(info.intro);
		vh.duration.setText(DateUtils.formatDuration(info.seconds));
		vh.download.setText(DateUtils.formatPlayCount(info.playCount));

		convertView.findViewById(R.id.ly_ring).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggle settings panel
				info.everClick = !info.everClick;
				// Only one ring may be expanded or marked playing. Every other ring in allRings is
				// collapsed and unmarked, and the player is stopped if one of them was playing.
				for (RingInfo r : allRings) {
					if (!r.equals(info)) {
						if (r.playing) {
							RingMediaPlayer.getInstance().stop();
						}
						r.playing = false;
						r.everClick = false;
					}
				}
				notifyDataSetChanged();
			}
		});

		// The ringtone buttons pass a flag and a label to performRingAction: the label chooses the
		// setting and statistics call, and the flag is stored on the ring only when a download has
		// to start.
		vh.call.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				performRingAction(info, 1, "来电铃声");
			}
		});

		vh.sms.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				performRingAction(info, 16, "短信铃声");
			}
		});

		vh.clock.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				performRingAction(info, 256, "闹钟铃声");
			}
		});

		vh.linearLayout_favorite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without login the login gate opens and neither the icon nor isfavorite changes.
				if (!UserManager.getInstance().isLoggedIn()) {
					ActivityLauncher.openLoginGate(activity);
				} else {
					// The icon switches at once and the like request goes out; then isfavorite
					// flips, and any value other than 1 counts as not favorite and becomes 1.
					if (info.isfavorite == 1) {
						vh.favorite.setImageResource(R.drawable.ic_ring_setting_favor);
						RingService.getInstance().likeRing(false, info.id);
					} else {
						vh.favorite.setImageResource(R.drawable.icon_ring_favor_new);
						RingService.getInstance().likeRing(true, info.id);
					}
					info.isfavorite = info.isfavorite == 1 ? 0 : 1;
				}
			}
		});

		// The icon follows isfavorite only for logged-in users.
		if (UserManager.getInstance().isLoggedIn()) {
			if (info.isfavorite == 1) {
				vh.favorite.setImageResource(R.drawable.icon_ring_favor_new);
			} else {
				vh.favorite.setImageResource(R.drawable.ic_ring_setting_favor);
			}
		}

		vh.share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShareHelper.getInstance().shareRing(activity, info);
			}
		});

		vh.linearLayout_download.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A ring counts as downloaded by the same test performRingAction uses before
				// applying a file; otherwise flag 0 replaces any flag left on the ring by an
				// earlier ringtone action.
				if (isRingDownloaded(info)) {
					ActivityLauncher.showMessage(activity, "已下载过该铃声！");
				} else {
					info.flag = 0;
					downloadRing(info);
				}
			}
		});

		vh.linearLayout_personal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				performRingAction(info, 4096, "联系人铃声");
			}
		});

		bindDownloadState(convertView, vh, info);

		// Pauses when the ring is playing, else plays downUrl and tracks it; playing flips after
		// either branch. Other rings lose their flags here without an explicit stop.
		vh.playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (info.playing) {
					RingMediaPlayer.getInstance().pause();
				} else {
					RingMediaPlayer.getInstance().play(info.downUrl);
					RingStatistics.getInstance().trackRingDownload(info, RingStatistics.RingTagLabels.RING_HOME);
					// Example: with the counter at 0 a play raises playCount from 10 to 11 and the
					// counter to 1; later plays add nothing until a bind of a ring whose id is not
					// currentRingId resets the counter.
					if (playCountedTimes == 0) {
						info.playCount += 1;
						playCountedTimes += 1;
					}
				}
				info.playing = !info.playing;
				for (RingInfo r : allRings) {
					if (!r.equals(info)) {
						r.playing = false;
						r.everClick = false;
					}
				}
				notifyDataSetChanged();
			}
		});

		// Runs on every bind, so scrolling other rings into view can reset the counter between
		// plays.
		if (currentRingId != info.id) {
			playCountedTimes = 0;
		}

		// Settings panel
		if (info.everClick) {
			convertView.findViewById(R.id.ll_ring_setting).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.ll_ring_setting).setVisibility(View.GONE);
		}

		if (info.playing) {
			// The pause icon comes from the current theme attribute, so it follows the active
			// skin.
			vh.playButton.setImageDrawable(com.skin.theme.ThemeUtils.getDrawable(activity, R.attr.drawableRingPause));
		} else {
			vh.playButton.setImageResource(R.drawable.ic_ring_play);
		}
	}

	/**
	 * Applies the downloaded ring for the given use, or starts the download with the given flag.
	 */
	private void performRingAction(final RingInfo info, int flag, String performType)
	{
		// A ringtone is applied only when a cache record exists for downUrl and the state is past
		// INIT and both FILE_DELETE states with a file set; if any of these fails, the flag is
		// stored on the ring and a download starts.
		final ResourceState state = ResourcePool.getInstance().getRingState(info);
		RingDbInfo ringDbInfo = RingRecordCache.getInstance().findByDownUrl(info.downUrl);
		if (ringDbInfo != null) {
			if (state.getState() != ResourceState.State.INIT
				&& state.getState() != ResourceState.State.FILE_DELETE
				&& state.getState() != ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE
				&& state.getFile() != null) {
				File fileRing = state.getFile();
				// Only SUCCESS with a file present on disk is applied; any other state that has a
				// file shows a message instead of starting a second download.
				if (state.getState() == ResourceState.State.SUCCESS && fileRing != null && fileRing.exists()) {
					final String resPath = fileRing.getAbsolutePath();
					// The label compared here is the one passed by the click handler; the contacts
					// case opens a screen with the path and ring instead of setting it directly.
					if (performType.equals("来电铃声")) {
						RingtoneSettings.getInstance().setCallRingtone(activity, resPath);
					} else if (performType.equals("短信铃声")) {
						RingtoneSettings.getInstance().setSmsRingtone(activity, resPath);
					} else if (performType.equals("闹钟铃声")) {
						RingtoneSettings.getInstance().setAlarmRingtone(activity, resPath);
					} else if (performType.equals("联系人铃声")) {
						ActivityLauncher.openRingContacts(activity, resPath, info);
					}
				} else {
					ActivityLauncher.showMessage(activity, "铃声下载中！");
				}
			} else {
				info.flag = flag;
				downloadRing(info);
			}
		} else {
			info.flag = flag;
			downloadRing(info);
		}

		// Statistics
		if (performType.equals("来电铃声")) {
			RingStatistics.getInstance().trackRingCallSet(info, statSource);
		} else if (performType.equals("短信铃声")) {
			RingStatistics.getInstance().trackRingSmsSet(info, statSource);
		} else if (performType.equals("闹钟铃声")) {
			RingStatistics.getInstance().trackRingBellSet(info, statSource);
		} else if (performType.equals("联系人铃声")) {
			RingStatistics.getInstance().trackRingRecommendSet(info, statSource);
		}
	}

	private void downloadRing(RingInfo info)
	{
		// The click is tracked even when isAlwaysSupported returns false and no download starts.
		RingStatistics.getInstance().trackRingHomeClick(info, statSource);
		if (SettingsFlags.isAlwaysSupported()) {
			RingResource resource = new RingResource.Builder()
				.setRingInfo(info).build();
			// The listener given here only handles network errors, with a toast; the onDownload
			// methods below redraw rows when called.
			ResourcePool.getInstance().downloadRing(resourceTag, resource, new RingListener()
			{
				@Override
				public void notifyNetworkError(RingInfo info)
				{
					ActivityLauncher.showToast(activity, "当前没有网络，请稍后重试!");
				}
			});
		}
	}

	/**
	 * True only when a cache record exists for downUrl, the state is SUCCESS and the file exists
	 * on disk.
	 */
	private boolean isRingDownloaded(RingInfo info)
	{
		RingDbInfo ringDbInfo = RingRecordCache.getInstance().findByDownUrl(info.downUrl);
		if (ringDbInfo != null) {
			ResourceState state = ResourcePool.getInstance().getRingState(info);
			File fileRing = state.getFile();
			if (state.getState() == ResourceState.State.SUCCESS && fileRing != null && fileRing.exists()) {
				return true;
			}
		}
		return false;
	}

	public void bindDownloadState(View convertView, RingViewHolder vh, RingInfo info)
	{
		TextView tProgressSize = (TextView) convertView.findViewById(R.id.DownlistItemProgSize);
		TextView tProgressNum = (TextView) convertView.findViewById(R.id.DownlistItemPercent);
		StateProgressBar progressBar = (StateProgressBar) convertView.findViewById(R.id.DownlistItemProgress);

		// DOWNLOAD_ERROR shows child 0; WAITING, PREPARE and DOWNLOAD_START show the progress
		// child at 0%; READING shows live progress; every other state shows child 0.
		ResourceState state = ResourcePool.getInstance().getRingState(info);
		if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
			vh.viewSwitcher.setDisplayedChild(0);
		} else if (state.getState() != ResourceState.State.WAITING
			&& state.getState() != ResourceState.State.PREPARE
			&& state.getState() != ResourceState.State.DOWNLOAD_START) {
			if (state.getState() == ResourceState.State.READING) {
				vh.viewSwitcher.setDisplayedChild(1);
				String progressInfoString = FormatUtils.formatProgress(
					(int) state.getDownloadProgress(),
					(int) state.getDownloadTotal());
				// Example: 250 of 1000 bytes gives 0.25 and the text 25%, with the bar max 1000
				// and progress 250.
				float value = (float) state.getDownloadProgress() / state.getDownloadTotal();
				String barInfo = ((int) (100 * value)) + "%";

				tProgressSize.setText(progressInfoString);
				tProgressNum.setText(barInfo);
				progressBar.setMax((int) state.getDownloadTotal());
				progressBar.setProgress((int) state.getDownloadProgress());
				progressBar.setStopped(false);
			} else {
				vh.viewSwitcher.setDisplayedChild(0);
			}
		} else {
			vh.viewSwitcher.setDisplayedChild(1);
			// A zero total gets a bar max of 100 and empty size text, so the bar has a range
			// before the size is known.
			if (state.getDownloadTotal() == 0) {
				tProgressSize.setText("");
				tProgressNum.setText("0%");
				progressBar.setMax(100);
				progressBar.setProgress(0);
				progressBar.setStopped(false);
			} else {
				String progressInfoString = FormatUtils.formatProgress(
					(int) state.getDownloadProgress(),
					(int) state.getDownloadTotal());
				tProgressSize.setText(progressInfoString);
				// In these early states the percent text and bar stay at 0 even when the total is
				// already known.
				tProgressNum.setText("0%");
				progressBar.setMax((int) state.getDownloadTotal());
				progressBar.setProgress(0);
				progressBar.setStopped(false);
			}
		}
	}

	public void setCurrentRingId(int id)
	{
		// Only compared in bindRingItem, where a different id resets playCountedTimes.
		currentRingId = id;
	}

	// Refreshes at most every 5 seconds while progress updates arrive
	public void onDownloadProgress(String downloadId, DownloadProgressInfo info)
	{
		// The first call refreshes at once and starts the timer. Example: with that call at time
		// t, a call at t+3000 ms is skipped and one at t+6000 ms refreshes, since 6000 exceeds
		// 5000; a gap of exactly 5000 ms does not. elapsedRealtime is used, so wall-clock changes
		// don't affect the interval.
		if (lastNotifyTime == 0) {
			notifyDataSetChanged();
			lastNotifyTime = SystemClock.elapsedRealtime();
		} else {
			long curr = SystemClock.elapsedRealtime();
			if (curr - lastNotifyTime > 5000) {
				lastNotifyTime = curr;
				notifyDataSetChanged();
			}
		}
	}

	public void onDownloadStateChanged(String downloadId)
	{
		// State and task changes redraw at once, without the progress throttle.
		notifyDataSetChanged();
	}

	public void onDownloadTaskChanged(String downloadId)
	{
		notifyDataSetChanged();
	}

	public void onReload()
	{
		notifyDataSetChanged();
	}

	public void notifyChanged()
	{
		notifyDataSetChanged();
	}

	@Override
	public void applySkin(ListViewSkinSetter skinSetter)
	{
		// Lists ids from the bar, ring and load-more layouts together, because the setter gets no
		// row type.
		skinSetter
			.brightness(R.id.iv_colour_bar, R.attr.valBrightness)
			.textColor(R.id.tv_index, R.attr.textColorSecondaryNew)
			.textColor(R.id.tv_ring_title, R.attr.textColorSecondaryNew)
			.brightness(R.id.iv_ring_call, R.attr.valBrightness)
			.brightness(R.id.iv_ring_sms, R.attr.valBrightness)
			.brightness(R.id.iv_ring_clock, R.attr.valBrightness)
			.brightness(R.id.iv_ring_share, R.attr.valBrightness)
			.brightness(R.id.iv_ring_download, R.attr.valBrightness)
			.brightness(R.id.iv_ring_personal, R.attr.valBrightness)
			.brightness(R.id.iv_ring_favor, R.attr.valBrightness)
			.background(R.id.rly_ring_call, R.attr.backgroundRing)
			.background(R.id.rly_ring_sms, R.attr.backgroundRing)
			.background(R.id.rly_ring_clock, R.attr.backgroundRing)
			.background(R.id.rly_ring_share, R.attr.backgroundRing)
			.background(R.id.rly_ring_download, R.attr.backgroundRing)
			.background(R.id.rly_ring_personal, R.attr.backgroundRing)
			.background(R.id.rly_ring_favor, R.attr.backgroundRing)
			.background(R.id.block_split_top, R.attr.splitColor)
			.background(R.id.block_split_bottom, R.attr.splitColor)
			.background(R.id.view_divider, R.attr.splitColorDimNew)
			.background(R.id.split_item, R.attr.splitColor)
			.textColor(R.id.DownlistItemPercent, R.attr.textColorSecondaryNew)
			.textColor(R.id.DownlistItemProgSize, R.attr.textColorTertiaryNew)
			.textColor(R.id.tv_ring_load_more, R.attr.textColorFifthNew)
			.background(R.id.view_split1, R.attr.normalBackgroundTertiary);
	}

	/**
	 * Views of the ring layout, looked up once when the row is inflated and reused while it is
	 * recycled.
	 */
	private static class RingViewHolder
	{
		public ImageView menu;
		public TextView layout_index;
		public ImageView playButton;
		public ImageView favorite;

		public TextView title;
		public TextView intro;
		public TextView duration;
		public TextView download;

		public ViewSwitcher viewSwitcher;
		public RelativeLayout call;
		public RelativeLayout sms;
		public RelativeLayout clock;
		public RelativeLayout share;
		public RelativeLayout linearLayout_download;
		public RelativeLayout linearLayout_personal;
		public RelativeLayout linearLayout_favorite;
	}

	/**
	 * Holds the single image of the bar layout, set from the header's typeId.
	 */
	private static class ColourBarViewHolder
	{
		public ImageView colourbar_imageView;
	}
}
