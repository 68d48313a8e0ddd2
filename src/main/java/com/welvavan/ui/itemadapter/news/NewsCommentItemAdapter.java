/*
 * Binds a list of NewsCommentItem objects to rows of item_news_comment, each showing the
 * commenter's avatar, name and time, an optional quoted reply block and the comment text. getView
 * inflates a row once, caches its child views in a CommentViewHolder stored as the view's tag, and
 * reuses that holder when the list recycles the row. bindView then fills every part from the item
 * at that position. The list passed to the constructor is kept by reference, so updateData adds to
 * or clears the caller's own list before refreshing.
 */
package com.welvavan.ui.itemadapter.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.news.NewsCommentItem;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.DateUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.textview.HyperlinkTextView;

import java.util.ArrayList;
import java.util.List;

public class NewsCommentItemAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * Replaced by the constructor argument; getCount treats a null list as zero rows.
     */
    private List<NewsCommentItem> commentItems = new ArrayList<NewsCommentItem>();
    /**
     * When true, the top split line is shown above the first row only.
     */
    private boolean showTopSplit = false;
    private LayoutInflater mInflater;

    public NewsCommentItemAdapter(Context context, List<NewsCommentItem> items, boolean topSplitShow) {
        this.mContext = context;
        this.commentItems = items;
        this.showTopSplit = topSplitShow;

        mInflater = LayoutInflater.from(context);
    }

    /**
     * If isNeesClean is true, existing comments are dropped first; otherwise data is appended,
     * e.g. 20 rows plus a page of 20 gives 40, and notifyDataSetChanged makes the list redraw.
     */
    public void updateData(List<NewsCommentItem> data, boolean isNeesClean) {
        if (isNeesClean) {
            commentItems.clear();
        }

        commentItems.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commentItems == null ? 0 : commentItems.size();
    }

    @Override
    public Object getItem(int i) {
        return getComment(i);
    }

    public NewsCommentItem getComment(int i) {
        return commentItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so the adapter offers no distinct per-item ids.
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even with zero comments, so an AdapterView never treats this adapter
        // as empty.
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommentViewHolder holder = null;
        final NewsCommentItem item = getComment(i);

        // A null view means no row is available for reuse; otherwise the holder is recovered from
        // the tag set at first inflation.
        if (view == null) {
            holder = new CommentViewHolder();

            view = mInflater.inflate(R.layout.item_news_comment, null);

            holder.avatar = (PaintView) view.findViewById(R.id.avatar);
            holder.nick = (EmojiTextView) view.findViewById(R.id.nick);
            holder.publishTime = (TextView) view.findViewById(R.id.publish_time);

            holder.refLayout = (LinearLayout) view.findViewById(R.id.ref_ll);
            holder.refAuthor = (EmojiTextView) view.findViewById(R.id.refauthor);
            holder.refContent = (HyperlinkTextView) view.findViewById(R.id.refcontent);

            holder.content = (HyperlinkTextView) view.findViewById(R.id.content);

            holder.splitTop = view.findViewById(R.id.split_top);
            holder.splitBottom = view.findViewById(R.id.split_bottom);

            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        bindView(holder, item, i);

        return view;
    }

    private void bindView(CommentViewHolder holder, final NewsCommentItem item, int position) {

        if (item != null) {
            // Visibility is set in both directions because a recycled row may once have been
            // position 0; only position 0 shows the top line, and only when showTopSplit is true.
            holder.splitTop.setVisibility(showTopSplit && position == 0 ? View.VISIBLE : View.GONE);

            // The listener is replaced on every bind so a click logs an event and then opens the
            // profile of this row's user, not one the recycled view showed earlier.
            holder.avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance().trackEvent("click_news_detail_user_avatar");
                    ActivityLauncher.openProfileDetailById(mContext, item.user.userID);
                }
            });
            loadImage(holder.avatar, item.user.avatar);
            // A non-empty remark name takes precedence over the user's nickname, e.g. remark "Sam"
            // wins over nick "sam_01".
            holder.nick.setText(StringUtils.notEmpty(item.user.userRemark) ? item.user.userRemark : item.user.nick);
            holder.publishTime.setText(DateUtils.formatTime(item.createTime));

            // The quoted block appears only for replies; its author line uses the same
            // remark-before-nick rule behind a 回复: prefix.
            if (item.refComment != null) {
                holder.refLayout.setVisibility(View.VISIBLE);
                holder.refAuthor.setText("回复: "
                        + (StringUtils.notEmpty(item.refComment.userRemark) ? item.refComment.userRemark
                                : item.refComment.nick));

                String text = item.refComment.text;
                // state为2表示被引用的评论已删除
                if (item.refComment.state == 2) {
                    text = "此评论已经删除";
                }
                holder.refContent.setText(text);
            } else {
                // Hidden explicitly so a recycled row that showed a quote does not keep it.
                holder.refLayout.setVisibility(View.GONE);
            }

            holder.content.setText(item.text);
        }
    }

    /**
     * Loads the avatar as a center-cropped circle with placeholder and error images chosen by the
     * day or night theme, with a fade duration of 150.
     */
    private void loadImage(PaintView img, String url) {
        img.setUri(UriUtils.parseUrl(url))
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCircle()
                .setPlaceHolderResId(
                        ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .setErrorResId(
                        ThemeUtils.isDayMode() ? R.drawable.err_holder_normal : R.drawable.err_holder_night_normal)
                .setFadeDuration(150).loadImage();
    }

    /**
     * Caches a row's child views after findViewById so rebinding skips the lookups; splitBottom is
     * looked up but bindView does not change it.
     */
    private static class CommentViewHolder {
        private PaintView avatar;
        private EmojiTextView nick;
        private TextView publishTime;

        private LinearLayout refLayout;
        private EmojiTextView refAuthor;
        private HyperlinkTextView refContent;

        private HyperlinkTextView content;

        private View splitTop;
        private View splitBottom;
    }
}
