/*
 * Backs a ListView of game comments with a list that setData fills or replaces, while addReply and
 * togglePraise change single items in place and then refresh the list. getView inflates a row only
 * when no recycled view is given, caches its child views in a ViewHolder stored as the row's tag,
 * and themes it once. After that it rebinds the row on every call. bindItem fills the avatar and
 * name, a time line, the comment body (cut short when it runs past five lines), device, counts and
 * up to three inline replies. Row clicks go to an optional OnCommentActionListener. The expand
 * state lives on each GameCommentItem, so it survives when a row view is reused.
 */
package com.welvavan.ui.itemadapter.game.gamedetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.data.game.GameCommentReplyItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.ViewClickUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceCommentListAdapter extends BaseAdapter {

    /**
     * Callbacks raised from clicks on a row. The adapter only forwards the item and changes no
     * counts itself, so a caller that wants the praise count to move must also call togglePraise.
     */
    public interface OnCommentActionListener {
        void onMoreMenuClick(GameCommentItem item, View moreMenuView);
        void onPraiseClick(GameCommentItem item);
        void onItemClick(GameCommentItem item);
    }

    /**
     * Child views looked up once when a row is inflated and then reused on each rebind, so
     * findViewById is not repeated for recycled rows.
     */
    private static class ViewHolder {
        View container;
        PaintView avatar;
        EmojiTextView nick;
        TextView honor;
        ImageView moreMenu;
        TextView createTime;
        EmojiTextView content;
        TextView showCompleteContent;
        LinearLayout replyListContainer;
        LinearLayout replyItemContainer;
        TextView moreComment;
        TextView phoneName;
        CheckedTextView praise;
        TextView commentCount;
        View allCommentSplit;
        TextView showAllComment;
        View bottomSplit;
    }

    private Context context;
    /**
     * Width in pixels used to measure comment text for the five-line check. It is screen width
     * minus 56 dp and is computed once here. For example, if the screen is 1080 px and dipToPx(56)
     * gives 168, the width is 912.
     */
    private final int contentWidth;
    /**
     * Starts empty, so getCount is 0 until setData adds items.
     */
    private List<GameCommentItem> comments = new ArrayList<>();
    /**
     * May stay null; every click handler checks it before calling.
     */
    private OnCommentActionListener listener;

    public ResourceCommentListAdapter(Context context) {
        this.context = context;
        contentWidth = DensityUtils.getScreenWidth(this.context) - DensityUtils.dipToPx(this.context, 56);
    }

    public void setListener(OnCommentActionListener l) {
        listener = l;
    }

    /**
     * When isClear is true the list is replaced, otherwise the new items are appended with no
     * check for duplicates. Null or empty input adds nothing but still refreshes, so setData(null,
     * true) empties the list.
     */
    public void setData(List<GameCommentItem> gameCommentItems, boolean isClear) {
        if (isClear) {
            comments.clear();
        }
        if (StringUtils.isNotEmptyList(gameCommentItems)) {
            comments.addAll(gameCommentItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the reply to the first comment whose ID matches. If no comment matches, nothing changes
     * and there is no refresh.
     */
    public void addReply(long commentID, GameCommentReplyItem replyItem) {
        if (replyItem == null) {
            return;
        }
        int position = -1;
        for (int i = 0; i < StringUtils.sizeOf(comments); i++) {
            if (commentID == comments.get(i).getCommentID()) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            GameCommentItem ci = comments.get(position);
            // Covers both a null list and an empty one by giving the comment a fresh list it can
            // add to.
            if (StringUtils.isEmptyList(ci.replies)) {
                ci.replies = new ArrayList<>();
            }
            // only the first three replies are shown inline
            if (StringUtils.sizeOf(ci.replies) < 3) {
                ci.replies.add(replyItem);
            }
            // The count goes up even when the reply is not stored. For example, 3 stored replies
            // with replyCount 5 become 3 replies with replyCount 6, which keeps the "more replies"
            // label in bindReplies accurate.
            ci.replyCount += 1;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public GameCommentItem getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so an ID names a slot and not a comment, and it changes
        // when items are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;

        if (null == convertView) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(this.context)
                    .inflate(R.layout.item_resource_comment_list, null);
            vh.container = convertView.findViewById(R.id.ctl_item_container);
            vh.avatar = (PaintView) convertView.findViewById(R.id.pv_avatar);
            vh.nick = (EmojiTextView) convertView.findViewById(R.id.tv_nick);
            vh.honor = (TextView) convertView.findViewById(R.id.tv_honor);
            vh.moreMenu = (ImageView) convertView.findViewById(R.id.iv_more_menu);
            vh.createTime = (TextView) convertView.findViewById(R.id.tv_create_time);
            vh.content = (EmojiTextView) convertView.findViewById(R.id.tv_comment_content);
            vh.showCompleteContent = (TextView) convertView.findViewById(R.id.tv_show_complete_comment);
            vh.replyListContainer = (LinearLayout) convertView.findViewById(R.id.ll_reply_list_container);
            vh.replyItemContainer = (LinearLayout) convertView.findViewById(R.id.ll_reply_item_container);
            vh.moreComment = (TextView) convertView.findViewById(R.id.tv_more_comment);
            vh.phoneName = (TextView) convertView.findViewById(R.id.tv_phone_name);
            vh.praise = (CheckedTextView) convertView.findViewById(R.id.tv_comment_praise);
            vh.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            vh.allCommentSplit = convertView.findViewById(R.id.view_all_comment_split);
            vh.showAllComment = (TextView) convertView.findViewById(R.id.tv_show_all_comment);
            vh.bottomSplit = convertView.findViewById(R.id.split_bottom);

            // Runs only when a row is inflated, so colours from the ThemeUtils.isDayMode() check are fixed for the
            // life of that row view.
            applyTheme(vh);

            // Stores the holder so the else branch can get it back when this view is passed in
            // again as convertView.
            convertView.setTag(vh);
        } else {

            vh = (ViewHolder) convertView.getTag();
        }

        // Runs for both new and recycled rows, so bindItem must reset every view it may have
        // changed for an earlier item.
        bindItem(position, vh);
        return convertView;
    }

    /**
     * Flips the praise flag on the first matching comment and moves praiseCount by one in the same
     * direction. An unknown ID leaves everything unchanged and does not refresh.
     */
    public void togglePraise(long commentID) {
        for (GameCommentItem ci : comments) {
            if (commentID == ci.getCommentID()) {
                if (ci.isPraise()) {
                    ci.setPraise(false);
                    ci.praiseCount -= 1;
                } else {
                    ci.setPraise(true);
                    ci.praiseCount += 1;
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Gives the reply box a rounded background with an 8 dp radius and sets the divider and "show
     * all" text colours, choosing day or night values by the mode current at inflate time.
     */
    private void applyTheme(ViewHolder vh) {
        int emojiBgRadius = DensityUtils.dipToPx(this.context, 8);
        int emojiTextBgColor = Color.parseColor(ThemeUtils.isDayMode() ? "#FAFAFA" : "#4E4E4E");
        vh.replyListContainer.setBackground(DrawableUtils.createRoundRectDrawable
                (0, 0, emojiTextBgColor, emojiBgRadius));

        int allCommentDividerLineColor = Color.parseColor(ThemeUtils.isDayMode() ? "#F8F9FB" : "#444745");
        int allCommentColor = Color.parseColor(ThemeUtils.isDayMode() ? "#919499" : "#7C8081");

        vh.allCommentSplit.setBackgroundColor(allCommentDividerLineColor);
        vh.showAllComment.setTextColor(allCommentColor);
    }

    /**
     * Fills one row from the item at position: user, time line, body, device, praise and reply
     * counts, replies, bottom divider, then click handlers. Each handler is rebuilt here and
     * captures this item, so a reused row reports its current comment.
     */
    private void bindItem(int position, ViewHolder vh) {
        final GameCommentItem item = comments.get(position);

        bindUser(vh, item);

        // Builds the time line from the formatted updateTime, then " · " plus the online-time text
        // when it is non-empty, then an edited marker when updateTime differs from the creation
        // time.
        StringBuilder info = new StringBuilder(DateUtils.formatTime(item.updateTime));
        String gameOnLineTotalTime = item.convertGameOnlineTotalTime();
        if (StringUtils.isNotEmpty(gameOnLineTotalTime)) {
            info.append(" · " + gameOnLineTotalTime);
        }
        if (item.updateTime != item.getCreateTime()) {
            info.append(" · 评论已修改");
        }
        vh.createTime.setText(info);

        bindContent(vh, contentWidth, item);

        if (!StringUtils.isEmpty(item.device)) {
            vh.phoneName.setVisibility(View.VISIBLE);
            vh.phoneName.setText(item.device);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the layout around it does not
            // shift between rows that have a device and rows that don't.
            vh.phoneName.setVisibility(View.INVISIBLE);
            vh.phoneName.setText("");
        }

        vh.commentCount.setText(String.valueOf(item.replyCount));
        vh.praise.setChecked(item.isPraise());
        vh.praise.setText(String.valueOf(item.praiseCount));
        vh.praise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraiseClick(item);
                }
            }
        });

        bindReplies(vh, item);

        final ViewHolder holder = vh;

        // Hides the divider only on the last row. Because setData calls notifyDataSetChanged, the
        // row that used to be last is rebound and gets its divider back after an append.
        vh.bottomSplit.setVisibility((position == getCount() - 1) ? View.GONE : View.VISIBLE);

        ViewClickUtils.setOnClickListener(vh.moreMenu, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreMenuClick(item, holder.moreMenu);
                }
            }
        });

        vh.container.requestLayout();
        vh.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Clears the reply box on each bind, because a recycled row may still hold reply views from
     * another comment. It then adds one horizontal row per stored reply: a bold name with ": "
     * (the remark if set, else the nick) followed by single-line text cut off at the end.
     */
    private void bindReplies(ViewHolder vh, final GameCommentItem items) {
        LinearLayout.LayoutParams lp;
        vh.replyItemContainer.removeAllViews();
        if (!StringUtils.isEmptyList(items.replies)) {
            vh.replyListContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < StringUtils.sizeOf(items.replies); i++) {
                GameCommentReplyItem reply = items.replies.get(i);

                String name = StringUtils.isNotEmpty(reply.userRemark) ? reply.userRemark : reply.nick;
                name += ": ";

                // Colours are picked on each bind, so unlike applyTheme these follow the day or
                // night mode that is current when the row is bound.
                int replyUserNameColor = Color.parseColor(ThemeUtils.isDayMode() ? "#A8A8A8" : "#B0B0B0");
                int replyContentColor = Color.parseColor(ThemeUtils.isDayMode() ? "#919499" : "#B0B0B0");

                LinearLayout replayLayoutTemp = new LinearLayout(this.context);
                replayLayoutTemp.setOrientation(LinearLayout.HORIZONTAL);

                EmojiTextView replyUserName = new EmojiTextView(this.context);
                replyUserName.getPaint().setFakeBoldText(true);
                replyUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                replyUserName.setTextColor(replyUserNameColor);
                replyUserName.setEmojiText(name);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                replayLayoutTemp.addView(replyUserName, lp);

                EmojiTextView replyContent = new EmojiTextView(this.context);
                replyContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                replyContent.setTextColor(replyContentColor);
                replyContent.setEmojiText(reply.text);
                replyContent.setSingleLine();
                replyContent.setEllipsize(TextUtils.TruncateAt.END);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                replayLayoutTemp.addView(replyContent, lp);

                // Every reply after the first gets 6 dp of top padding, which spaces the rows
                // apart without a gap above the first one.
                if (i != 0) {
                    replayLayoutTemp.setPadding(0, DensityUtils.dipToPx(this.context, 6), 0, 0);
                }

                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                vh.replyItemContainer.addView(replayLayoutTemp, i, lp);
            }

            // The label appears only past three replies, matching the three-reply cap in addReply,
            // and shows the full replyCount.
            if (items.replyCount > 3) {
                vh.moreComment.setVisibility(View.VISIBLE);
                vh.moreComment.setText("共" + items.replyCount + "条回复 >");
            } else {
                vh.moreComment.setVisibility(View.GONE);
            }
        } else {
            vh.replyListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * When the item is not yet expanded, measures the detail text with the content view's paint
     * and contentWidth. If it runs past five lines, it shows a shortened text and the expand
     * control. Tapping the control shows the full text, hides the control and sets the item's
     * flag, so later rebinds take the first branch.
     */
    private void bindContent(final ViewHolder vh, final int contentWidth, final GameCommentItem item) {
        if (item.isShowCompleteCommentContent) {
            vh.showCompleteContent.setVisibility(View.GONE);
            vh.content.setEmojiText(item.getDetail());
        } else {
            // longer than five lines: show a shortened text and an expand link
            if (EmojiTextView.exceedsMaxLines(vh.content.getPaint(),
                    contentWidth, item.getDetail(), 5)) {
                vh.content.setEmojiText(
                        EmojiTextView.getEllipsizedText(vh.content.getPaint(),
                                contentWidth, item.getDetail(), 5, "... 展开", "..."));

                vh.showCompleteContent.setVisibility(View.VISIBLE);
                // The tag is reset on each bind to this item's full text, so the click handler
                // below reads the text of the comment the row now shows.
                vh.showCompleteContent.setTag(item.getDetail());
                vh.showCompleteContent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String text = (String) vh.showCompleteContent.getTag();
                        vh.content.setEmojiText(text);
                        vh.showCompleteContent.setVisibility(View.GONE);
                        item.isShowCompleteCommentContent = true;
                    }
                });
            } else {
                vh.content.setEmojiText(
                        item.getDetail());
                vh.showCompleteContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the avatar at the 80 format, opens the profile by user ID on tap, and shows the remark
     * when it is non-empty, else the nick.
     */
    private void bindUser(ViewHolder vh, final GameCommentItem item) {
        ActivityLauncher.loadImageFormat(vh.avatar,
                item.getUserInfo().getAvatar(), Config.NetFormat.FORMAT_80);
        vh.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.openProfileDetailById(context, item.getUserInfo().getUserID());
            }
        });
        vh.nick.setEmojiText(
                StringUtils.isNotEmpty(item.getUserInfo().getUserRemark()) ? item.getUserInfo().getUserRemark() : item.getUserInfo().nick);

        UserBaseInfo userInfo = item.getUserInfo();

        int identityColor = userInfo.getIdentityColor();
        // A zero identity colour means no badge. Otherwise the title is shown on the badge's
        // background, tinted with that colour.
        if (identityColor != 0) {
            vh.honor.setText(userInfo.getIdentityTitle());
            vh.honor.setVisibility(View.VISIBLE);
            // mutate gives this view its own drawable state, so tinting one badge does not
            // recolour other views that share the same background resource. The cast expects the
            // layout to give the badge a GradientDrawable background.
            GradientDrawable background = (GradientDrawable)vh.honor.getBackground().mutate();
            background.setColor(userInfo.getIdentityColor());
        } else {
            vh.honor.setVisibility(View.GONE);
        }
    }
}
