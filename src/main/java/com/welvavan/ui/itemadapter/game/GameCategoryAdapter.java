/*
 * Feeds a sticky-header list of games, where each row is a download item and the header above it
 * is an optional time-period bar. Rows are held in one list that updateGames appends to or
 * replaces. orderType decides the grouping: values 1 and 2 group rows by their timeInterval text
 * and show that text in a visible header, and any other value puts every row in one group whose
 * header is hidden. setOrderType does not refresh the list, so it must be followed by a data
 * update or notifyDataSetChanged.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.GameInfo;
import com.welvavan.res.R;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class GameCategoryAdapter extends AbstractGameDownloadItemAdapter implements GameItemListener, StickyListHeadersAdapter {
	private static final String TAG = "GameRecommendAdapter";
	private List<GameInfo> games = new ArrayList<>();
	private int orderType = 0;
	private boolean exposureEnabled = true;// 是否需要记录曝光

	/**
	 * Caches the header's views on the recycled header view so they are looked up only once, when
	 * the header is inflated.
	 */
	private static class TimeViewHolder {
		View headerView;
		TextView timeView;
	}

	public GameCategoryAdapter(Activity act) {
		super(act);
	}

	public GameCategoryAdapter(Activity act, String source) {
		super(act, source);
	}

	/**
	 * A null list is ignored and no refresh happens. With isFinished true the shown games are
	 * replaced, and with false the new page is appended after the existing rows.
	 */
	public void updateGames(List<GameInfo> gameInfos, boolean isFinished) {
		if (gameInfos != null) {
			if (isFinished) {
				games.clear();
			}

			games.addAll(gameInfos);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final TimeViewHolder holder;
		if (convertView == null) {
			holder = new TimeViewHolder();
			convertView = mInflater.inflate(R.layout.item_game_time_shaft, null);
			holder.headerView = convertView.findViewById(R.id.header_view_show);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_publish_time);
			convertView.setTag(holder);
		} else {
			holder = (TimeViewHolder) convertView.getTag();
		}

		// The header for a position shows the interval of that position's game. The list library
		// shows one header per run of equal header ids.
		GameInfo info = (GameInfo) getItem(position);

		// 设置时光轴分组
		int type = getItemViewType(position);
		// Type 1 only occurs for order types 1 and 2, so the bar and its time text are shown only
		// when rows are grouped by time.
		if (type == 1) {
			holder.headerView.setVisibility(View.VISIBLE);
			holder.timeView.setText(info.timeInterval);
		} else {
			holder.headerView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Equal interval strings give equal hash codes, so neighbouring games in the same period
		// share one sticky header. For example, two rows whose interval is "this week" get the
		// same id.
		if (orderType == 1 || orderType == 2) {
			GameInfo info = (GameInfo) getItem(position);
			return info.timeInterval.hashCode();
		} else {
			// A constant id makes the whole list a single group, and its header is hidden by
			// getHeaderView.
			return 1L;// 表明没有分组
		}
	}

	// The served sticky list has no item-view hook: nothing calls this.
	public void attachExposureInfo(@NonNull View convertView, int position) {
		GameInfo info = (GameInfo) getItem(position);

		if (exposureEnabled) {
			convertView.setTag(R.id.game_exposure_save_data, new ExposureInfo(info.appid, info.getAppTitle()));
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends only on orderType and never on position, so every row and header in the
		// list has the same type at a given time.
		if (orderType == 1 || orderType == 2) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both values returned by getItemViewType, 0 and 1, so recycled views are kept
		// apart by type.
		return 2;
	}

	@Override
	public int getCount() {
		return games == null ? 0 : games.size();
	}

	@Override
	public Object getItem(int position) {
		// Position must be in the range 0 to getCount() - 1.
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GameInfo info = (GameInfo) getItem(position);
		final GameItemHolder holder;
		if (convertView == null) {
			holder = new GameItemHolder();
			// Rank views and the smart-download tip are hidden once, when the view is created,
			// because this adapter never shows them.
			convertView = mInflater.inflate(R.layout.listitem_home_game_new, null);

			holder.rankLayout = (RelativeLayout) convertView.findViewById(R.id.appRankLayout);

			holder.rankText = (TextView) convertView.findViewById(R.id.apprank);
			holder.titleView = (TextView) convertView.findViewById(R.id.nick);
			holder.movieQualityTag = (TextView) convertView.findViewById(R.id.tv_movie_clear);
			holder.coverImage = (PaintView) convertView.findViewById(R.id.avatar);
			holder.actionButton = (Button) convertView.findViewById(R.id.btn_download);
			holder.progressBar = (StateProgressBar) convertView.findViewById(R.id.ProgressDown);
			holder.statusText = (TextView) convertView.findViewById(R.id.TextviewHint);
			holder.speedText = (TextView) convertView.findViewById(R.id.TextviewProgress);
			holder.percentText = (TextView) convertView.findViewById(R.id.tv_percent);
			holder.systemText = (TextView) convertView.findViewById(R.id.TextviewSize);
			holder.categoryText = (TextView) convertView.findViewById(R.id.TextviewCategory);
			holder.shortDescText = (TextView) convertView.findViewById(R.id.TextviewShortDesc);
			holder.rootView = convertView;
			holder.modTag = convertView.findViewById(R.id.iv_crack_badge);

			holder.rankLayout.setVisibility(View.GONE);
			holder.rankText.setVisibility(View.GONE);
			holder.smartDownloadView = (TextView) convertView.findViewById(R.id.tv_wifi_down_smart_tip);
			holder.smartDownloadView.setVisibility(View.GONE);

			holder.descriptionContainer = convertView.findViewById(R.id.cl_description_container);
			holder.noDescriptionView = convertView.findViewById(R.id.RlyDownProgress);

			holder.splitLine = convertView.findViewById(R.id.split_item);
			holder.originalNameText = (TextView) convertView.findViewById(R.id.tv_english_name);

			convertView.setTag(holder);
		} else {
			holder = (GameItemHolder) convertView.getTag();
		}

		// bindItem fills the shared download-row fields and uses showRank, which comes from the
		// base adapter.
		bindItem(holder, info, position, showRank);
		// This runs after bindItem so that the separator stays hidden even if the shared binding
		// made it visible.
		holder.splitLine.setVisibility(View.GONE);
		if (exposureEnabled) {
			// Exposure data goes under its own tag key, which leaves the holder stored by
			// setTag(holder) untouched.
			convertView.setTag(R.id.game_exposure_save_data, new ExposureInfo(info.appid, info.getAppTitle()));
		}

		return convertView;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void clear() {
		games.clear();
		notifyDataSetChanged();
	}

	@Override
	public void applySkin(ListViewSkinSetter setter) {
		// Only the time-shaft header is themed here: its time text colour and the header
		// background.
		setter.textColor(R.id.tv_publish_time, R.attr.textColorProfileDetailTitle)
				.background(R.id.header_view_show, R.attr.backgroundTopicDetail);
	}
}
