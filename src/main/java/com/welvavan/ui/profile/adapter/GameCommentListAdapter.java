/*
 * Feeds a ListView with a user's game comments. updateData replaces or appends the backing list,
 * and getView inflates or reuses a row, then hands it to bindComment, which splits the work among
 * bindUserInfo, bindAppInfo and bindCommentText. The comment body is cut at 20 lines against a
 * text width that is measured once, kept in the textWidth field and reused for every later row;
 * until the first row has been laid out, that measurement waits on a layout listener. Taps open
 * the commenter's profile, the game's detail page or the comment detail page, and a praise tap is
 * sent to GameDetailModule. togglePraise flips a comment's praise flag and count locally and
 * redraws the list.
 */
package com.welvavan.ui.profile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.CommentDetailActivityParameter;
import com.welvavan.data.game.GameAppInfo;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.area.detail.GameDetailModule;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row keeps its CommentViewHolder in the row's default tag. profileUserId, compared with the
 * signed-in user, decides which entry value and statistics path label go out when a row is tapped.
 */
public class GameCommentListAdapter extends BaseAdapter implements GameItemListener {

	private Context mContext;
	/**
	 * Owned by the adapter: updateData copies the elements in, so the caller's list object is
	 * never held.
	 */
	private List<GameCommentItem> datas = new ArrayList<>();
	/**
	 * Passed unchanged with every praise request sent from a row.
	 */
	private String uniqueTag;
	/**
	 * Compared with UserManager's current user id to choose entry value 4 or 5 for the comment
	 * detail page and the "我的游评" or "TA的游评" path label.
	 */
	private long profileUserId;

	public GameCommentListAdapter(Context context, String uniqueTag, long profileUserId) {
		mContext = context;
		this.uniqueTag = uniqueTag;
		this.profileUserId = profileUserId;
	}

