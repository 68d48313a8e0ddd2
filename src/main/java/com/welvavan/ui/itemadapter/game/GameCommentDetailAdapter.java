/*
 * Shows the replies on a comment detail page. Each row has the author's avatar, name and honor
 * badge, the time, the text, an optional quote of the comment it answers, and a praise toggle.
 * Rows come from a list that updateComments appends to or resets. getView binds each recycled row
 * through bindComment and bindUser. Clicks on praise, content and long-press are passed to the
 * CommentActionListener if one is set. replyCommentId and togglePraise change the display state,
 * and each one triggers a refresh.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.res.R;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.TouchLocateTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link GameCommentDetailAdapter} 用于评论详情页面,包括适配器数据源的保存,item视图的布局渲染等
 *
 */
public class GameCommentDetailAdapter extends BaseAdapter implements GameItemListener {

	/**
	 * Used to inflate rows, load string resources and open profile pages.
	 */
	private Context mContext;
	private CommentActionListener adapterListener;

	/**
	 * Holds the comment id whose quote is hidden. It is 0 until setReplyCommentId is called.
	 */
	private long replyCommentId;
	private List<GameCommentItem> comments = new ArrayList<>();

	/**
	 * Caches a row's views on the recycled row view so findViewById runs only when the row is
	 * inflated.
	 */
	private static class CommentViewHolder {
		PaintView avatarView;
		EmojiTextView nickView;
		TextView honorView;

		TextView timeView;

		View replyContainer;
		EmojiTextView replyAuthorView;
		EmojiTextView replyContentView;

		TouchLocateTextView contentView;
		CheckedTextView praiseView;
	}

	public interface CommentActionListener {
		void onContentClicked(GameCommentItem item);

		void onPraiseClicked(GameCommentItem item);

		void onTextLongClicked(@NonNull String commentText, float x, float y);
	}

	public GameCommentDetailAdapter(Context context) {
		this.mContext = context;
	}

	public void setAdapterListener(CommentActionListener adapterListener) {
		this.adapterListener = adapterListener;
	}

	/**
	 * isClear resets the list before the new items are added. A refresh is requested even when
	 * nothing was added, so a clear with an empty page still empties the view.
	 */
	public void updateComments(List<GameCommentItem> comments, boolean isClear) {
		if (isClear) {
			this.comments.clear();
		}

		if (!StringUtils.isEmpty(comments)) {
			this.comments.addAll(comments);
		}

		notifyDataSetChanged();
	}

