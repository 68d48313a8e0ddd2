/*
 * Backs a RecyclerView of recommended games. updateData replaces or appends the list, and
 * onCreateViewHolder and onBindViewHolder delegate to the public inflateViewHolder and bindItem
 * methods. Each row shows a title, a rounded logo and an optional tag badge whose size depends on
 * which icon the tags map to. Tapping a row opens the game's resource detail page with fixed
 * statistics labels.
 */
package com.welvavan.ui.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.profile.giftconversion.GameRecommendInfo.GameRecommendAppList;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.resource.GameResourceUtils;
import com.welvavan.widget.HtImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 游戏标签栏列表项
 */

public class GameLabelAdapter extends RecyclerView.Adapter<GameLabelAdapter.LabelViewHolder> {

	private Context mContext;

	/**
	 * Owned by the adapter; updateData copies elements into it.
	 */
	private List<GameRecommendAppList> apps = new ArrayList<>();

	public GameLabelAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * With isClear true the list is replaced, otherwise appended; a redraw happens even when the
	 * list is null or empty.
	 */
	public void updateData(List<GameRecommendAppList> list, boolean isClear) {
		if (isClear) {
			apps.clear();
		}

		if (StringUtils.isListNotEmpty(list)) {
			apps.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public LabelViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with a null parent, so the root layout_ attributes of the item layout are not
		// applied.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_label_item, null);
		return new LabelViewHolder(view);
	}

	@Override
	public void onBindViewHolder(LabelViewHolder holder, int position) {
		bindItem(holder, position);
	}

	public void bindItem(LabelViewHolder holder, int position) {
		// Final so the click listener below captures the game for this position.
		final GameRecommendAppList app = apps.get(position);
		holder.titleView.setText(app.appTitle);
		// The title colour is chosen on each bind from the current day or night mode.
		if (ThemeUtils.isDayMode()) {
			holder.titleView.setTextColor(mContext.getResources().getColor(R.color.home_game_label_title));
		} else {
			holder.titleView.setTextColor(mContext.getResources().getColor(R.color.home_game_label_title_night));
		}
		// The logo is requested in the 80 format with an 8dp corner radius and a placeholder
		// matching the theme mode.
		holder.logoView.setUriWithFormat(UriUtils.parseUrl(app.appLogo), Config.NetFormat.FORMAT_80).setRadius(DensityUtils.dipToPx(mContext, 8)).setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal).loadImage();

		// Null means none of the game's tags has an icon, so the badge is hidden.
		Integer iconTag = GameResourceUtils.getTagIcon(app.appTags);
		if (iconTag != null) {
			ViewGroup.LayoutParams lp = holder.badgeView.getLayoutParams();
            // The large crack badge is a 33dp square; any other icon is sized 28 by 15 dp.
            if (iconTag == R.drawable.idc_crack_badge_larger) {
                lp.height = lp.width = DensityUtils.dipToPx(mContext, 33);
            } else {
                lp.width = DensityUtils.dipToPx(mContext, 28);
                lp.height = DensityUtils.dipToPx(mContext, 15);
            }
			holder.badgeView.setLayoutParams(lp);
			holder.badgeView.setVisibility(View.VISIBLE);
			holder.badgeView.setBackgroundResource(iconTag);
		} else {
			// Hidden explicitly so a recycled row does not keep the previous game's badge.
			holder.badgeView.setVisibility(View.GONE);
		}
		holder.labelContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Page and path labels are fixed strings, the same for every row.
				ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
						.setGameId(app.appId)
						.setAstrictTeenagers(app.isTeenagers)
						.setTongjiPage("gift_game")
						.setDownloadStatisticPage("page_label")
						.setDownloadStatisticPagepath("礼包页游戏卷推荐游戏列表");
				ActivityLauncher.openResourceDetail(mContext, builder.build());
			}
		});
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	/**
	 * Looks up the row's views once when the holder is created, so binding does no findViewById
	 * calls.
	 */
	public static class LabelViewHolder extends RecyclerView.ViewHolder {
		View labelContainer;
		PaintView logoView;
		TextView titleView;
		HtImageView badgeView;
		public LabelViewHolder(View itemView) {
			super(itemView);

			labelContainer = itemView.findViewById(R.id.cl_label_container);
			logoView = (PaintView) itemView.findViewById(R.id.pv_app_logo);
			titleView = (TextView) itemView.findViewById(R.id.tv_app_title);
			badgeView = (HtImageView)itemView.findViewById(R.id.iv_crack_badge);
		}
	}
}