	/**
	 * With isClear true the list is replaced, with false the items are appended; an empty or null
	 * list still triggers a redraw, so clearing with an empty list empties the view.
	 */
	public void updateData(List<GameCommentItem> list, boolean isClear) {
		if (isClear) {
			datas.clear();
		}
		if (StringUtils.isListNotEmpty(list)) {
			datas.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the comment id, so ids shift whenever the list is
		// cleared or refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentViewHolder holder;
		if (convertView == null) {
			holder = new CommentViewHolder();
			// Inflating with a null parent means the root layout_ attributes of the row layout are
			// not turned into layout params.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_game_comment_list, null);
			holder.itemContainer = convertView.findViewById(R.id.rly_item_container);
			holder.avatar = (PaintView) convertView.findViewById(R.id.pv_avatar);
			holder.nickName = (EmojiTextView) convertView.findViewById(R.id.tv_nick);
			holder.honorView = (TextView) convertView.findViewById(R.id.tv_honor);
			holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.updatedView = (TextView) convertView.findViewById(R.id.tv_comment_updated);
			holder.commentContent = (EmojiTextView) convertView.findViewById(R.id.tv_comment_content);
			holder.showFullButton = (TextView) convertView.findViewById(R.id.tv_show_complete_comment);
			holder.phoneNameView = (TextView) convertView.findViewById(R.id.tv_phone_name);
			holder.praiseView = (CheckedTextView) convertView.findViewById(R.id.tv_comment_praise);
			holder.replyCountView = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.splitView = convertView.findViewById(R.id.split_item);
			holder.appContainer = convertView.findViewById(R.id.cl_app_container);
			holder.appLogo = (PaintView) convertView.findViewById(R.id.pv_app_logo);
			holder.appNameView = (TextView) convertView.findViewById(R.id.tv_app_name);
			holder.appCategoryView = (TextView) convertView.findViewById(R.id.tv_app_category);
			holder.appSizeView = (TextView) convertView.findViewById(R.id.tv_app_size);
			holder.versionTimeView = (TextView) convertView.findViewById(R.id.tv_comment_version_time);
			// The holder takes the default tag while the exposure info uses a separate key, so the
			// two never overwrite each other.
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		// getGameAppInfo must not return null here, since it is read for exposure data and again
		// in bindAppInfo.
		GameCommentItem itemUnit = datas.get(position);
		bindComment(holder, itemUnit);
		ExposureInfo exposureInfo = new ExposureInfo(itemUnit.getGameAppInfo().appid, itemUnit.getGameAppInfo().title);
		// Rewritten on every bind so a reused row reports the game it currently shows, not the one
		// it showed before.
		convertView.setTag(R.id.game_exposure_save_data, exposureInfo);
		return convertView;
	}

	private void bindComment(final CommentViewHolder holder, final GameCommentItem data) {
		bindUserInfo(holder, data);
		bindAppInfo(holder, data.getGameAppInfo());
		// This view shows updateTime, the time of the last edit, not the creation time.
		holder.createTimeView.setText(DateUtils.formatTime(data.updateTime));
		if (StringUtils.isNotEmpty(data.appVersion)) {
			// For example, appVersion "1.2" becomes "版本: 1.2", while the literal "当前版本" is shown
			// as is without the prefix.
			String version = !"当前版本".equals(data.appVersion) ? "版本: " + data.appVersion : data.appVersion;
			holder.versionTimeView.setText(version);
		} else {
			holder.versionTimeView.setText("");
		}
		// The updated marker appears only when the two timestamps differ.
		if (data.updateTime != data.getCreateTime()) {
			holder.updatedView.setVisibility(View.VISIBLE);
		} else {
			holder.updatedView.setVisibility(View.GONE);
		}
		// An empty string is set explicitly so a reused row does not keep the previous comment's
		// device name.
		if (StringUtils.isEmpty(data.device)) {
			holder.phoneNameView.setText("");
		} else {
			holder.phoneNameView.setText(data.device);
		}
		holder.replyCountView.setText(String.valueOf(data.replyCount));
		holder.praiseView.setChecked(data.isPraise());
		holder.praiseView.setText(String.valueOf(data.praiseCount));
		// A new listener is made on each bind and captures this row's data, so a recycled row
		// never acts on the comment it showed before.
		holder.praiseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the request is sent; the local flag and count are changed later through
				// togglePraise, not here.
				GameDetailModule.getInstance()
						.requestCommentPraise(mContext, uniqueTag, data.getCommentID(), data.getState());
			}
		});
		// A width of 0 means no row has been measured yet; once set, every later row is ellipsized
		// with the same cached width.
		if (textWidth == 0) {
			bindCommentContentWidth(holder, data);
		} else {
			bindCommentText(holder, textWidth, data);
		}
		// 跳转到评论详情页
		holder.itemContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommentDetailActivityParameter.Builder builder = CommentDetailActivityParameter.Builder.newBuilder()
						.setAppId(data.getGameAppInfo().appid)
						.setCommentId(data.getCommentID())
						.setCommentState(data.getState())
						.setEnterFrom(UserManager.getInstance().getUserid() == profileUserId ? 4 : 5);
				ActivityLauncher.openGameCommentDetail(mContext, builder.build());
			}
		});
	}

	@Override
	public void applySkin(ListViewSkinSetter setter) {

	}

	/**
	 * Linear search for the first comment with this id. For example, a praised comment with 10
	 * praises becomes unpraised with 9. An id not in the list changes nothing and causes no
	 * redraw.
	 */
	public void togglePraise(long commentId) {
		for (GameCommentItem item : datas) {
			if (commentId == item.getCommentID()) {
				if (item.isPraise()) {
					item.setPraise(false);
					item.praiseCount--;
				} else {
					item.setPraise(true);
					item.praiseCount++;
				}
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 绑定app信息显示
	 * @param holder 评论holder实例
	 * @param gameInfo 游戏信息
	 */
	private void bindAppInfo(CommentViewHolder holder, final GameAppInfo gameInfo) {
		// Colours are chosen on each bind, so a change of day or night mode shows once rows are
		// rebound.
		int bgAppContainerColor = Color.parseColor(ThemeUtils.isDayMode() ? "#FAFAFA" : "#464646");
		int bgAppStrokeColor = mContext.getResources().getColor(R.color.transparent);
		holder.appContainer.setBackgroundDrawable(DrawableUtils.createStrokeRoundRectPx(bgAppStrokeColor,
				0, bgAppContainerColor,
				DensityUtils.dipToPx(mContext, 4)));
		holder.appNameView.setText(gameInfo.title);
		holder.appCategoryView.setText(gameInfo.categoryname);
		try {
			// A null or malformed colour string throws here, and any exception falls back to a
			// colour derived from the category name.
			holder.appCategoryView.setTextColor(Color.parseColor(gameInfo.categoryColor));
		} catch (Exception e) {
			holder.appCategoryView.setTextColor(DrawableUtils.getCategoryColor(gameInfo.categoryname, mContext));
		}
		// Size is shown only for category 2, e.g. appsize 35 gives "35M"; other categories get an
		// empty text.
		holder.appSizeView.setText(gameInfo.category == 2 ? gameInfo.appsize + "M" : "");
		holder.appLogo.setUri(Uri.parse(gameInfo.applogo))
				.setPlaceHolderResId(
						ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
						.setRadius(DensityUtils.dipToPx(mContext, 3))
				.loadImage();
		holder.appContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ResourceActivityParameter parameter = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
						.setGameId(gameInfo.appid)
						.setAstrictTeenagers(gameInfo.isTeenagers)
						.setTongjiPage("page_game_comment_detail")
						.setDownloadStatisticPage("page_game_comment_detail")
						.setDownloadStatisticPagepath(profileUserId == UserManager.getInstance().getUserid()?"我的游评":"TA的游评")
						.build();
				ActivityLauncher.openResourceDetail(mContext, parameter);
			}
		});
	}

	/**
	 * Shared by all rows: written by bindCommentContentWidth and read by bindComment to skip
	 * measuring after the first time.
	 */
	private int textWidth = 0;

	private void bindCommentContentWidth(final CommentViewHolder holder, final GameCommentItem data) {
		// getWidth returns 0 before the view's first layout pass, so the measurement is deferred.
		if (holder.commentContent.getWidth() == 0) {
			// 宽度未知时等布局完成后再计算
			holder.commentContent.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Usable width excludes padding, e.g. width 1000 with 20 padding on
							// each side gives 960.
							textWidth = holder.commentContent.getWidth() - holder.commentContent.getPaddingLeft()
									- holder.commentContent.getPaddingRight();
							bindCommentText(holder, textWidth, data);
							// Remove the listener so it doesn't get called again
							holder.commentContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
		} else {
			textWidth = holder.commentContent.getWidth() - holder.commentContent.getPaddingLeft()
					- holder.commentContent.getPaddingRight();
			bindCommentText(holder, textWidth, data);
		}
	}

	private void bindCommentText(final CommentViewHolder holder, final int textWidth, final GameCommentItem gameComment) {
		// The flag is stored on the item, so an expanded comment stays expanded when its row is
		// recycled and rebound.
		if (gameComment.isShowCompleteCommentContent) {
			holder.showFullButton.setVisibility(View.GONE);
			holder.commentContent.setText(gameComment.getDetail());
		} else {
			// Text that needs more than 20 lines at textWidth is cut, with "... 显示全部" as the
			// suffix and the full-text button shown.
			if (EmojiTextView.exceedsMaxLines(holder.commentContent.getPaint(), textWidth, gameComment.getDetail(), 20)) {
				holder.commentContent.setText(EmojiTextView.getEllipsizedText(holder.commentContent.getPaint(), textWidth, gameComment.getDetail(),
						20, "... 显示全部", "..."));
				holder.showFullButton.setVisibility(View.VISIBLE);
				// 显示完全信息
				holder.showFullButton.setTag(gameComment.getDetail());
				holder.showFullButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = (String) holder.showFullButton.getTag();
						holder.commentContent.setText(content);
						holder.showFullButton.setVisibility(View.GONE);
						// Recording the expansion on the item makes the next bind take the first
						// branch.
						gameComment.isShowCompleteCommentContent = true;
					}
				});
			} else {
				holder.commentContent.setText(gameComment.getDetail());
				holder.showFullButton.setVisibility(View.GONE);
			}
		}
	}

	private void bindUserInfo(final CommentViewHolder holder, final GameCommentItem data) {
		// The avatar is requested in the 80 format.
		ActivityLauncher.loadImageFormat(holder.avatar, data.getUserInfo().getAvatar(), Config.NetFormat.FORMAT_80);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityLauncher.openProfileDetailById(mContext, data.getUserInfo().getUserID());
				StatisticsManager.getInstance().reportEvent("click_app_detail_tab_comment_user_avatar");
			}
		});
		// 显示昵称
		holder.nickName.setText(StringUtils.isNotEmpty(data.getUserInfo().userRemark)?data.getUserInfo().userRemark:data.getUserInfo().nick);
		UserBaseInfo user = data.getUserInfo();
		// An identity colour of 0 means the user has no badge, so the honor view is hidden.
		if ((user.getIdentityColor() == 0)) {
			holder.honorView.setVisibility(View.GONE);
		} else {
			holder.honorView.setText(user.getIdentityTitle());
			holder.honorView.setVisibility(View.VISIBLE);
			// mutate() gives this view its own drawable state, so changing its colour does not
			// change other rows' badges that share the same background resource.
			GradientDrawable bgShape = (GradientDrawable) holder.honorView.getBackground().mutate();
			bgShape.setColor(user.getIdentityColor());
		}
	}

	private static class CommentViewHolder {
		View itemContainer;
		PaintView avatar;
		EmojiTextView nickName;
		TextView honorView;
		TextView createTimeView;
		View splitView;
		TextView updatedView;
		EmojiTextView commentContent;
		TextView showFullButton;
		TextView phoneNameView;
		CheckedTextView praiseView;
		TextView replyCountView;

		View appContainer;
		PaintView appLogo;
		TextView appNameView;
		TextView appCategoryView;
		TextView appSizeView;

		TextView versionTimeView;
	}
}
