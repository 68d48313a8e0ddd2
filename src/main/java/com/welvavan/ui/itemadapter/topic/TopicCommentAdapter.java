/*
 * Binds a list of topic comments to rows that show the author's avatar, display name, honor badge,
 * time, text, an optional quoted reply and a praise toggle. getView reuses a holder kept in the
 * view tag and calls bindComment, which calls bindUser for the author part. Clicks on the row and
 * on the praise count go to the CommentActionListener given to setActionListener, along with the
 * row position; a click on the avatar opens the author's profile directly. The comment list is
 * held by reference, so the count and items follow whatever the caller does to it.
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.topic.TopicCommentItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.List;

public class TopicCommentAdapter extends BaseAdapter implements GameItemListener
{
    private List<TopicCommentItem> commentList;
    private CommentActionListener listener;

    /**
     * Stores the list reference without copying it.
     */
    public TopicCommentAdapter(List<TopicCommentItem> commentList)
    {
        this.commentList = commentList;
    }

    public void setActionListener(CommentActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns the same object as getComment, typed as Object for the adapter contract.
     */
    public Object getItem(int position)
    {
        return getComment(position);
    }

    @Override
    public int getCount()
    {
        return this.commentList.size();
    }

    public TopicCommentItem getComment(int position)
    {
        return this.commentList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so a comment's id changes when comments are inserted or removed
        // above it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        CommentHolder holder;
        if (convertView == null) {
            holder = new CommentHolder();
            // Inflates against the parent with attachToRoot false, so the parent's layout params
            // apply while ListView attaches the view itself.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_topic_comment, parent, false);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);

            holder.avatarView = (PaintView) convertView.findViewById(R.id.avatar);
            holder.nickView = (EmojiTextView) convertView.findViewById(R.id.nick);
            holder.honorView = (TextView) convertView.findViewById(R.id.tv_honor);
            holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.replyContainer = convertView.findViewById(R.id.rly_reply_container);
            holder.replyAuthorView = (EmojiTextView) convertView.findViewById(R.id.tv_reply_author);
            holder.replyContentView = (EmojiTextView) convertView.findViewById(R.id.tv_reply_content);
            holder.commentContentView = (EmojiTextView) convertView
                    .findViewById(R.id.tv_comment_content);
            holder.praiseCountView = (CheckedTextView) convertView
                    .findViewById(R.id.tv_praise_count);

            convertView.setTag(holder);
        } else
            holder = (CommentHolder) convertView.getTag();

        Context context = parent.getContext();
        bindComment(holder, context, getComment(position), position);

        // The click listener is set again on every bind, so the captured position matches the
        // row's current item and not the one it was first built for.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                listener.onItemClick(position);
            }
        });
        return convertView;
    }

    private void bindComment(CommentHolder holder,
                             Context context,
                             TopicCommentItem item,
                             final int position)
    {
        bindUser(holder, context, item.user);
        holder.createTimeView.setText(DateUtils.formatTime(item.updateTime));
        holder.commentContentView.setText(item.text);

        // The reply block shows only when a referenced comment exists and its user id is non-zero;
        // otherwise it is hidden, which also covers recycled rows.
        if (item.refComment == null || item.refComment.getUserId() == 0) {
            holder.replyContainer.setVisibility(View.GONE);
        } else {
            holder.replyContainer.setVisibility(View.VISIBLE);
            // The label is the remark if it is not empty, else the nick, followed by a colon; an
            // empty remark with nick "Ann" gives "Ann:".
            holder.replyAuthorView.setText(new StringBuilder()
                    .append(StringUtils.isNotEmpty(item.refComment.getUserRemark()) ? item.refComment
                            .getUserRemark() : item.refComment.getNick()).append(":").toString());
            String replyContent = item.refComment.getText();
            // A referenced comment that is deleted shows the deleted-comment string instead of its
            // text.
            if (item.refComment.refCommentIsDeleted())
                replyContent = context.getString(R.string.comment_deleted);
            holder.replyContentView.setText(replyContent);
        }

        // The checked state reflects isPraise, and the text is the praise count as a plain number.
        holder.praiseCountView.setChecked(item.isPraise());
        holder.praiseCountView.setText(String.valueOf(item.praiseCount));
        holder.praiseCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                listener.onPraiseClick(position);
            }
        });
    }

    private void bindUser(CommentHolder holder, final Context context, final UserBaseInfo user)
    {
        // The avatar is loaded in the 80 network format; tapping it opens the profile of this user
        // id.
        ActivityLauncher.loadImageFormat(holder.avatarView, user.getAvatar(),
                Config.NetFormat.FORMAT_80);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ActivityLauncher.openProfileDetailById(context, user.getUserID());
            }
        });

        // The remark wins over the nick when it is not empty, and the result is shortened by
        // FormatUtils.truncate with a limit of 12.
        String nickDisplay = StringUtils.isNotEmpty(user.userRemark) ? user.userRemark : user.nick;
        holder.nickView.setText(FormatUtils.truncate(nickDisplay, 12));

        // A zero identity color means the user has no badge, so the honor view is hidden.
        if (user.getIdentityColor() != 0) {
            holder.honorView.setText(user.getIdentityTitle());
            holder.honorView.setVisibility(View.VISIBLE);
            // mutate() gives this view its own drawable state, so recoloring one badge does not
            // recolor badges on other rows that share the same background resource.
            GradientDrawable bgShape = (GradientDrawable) holder.honorView.getBackground().mutate();
            bgShape.setColor(user.getIdentityColor());
        } else {
            holder.honorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void applySkin(ListViewSkinSetter listViewSkinSetter)
    {
    }

    /**
     * Both callbacks receive the adapter position, and getComment(position) resolves the item.
     */
    public interface CommentActionListener
    {
        void onItemClick(int position);

        void onPraiseClick(int position);
    }

    private static class CommentHolder
    {
        PaintView avatarView;
        EmojiTextView nickView;
        TextView honorView;
        TextView createTimeView;
        View replyContainer;
        EmojiTextView replyAuthorView;
        EmojiTextView replyContentView;
        CheckedTextView praiseCountView;
        EmojiTextView commentContentView;
        LinearLayout rootLayout;
    }
}