	/**
	 * {@link #replyCommentId} 是评论回复ID。被回复评论的ID等于{@link #replyCommentId}
	 * 时隐藏此评论回复项，否则显示此评论回复项
	 */
	public void setReplyCommentId(long replyCommentId, boolean needNotify) {
		this.replyCommentId = replyCommentId;

		// Passing false lets a caller set the id before loading data and rely on that later
		// refresh.
		if (needNotify) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Changes only the first comment with a matching id and stops there. A comment that is praised
	 * with a count of 5 becomes unpraised with 4, and pressing again gives praised with 5. If no
	 * comment matches, nothing changes and no refresh happens.
	 */
	public void togglePraise(long commentId) {
		for (GameCommentItem item : comments) {
			if (commentId == item.getCommentID()) {
				if (item.isPraise()) {
					item.setPraise(false);
					item.praiseCount -= 1;
				} else {
					item.setPraise(true);
					item.praiseCount += 1;
				}

				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void applySkin(ListViewSkinSetter setter) {

	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	public GameCommentItem getComment(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_game_comment_reply, null);

			holder.avatarView = (PaintView) convertView.findViewById(R.id.avatar);
			holder.nickView = (EmojiTextView) convertView.findViewById(R.id.nick);
			holder.honorView = (TextView) convertView.findViewById(R.id.tv_honor);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.replyContainer = convertView.findViewById(R.id.rly_reply_container);
			holder.replyAuthorView = (EmojiTextView) convertView.findViewById(R.id.tv_reply_author);
			holder.replyContentView = (EmojiTextView) convertView.findViewById(R.id.tv_reply_content);
			holder.contentView = (TouchLocateTextView) convertView.findViewById(R.id.tv_comment_content);
			holder.praiseView = (CheckedTextView) convertView.findViewById(R.id.tv_praise_count);

			convertView.setTag(holder);
		} else {

			holder = (CommentViewHolder) convertView.getTag();
		}

		GameCommentItem item = getComment(position);
		// All row content and listeners are bound again on every call, because a recycled view may
		// still hold another comment's data.
		bindComment(holder, item, position);
		return convertView;
	}

	private void bindComment(CommentViewHolder holder, final GameCommentItem item, int position) {
		bindUser(holder, item.getUserInfo());

		holder.timeView.setText(DateUtils.formatTime(item.updateTime));

		holder.contentView.setText(item.getDetail());

		// The quote is hidden when there is no referenced comment, or when it answers the comment
		// set by setReplyCommentId.
		if (item.getRefComment() == null || replyCommentId == item.getRefComment().getCommentID()) {
			holder.replyContainer.setVisibility(View.GONE);
		} else {
			holder.replyContainer.setVisibility(View.VISIBLE);

			// Because of operator precedence, the colon is added only to the nickname. A remark is
			// shown without a colon, so the nickname "Tom" shows as "Tom:".
			holder.replyAuthorView.setText(StringUtils.isNotEmpty(item.getRefComment().getUserRemark()) ? item
					.getRefComment().getUserRemark() : item.getRefComment().getNick() + ":");

			String replyContent = item.getRefComment().getText();
			// A deleted referenced comment shows the deleted-comment text instead of its old text.
			if (item.getRefComment().refCommentIsDeleted()) {
				replyContent = mContext.getString(R.string.comment_deleted);
			}
			holder.replyContentView.setText(replyContent);
		}

		holder.praiseView.setChecked(item.isPraise());
		holder.praiseView.setText(String.valueOf(item.praiseCount));
		// A new listener is set on each bind so that it captures the current row's item and not
		// one left from an earlier binding of the recycled view.
		holder.praiseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (adapterListener != null) {
					adapterListener.onPraiseClicked(item);
				}
			}
		});

		holder.contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (adapterListener != null) {
					adapterListener.onContentClicked(item);
				}
			}
		});

		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The text and touch point are passed on only when the view has recorded a touch
				// location. Returning false leaves the long press unconsumed.
				if ((adapterListener != null) && holder.contentView.hasTouchLocation()) {
					adapterListener.onTextLongClicked(holder.contentView.getText().toString(),
							holder.contentView.getTouchX(), holder.contentView.getTouchY());
					return true;
				}
				return false;
			}
		});
	}

	private void bindUser(CommentViewHolder holder, final UserBaseInfo user) {
		// The avatar is requested in the 80 format.
		ActivityLauncher.loadImageFormat(holder.avatarView, user.getAvatar(), Config.NetFormat.FORMAT_80);
		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.openProfileDetailById(mContext, user.getUserID());
			}
		});
		// The remark is preferred over the nickname, and the chosen name is passed to truncate
		// with a limit of 12.
		holder.nickView.setText(FormatUtils.truncate(StringUtils.isNotEmpty(user.userRemark) ? user.userRemark
				: user.nick, 12));

		// An identity colour of 0 means the user has no honor, and the badge is hidden.
		if (user.getIdentityColor() != 0) {
			holder.honorView.setText(user.getIdentityTitle());
			holder.honorView.setVisibility(View.VISIBLE);
			// The background must be a GradientDrawable. mutate() gives this view its own drawable
			// state, so tinting one badge does not recolour other views that share the same
			// background resource.
			GradientDrawable bgShape = (GradientDrawable) holder.honorView.getBackground().mutate();
			bgShape.setColor(user.getIdentityColor());
		} else {
			holder.honorView.setVisibility(View.GONE);
		}
	}
}
