/*
 * Feeds a list view with game comments, where each row shows the author, times, device, version,
 * praise and reply counts, a body that may be truncated, and the replies carried in the item.
 * getView reuses row views through a holder. bindComment then fills the row through bindUser, the
 * content methods and bindReplies, and applyColors overrides colors once a ColorScheme has been
 * set. The body is cut to five lines using a text width that is measured once from a laid-out
 * content view and cached for all rows. A praise tap only sends a module request, and togglePraise
 * flips the local state by comment id.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.game.ColorScheme;
import com.welvavan.data.game.CommentDetailActivityParameter;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.data.game.GameCommentReplyItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.image.drawee.drawable.RoundedColorDrawable;
import com.welvavan.module.area.detail.GameDetailModule;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.emoInput.EmojiParser;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

public class ResourceCommentAdapter extends BaseAdapter implements GameItemListener
{
    /**
     * Backing rows. setComments replaces or extends this list, while togglePraise and the
     * show-full click change items in place.
     */
    private List<GameCommentItem> comments = new ArrayList<>();
    private Context mContext;
    /**
     * Usable text width of the content view in pixels. A value of 0 means it has not been measured
     * yet; once set, the width is reused for every row.
     */
    private int contentWidth = 0;
    /**
     * Set through setCustomizeColor; while it is null, rows keep the colors from their layout and
     * theme.
     */
    private ColorScheme customizeColor;
    /**
     * Passed unchanged with each praise request, while appId is passed when opening a comment's
     * detail screen.
     */
    private String uniqueTag;
    private long appId;

    public ResourceCommentAdapter(Context context, String uniqueTagForAdapter, long currentAppId)
    {
        this.mContext = context;
        this.uniqueTag = uniqueTagForAdapter;
        this.appId = currentAppId;
    }

    /**
     * Replaces the list when isClear is true and appends otherwise. Null or empty input adds
     * nothing, but the view is still refreshed.
     */
    public void setComments(List<GameCommentItem> datas, boolean isClear)
    {
        if (isClear) {
            comments.clear();
        }
        if (!StringUtils.isEmptyCollection(datas)) {
            comments.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * With isNeedNotify false, the scheme only takes effect the next time rows are bound.
     */
    public void setCustomizeColor(@NonNull ColorScheme colorScheme, boolean isNeedNotify)
    {
        this.customizeColor = colorScheme;
        if (isNeedNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Flips the praise flag of the first comment with this id and moves its count to match: a
     * praised comment with 12 praises becomes unpraised with 11. An unknown id changes nothing and
     * does not refresh the view.
     */
    public void togglePraise(long commentId)
    {
        for (GameCommentItem comment : comments) {
            if (commentId != comment.getCommentID()) {
                continue;
            }
            if (comment.isPraise()) {
                comment.setPraise(false);
                comment.praiseCount--;
            } else {
                comment.setPraise(true);
                comment.praiseCount++;
            }
            notifyDataSetChanged();
            break;
        }
    }

    @Override
    public int getCount()
    {
        return comments.size();
    }

    public GameCommentItem getComment(int position)
    {
        return comments.get(position);
    }

    @Override
    public Object getItem(int position)
    {
        return getComment(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CommentHolder holder;
        // A new row is inflated once and its child views are cached in the holder on the view's
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            holder = new CommentHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_resource_comment, null);
            holder.itemContainer = convertView.findViewById(R.id.rly_item_container);
            holder.topMargin = convertView.findViewById(R.id.view_top_margin);
            holder.avatarView = (PaintView) convertView.findViewById(R.id.pv_avatar);
            holder.nickView = (EmojiTextView) convertView.findViewById(R.id.tv_nick);
            holder.honorView = (TextView) convertView.findViewById(R.id.tv_honor);
            holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.updatedView = (TextView) convertView.findViewById(R.id.tv_comment_updated);
            holder.contentView = (EmojiTextView) convertView.findViewById(R.id.tv_comment_content);
            holder.showFullView = (TextView) convertView.findViewById(R.id.tv_show_complete_comment);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone_name);
            holder.praiseView = (CheckedTextView) convertView.findViewById(R.id.tv_comment_praise);
            holder.replyCountView = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.replyListContainer = (LinearLayout) convertView.findViewById(R.id.ll_reply_list_container);
            holder.replyItemContainer = (LinearLayout) convertView.findViewById(R.id.ll_reply_item_container);
            holder.splitView = convertView.findViewById(R.id.split_item);
            holder.moreRepliesView = (TextView) convertView.findViewById(R.id.tv_more_comment);
            holder.versionTimeView = (TextView) convertView.findViewById(R.id.tv_version_time);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        GameCommentItem data = comments.get(position);
        bindComment(position, holder, data);
        // Runs after binding on every row, so a recycled row also picks up the current scheme when
        // one is set.
        applyColors(holder);
        return convertView;
    }

    private void bindComment(int position, CommentHolder holder, final GameCommentItem data)
    {
        // Only the first row hides its top spacer view.
        if (position == 0) {
            holder.topMargin.setVisibility(View.GONE);
        } else {
            holder.topMargin.setVisibility(View.VISIBLE);
        }
        bindUser(holder, data);
        holder.createTimeView.setText(DateUtils.formatTime(data.updateTime));
        if (StringUtils.isNotEmpty(data.appVersion)) {
            // A version equal to the given literal is shown as is, and any other version gets a
            // prefix. A missing version clears the field so text from a recycled row does not
            // linger.
            holder.versionTimeView.setText(!"当前版本".equals(data.appVersion) ? "版本: " + data.appVersion : data.appVersion);
        } else {
            holder.versionTimeView.setText("");
        }
        // The updated label shows only when the update time differs from the creation time.
        if (data.updateTime != data.getCreateTime()) {
            holder.updatedView.setVisibility(View.VISIBLE);
        } else {
            holder.updatedView.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(data.device)) {
            holder.phoneView.setText(data.device);
        } else {
            holder.phoneView.setText("");
        }
        holder.replyCountView.setText(String.valueOf(data.replyCount));
        holder.praiseView.setChecked(data.isPraise());
        holder.praiseView.setText(String.valueOf(data.praiseCount));
        holder.praiseView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only sends the request. The checked state and count on screen are not changed
                // here; togglePraise changes them on the item.
                GameDetailModule.getInstance().requestCommentPraise(mContext, uniqueTag, data.getCommentID(),
                        data.getState());
            }
        });
        // The first row bound before any width is known triggers the measurement, and later rows
        // use the cached width directly.
        if (contentWidth == 0) {
            bindContentWidth(holder, data);
        } else {
            bindContent(holder, contentWidth, data);
        }
        bindReplies(holder, data);
        holder.itemContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the detail screen for this comment under the adapter's app id, passing the
                // comment state and an enter-from value of 0.
                CommentDetailActivityParameter.Builder paramBuilder = CommentDetailActivityParameter.Builder
                        .newBuilder().setAppId(appId).setCommentId(data.getCommentID())
                        .setCommentState(data.getState()).setEnterFrom(0);
                ActivityLauncher.openGameCommentDetail(mContext, paramBuilder.build());
            }
        });
    }

    /**
     * Does nothing while no scheme is set. Otherwise names and counts take the primary color;
     * times, version, device and body take the secondary color; and the links and icons take the
     * button color.
     */
    private void applyColors(CommentHolder holder)
    {
        if (customizeColor != null) {
            holder.nickView.setTextColor(customizeColor.colorPrimary);
            holder.praiseView.setTextColor(customizeColor.colorPrimary);
            holder.replyCountView.setTextColor(customizeColor.colorPrimary);
            holder.createTimeView.setTextColor(customizeColor.colorSecondary);
            holder.versionTimeView.setTextColor(customizeColor.colorSecondary);
            holder.updatedView.setTextColor(customizeColor.colorSecondary);
            holder.contentView.setTextColor(customizeColor.colorSecondary);
            holder.phoneView.setTextColor(customizeColor.colorSecondary);
            holder.splitView.setBackgroundColor(customizeColor.colorSplit);

            Resources res = mContext.getResources();
            holder.showFullView.setTextColor(customizeColor.colorButton);
            holder.moreRepliesView.setTextColor(customizeColor.colorButton);

            // The reply box background becomes a rectangle with 3 dp rounded corners in the quote
            // color.
            RoundedColorDrawable roundCorner = new RoundedColorDrawable(DensityUtils.dipToPx(mContext, 3),
                    customizeColor.colorBackgroundQuote);
            holder.replyListContainer.setBackgroundDrawable(roundCorner);

            Drawable praiseDrawable = res.getDrawable(R.drawable.ic_customize_resource_comment_praise_selector);
            praiseDrawable = DrawableUtils.tintDrawable(praiseDrawable, customizeColor.colorButton);
            holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(praiseDrawable, null, null, null);
            Drawable replyCountDrawable = res.getDrawable(R.drawable.ic_customize_resource_comment_message);
            replyCountDrawable = DrawableUtils.tintDrawable(replyCountDrawable, customizeColor.colorButton);
            holder.replyCountView.setCompoundDrawablesWithIntrinsicBounds(replyCountDrawable, null, null, null);

            // The empty state set matches every state and a StateListDrawable picks the first
            // match. The pressed entry must therefore be added first, or it would never be chosen.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(customizeColor.colorBackgroundPressed));
            background.addState(new int[]{}, new ColorDrawable(customizeColor.colorBackground));
            holder.itemContainer.setBackgroundDrawable(background);
        }
    }

    private void bindReplies(CommentHolder holder, GameCommentItem data)
    {
        // Reply views from a recycled row are removed before this comment's replies are added.
        holder.replyItemContainer.removeAllViews();
        if (!StringUtils.isEmptyCollection(data.replies)) {
            holder.replyListContainer.setVisibility(View.VISIBLE);
            for (int index = 0; index < StringUtils.collectionSize(data.replies); index++) {
                // Theme colors are read on each pass and replaced by the scheme colors when a
                // scheme is set.
                int nickColor = ThemeUtils.getColor(mContext, R.attr.textColorTenthNew);
                int contentColor = ThemeUtils.getColor(mContext, R.attr.textColorSecondaryNew);
                if (customizeColor != null) {
                    nickColor = customizeColor.colorPrimary;
                    contentColor = customizeColor.colorSecondary;
                }
                GameCommentReplyItem eachReply = data.replies.get(index);
                // A non-empty remark replaces the nick. For example, nick N and text ok give "N:
                // ok", where the first 3 characters take the name color and the rest take the
                // content color.
                String nick = (StringUtils.isNotEmpty(eachReply.userRemark) ? eachReply.userRemark : eachReply.nick) + ": ";
                String packText = nick + eachReply.text;
                Spannable span = EmojiParser.getInstance().parse(mContext, packText,
                        DensityUtils.dipToPx(mContext, 22), 0);
                span.setSpan(new ForegroundColorSpan(nickColor), 0, nick.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(contentColor), nick.length(), packText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView tv = new TextView(mContext);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // Each reply is capped at two lines ending in an ellipsis, with 6 dp of padding
                // below.
                tv.setMaxLines(2);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setText(span);
                tv.setPadding(0, 0, 0, DensityUtils.dipToPx(mContext, 6));
                // Inserting at the loop index keeps replies in list order, and each reply fills
                // the container width.
                holder.replyItemContainer.addView(tv, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The more link depends on the total reply count, not on how many replies the item
            // carries. With a count of 8 it shows and its text includes 8; with 3 or fewer it is
            // hidden.
            if (data.replyCount > 3) {
                holder.moreRepliesView.setVisibility(View.VISIBLE);
                holder.moreRepliesView.setText("共" + data.replyCount + "条回复 >");
            } else {
                holder.moreRepliesView.setVisibility(View.GONE);
            }
        } else {
            // With no replies, the reply box is hidden.
            holder.replyListContainer.setVisibility(View.GONE);
        }
    }

    private void bindUser(CommentHolder holder, final GameCommentItem data)
    {
        // The avatar loads in the 80 network format, and tapping it opens the author's profile and
        // logs a click event.
        ActivityLauncher.loadImageFormat(holder.avatarView, data.getUserInfo().getAvatar(), Config.NetFormat.FORMAT_80);
        holder.avatarView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityLauncher.openProfileDetailById(mContext, data.getUserInfo().getUserID());
                StatisticsManager.getInstance().logEvent("click_app_detail_tab_comment_user_avatar");
            }
        });
        // A non-empty remark is shown instead of the nick.
        holder.nickView.setText(StringUtils.isNotEmpty(data.getUserInfo().getUserRemark()) ? data.getUserInfo().getUserRemark() : data.getUserInfo().nick);
        UserBaseInfo userBaseInfo = data.getUserInfo();
        // An identity color of 0 hides the honor badge. Otherwise the badge shows the identity
        // title, with its background tinted in that color.
        if (userBaseInfo.getIdentityColor() != 0) {
            holder.honorView.setText(userBaseInfo.getIdentityTitle());
            holder.honorView.setVisibility(View.VISIBLE);
            // mutate() gives this view's background its own state, so setting the color does not
            // change other views that use the same drawable.
            GradientDrawable bgShape = (GradientDrawable) holder.honorView.getBackground().mutate();
            bgShape.setColor(userBaseInfo.getIdentityColor());
        } else {
            holder.honorView.setVisibility(View.GONE);
        }
    }

    /**
     * If the content view already has a width, the usable width is that width minus the horizontal
     * padding: a 1000 px view with 24 px of padding on each side gives 952. Otherwise measuring
     * and binding wait for the next global layout pass.
     */
    private void bindContentWidth(final CommentHolder holder, final GameCommentItem data)
    {
        if (holder.contentView.getWidth() != 0) {
            contentWidth = holder.contentView.getWidth() - holder.contentView.getPaddingLeft()
                    - holder.contentView.getPaddingRight();
            bindContent(holder, contentWidth, data);
        } else {
            ViewTreeObserver.OnGlobalLayoutListener l = new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    contentWidth = holder.contentView.getWidth() - holder.contentView.getPaddingLeft()
                            - holder.contentView.getPaddingRight();
                    bindContent(holder, contentWidth, data);
                    // The listener removes itself after its first run, so it measures and binds
                    // only once.
                    holder.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            };
            holder.contentView.getViewTreeObserver().addOnGlobalLayoutListener(l);
        }
    }

    private void bindContent(final CommentHolder holder, int width, final GameCommentItem data)
    {
        // A comment the user has already expanded keeps its full text when it is bound again.
        if (data.isShowCompleteCommentContent) {
            holder.showFullView.setVisibility(View.GONE);
            holder.contentView.setText(data.getDetail());
        } else {
            // Text that needs more than five lines at this width is cut to five lines with a
            // show-all suffix, and the full-text button is shown. Shorter text is shown whole.
            if (EmojiTextView.exceedsMaxLines(holder.contentView.getPaint(), width, data.getDetail(), 5)) {
                holder.contentView.setText(EmojiTextView.getEllipsizedText(holder.contentView.getPaint(), width,
                        data.getDetail(), 5, "... 显示全部", "..."));
                holder.showFullView.setVisibility(View.VISIBLE);
                // The full text is stored on the button's tag and read back when it is clicked.
                holder.showFullView.setTag(data.getDetail());
                holder.showFullView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String con = (String) holder.showFullView.getTag();
                        holder.contentView.setText(con);
                        holder.showFullView.setVisibility(View.GONE);
                        // Marking the item makes every later bind of this comment, including in a
                        // recycled row, show the full text.
                        data.isShowCompleteCommentContent = true;
                    }
                });
            } else {
                holder.contentView.setText(data.getDetail());
                holder.showFullView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter setter)
    {
    }

    /**
     * Cached child views of one comment row, stored as the row view's tag.
     */
    private static class CommentHolder
    {
        View itemContainer;
        View topMargin;
        PaintView avatarView;
        EmojiTextView nickView;
        TextView honorView;
        TextView createTimeView;
        TextView updatedView;
        EmojiTextView contentView;
        TextView showFullView;
        TextView phoneView;
        CheckedTextView praiseView;
        TextView replyCountView;
        LinearLayout replyListContainer;
        LinearLayout replyItemContainer;
        TextView moreRepliesView;
        TextView versionTimeView;
        View splitView;
    }
}
