/*
 * Shows a sign-in ranking list, one row per SignInRanking with rank, nickname, avatar, gender and
 * age, identity badge, role badge and weekly total. getView inflates or reuses a row, caches its
 * child views in a ViewHolder stored as the view tag, and then runs the bind helpers. Each helper
 * writes its views in every branch, so a recycled row does not carry over another user's values.
 * setData replaces or extends the backing list and refreshes the list.
 */
package com.welvavan.ui.itemadapter.category;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.topic.SignInRanking;
import com.welvavan.utils.UserDisplayHelper;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.List;

public class SignInRankItemAdapter extends BaseAdapter implements GameItemListener {

	private List<SignInRanking> rankList;
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Badge images for ranks 1 to 3, indexed by rank minus one in bindSeq.
	 */
	public static final int[] RANK_BACKGROUNDS = {
			R.drawable.bg_game_rank_01,
			R.drawable.bg_game_rank_02,
			R.drawable.bg_game_rank_03,
	};

	public SignInRankItemAdapter(Context context, List<SignInRanking> rankingList) {
		rankList = rankingList;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem, which reads the list directly, is not reached
		// before any data arrives.
		return rankList == null ? 0 : rankList.size();
	}

	@Override
	public Object getItem(int position) {
		return rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child lookups run only when a new row is inflated; recycled rows take their cached
		// holder back from the view tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_sign_in_ranking, parent, false);
			holder = new ViewHolder();
			holder.seqText = (TextView) convertView.findViewById(R.id.tv_seq);
			holder.seqIcon = (ImageView) convertView.findViewById(R.id.iv_seq);
			holder.nickView = (EmojiTextView) convertView.findViewById(R.id.nick);
			holder.avatarView = (PaintView) convertView.findViewById(R.id.avatar);
			holder.ageText = (TextView) convertView.findViewById(R.id.user_age);
			holder.sexAgeLayout = convertView.findViewById(R.id.rl_sex_age);
			holder.honorFlagView = convertView.findViewById(R.id.honor_flag);
			holder.roleIcon = (ImageView) convertView.findViewById(R.id.iv_role);
			holder.weekTotalView = (TextView) convertView.findViewById(R.id.tv_weektotal);
			holder.genderMark = (ImageView) convertView.findViewById(R.id.userlist_gender_mark);
			holder.honorText = (TextView) convertView.findViewById(R.id.tv_honor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SignInRanking r = (SignInRanking) getItem(position);
		// Every ranking must carry a non-null user, because all the binders below read from it.
		UserBaseInfo u = r.user;

		bindSeq(holder, r.seq);
		bindNickAndAvatar(holder, u);
		bindGender(holder, u);

		bindIdentity(holder, u);
		UserDisplayHelper.setRoleBadge(holder.roleIcon, u.getRole());

		bindWeekTotal(holder.weekTotalView, r.weektotal);
		return convertView;
	}

	private void bindSeq(ViewHolder holder, long seq) {
		// Ranks 1 to 3 show a badge with empty text, so seq 2 selects RANK_BACKGROUNDS[1]. Ranks
		// above 3 show the number with the badge invisible, and zero or a negative rank shows the
		// no-ranking string.
		if (seq > 0) {
			if (seq <= 3) {
				holder.seqText.setText("");
				holder.seqIcon.setVisibility(View.VISIBLE);
				int res = RANK_BACKGROUNDS[((int) seq) - 1];
				holder.seqIcon.setImageResource(res);
			} else {
				holder.seqText.setText(String.valueOf(seq));
				holder.seqIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.seqText.setText(mContext.getString(R.string.no_ranking));
			holder.seqIcon.setVisibility(View.INVISIBLE);
		}
	}

	private void bindNickAndAvatar(ViewHolder holder, UserBaseInfo u) {
		String nick = FormatUtils.formatNick(u.nick);
		holder.nickView.setText(nick);
		holder.nickView.setTextColor(UserDisplayHelper.getNickColor(mContext, u));

		holder.avatarView.setUriWithFormat(UriUtils.parseUrl(u.avatar), Config.NetFormat.FORMAT_80)
				.setCircle()
				.setPlaceHolderResId(ThemeUtils.isDayMode()
						? R.drawable.place_holder_normal
						: R.drawable.place_holder_night_normal)
				.loadImage();
	}

	private void bindGender(ViewHolder holder, UserBaseInfo u) {
		holder.ageText.setText(String.valueOf(u.getAge()));

		// Gender 1 selects the female background and mark; every other value, including 0, gets
		// the male ones.
		if (u.getGender() == 1) {
			holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_female);
			holder.genderMark.setImageResource(R.drawable.user_female);
		} else {
			holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_male);
			holder.genderMark.setImageResource(R.drawable.user_male);
		}
	}

	private void bindIdentity(ViewHolder holder, UserBaseInfo u) {
		// An identity colour of 0 means no badge; any other value shows the identity title on a
		// badge tinted with that colour.
		if (u.getIdentityColor() != 0) {
			holder.honorText.setText(u.getIdentityTitle());

			holder.honorFlagView.setVisibility(View.VISIBLE);
			// mutate() gives this view its own drawable state, so tinting one row's badge does not
			// recolour other badges loaded from the same resource.
			GradientDrawable bgShape = (GradientDrawable) holder.honorFlagView.getBackground().mutate();
			bgShape.setColor(u.getIdentityColor());
		} else {
			holder.honorFlagView.setVisibility(View.GONE);
		}
	}

	private void bindWeekTotal(TextView tv, long weektotal) {
		// Zero or negative totals are displayed as 0.
		String counts = (weektotal <= 0 ? "0" : String.valueOf(weektotal));
		tv.setText(counts);
	}

	public void setData(List<SignInRanking> rankList, boolean clear) {
		// When no list is held yet, the given list is adopted by reference. Later calls clear it
		// if asked and then append, changing that same list object, which the caller also holds.
		if (this.rankList == null) {
			this.rankList = rankList;
			notifyDataSetChanged();
		} else {
			if (clear) {
				this.rankList.clear();
			}
			this.rankList.addAll(rankList);
			notifyDataSetChanged();
		}
	}

	@Override
	public void applySkin(ListViewSkinSetter setter) {
		// Applies theme attributes to the row selector, the nickname and rank text, the divider,
		// the week-total labels and the avatar brightness.
		setter.background(R.id.ly_sign_in, R.attr.listSelector)
				.textColor(R.id.nick, R.attr.textColorPrimaryNew)
				.textColor(R.id.tv_seq, R.attr.textColorPrimaryNew)
				.backgroundColor(R.id.view_divider, R.attr.splitColorTertiary)
				.textColor(R.id.tv_weektotal_prefix, R.attr.backgroundRankTitle)
				.textColor(R.id.tv_weektotal_suffix, R.attr.backgroundRankTitle)
				.brightness(R.id.avatar, R.attr.valBrightness);
	}

	/**
	 * Caches each row's child views so that getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		TextView seqText;
		ImageView seqIcon;
		EmojiTextView nickView;
		PaintView avatarView;
		TextView ageText;
		View sexAgeLayout;
		View honorFlagView;
		ImageView roleIcon;
		TextView weekTotalView;
		ImageView genderMark;
		TextView honorText;
	}
}
