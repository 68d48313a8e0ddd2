/*
 * Renders news rows in two layouts: item_news_small_img when an item has covers and
 * item_news_no_img otherwise. getItemViewType decides the type from the item's covers, and getView
 * uses that same type to pick the layout and holder class, so a recycled row handed back by the
 * list carries the matching holder in its tag. Both bind methods set the title, formatted publish
 * time and "N评论" count, and install a click listener that opens the news detail with the
 * statistics page path given at construction. applySkin tells a ListViewSkinSetter which theme
 * attributes colour the title, comment count and divider.
 */
package com.welvavan.ui.itemadapter.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.news.News;
import com.welvavan.utils.DateUtils;
import com.welvavan.ActivityLauncher;

import java.util.ArrayList;

/**
 * @brief 有图和无图两种布局，每个布局尽量简单
 */
public class NewsDefaultItemAdapter extends NewsListAdapter implements GameItemListener {

    private LayoutInflater mInflater = null;

    // @brief item的两种ViewType
    private static final int TYPE_IMAGE = 1;
    /**
     * View type values must stay below getViewTypeCount, so 1 and 2 fit within the count of 3.
     */
    private static final int TYPE_TEXT = 2;

    /**
     * Cover corner radius: 3 dp converted to pixels once in the constructor and reused for every
     * image load.
     */
    private int cornerRadius;
    /**
     * Passed to the detail screen as the download statistics page path for every clicked row.
     */
    private String statPagePath;

    public NewsDefaultItemAdapter(Context context, ArrayList<News> newsData, String statDownloadPagepath) {
        // The caller's list is held directly, replacing the base class's empty list, so updateData
        // changes it in place.
        newsList = newsData;
        mInflater = LayoutInflater.from(context);
        cornerRadius = DensityUtils.dipToPx(context, 3);
        statPagePath = statDownloadPagepath;
    }

    @Override
    public int getItemViewType(int position) {
        News news = getNews(position);
        // Any item with a non-empty covers list gets the image layout; an item without covers gets
        // the text-only one.
        if (!StringUtils.isEmpty(news.covers)) {
            return TYPE_IMAGE;
        }
        return TYPE_TEXT;
    }

    @Override
    public int getViewTypeCount() {
        // The list keeps one pool of recycled views per type, sized by this count.
        return 3;
    }

    @Override
    public int getCount() {
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int i) {
        return getNews(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    public News getNews(int i) {
        return newsList.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The type is computed before the branch because the list only hands back a recycled view
        // of the same type, so the tag can be cast to the matching holder.
        final int type = getItemViewType(i);
        final News item = getNews(i);
        if (type == TYPE_IMAGE) {
            ImageViewHolder holder = null;
            if (view == null) {
                holder = new ImageViewHolder();
                view = mInflater.inflate(R.layout.item_news_small_img, null);

                holder.videoImg = (PaintView) view.findViewById(R.id.video_img);
                holder.imgCounts = (TextView) view.findViewById(R.id.img_counts);
                holder.videoTag = (ImageView) view.findViewById(R.id.iv_video_tag);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.commentCounts = (TextView) view.findViewById(R.id.comment_counts);
                holder.time = (TextView) view.findViewById(R.id.timing);
                holder.splitItem = view.findViewById(R.id.split_item);
                holder.rootContainer = view.findViewById(R.id.root_container);

                view.setTag(holder);
            } else {
                holder = (ImageViewHolder) view.getTag();
            }
            bindImageViewHolder(holder, item);

        } else {
            TextViewHolder holder = null;
            if (view == null) {
                holder = new TextViewHolder();
                view = mInflater.inflate(R.layout.item_news_no_img, null);

                holder.title = (TextView) view.findViewById(R.id.title);
                holder.commentCounts = (TextView) view.findViewById(R.id.comment_counts);
                holder.time = (TextView) view.findViewById(R.id.timing);
                holder.splitItem = view.findViewById(R.id.split_item);
                holder.rootContainer = view.findViewById(R.id.root_container);

                view.setTag(holder);
            } else {
                holder = (TextViewHolder) view.getTag();
            }

            bindTextViewHolder(holder, item);
        }
        return view;
    }

    /**
     * @param news
     * @brief 绑定无图item
     */
    private void bindTextViewHolder(TextViewHolder holder, final News news) {
        if (news != null) {
            holder.title.setText(news.title);
            holder.time.setText(DateUtils.formatTime(news.publishTime));

            // Comment count with suffix, e.g. cmtCount 12 shows "12评论".
            holder.commentCounts.setText(String.format("%d评论", news.cmtCount));

            // Set on each bind so the click opens the news for this row rather than the one the
            // recycled view showed before.
            holder.rootContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create()
                            .setNewsId(news.infoId)
                            .setDownloadStatisticPage("page_news_detail")
                            .setDownloadStatisticPagepath(statPagePath);
                    ActivityLauncher.openNewsDetail(view.getContext(), builder.build());
                }
            });
        }
    }

    /**
     * @param news
     * @brief 绑定有图item
     */
    private void bindImageViewHolder(ImageViewHolder holder, final News news) {
        if (news != null) {
            // In getView this always holds, since the image type requires covers; only the first
            // cover is shown.
            if (!StringUtils.isEmpty(news.covers)) {
                loadImage(holder.videoImg, news.covers.get(0));
                // The count badge appears only for several images, e.g. imgCount 3 shows "3图";
                // with 1 it is hidden so a recycled row drops an old badge.
                if (news.imgCount > 1) {
                    holder.imgCounts.setVisibility(View.VISIBLE);
                    holder.imgCounts.setText(String.format("%d图", news.imgCount));
                } else {
                    holder.imgCounts.setVisibility(View.GONE);
                }
            }

            // This layout's video marker is always hidden.
            holder.videoTag.setVisibility(View.GONE);
            holder.title.setText(news.title);
            holder.time.setText(DateUtils.formatTime(news.publishTime));
            holder.commentCounts.setText(String.format("%d评论", news.cmtCount));
            holder.rootContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create()
                            .setNewsId(news.infoId)
                            .setDownloadStatisticPage("page_news_detail")
                            .setDownloadStatisticPagepath(statPagePath);
                    ActivityLauncher.openNewsDetail(view.getContext(), builder.build());
                }
            });
        }
    }

    /**
     * @param paintImg
     * @param imgUrl
     * @brief 加载圆角封面图
     */
    private void loadImage(PaintView paintImg, String imgUrl) {
        // Center-cropped cover with corners rounded by cornerRadius and theme-dependent
        // placeholder and error images.
        paintImg.setUri(UriUtils.parseUrl(imgUrl))
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceHolderResId(
                        ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .setErrorResId(
                        ThemeUtils.isDayMode() ? R.drawable.err_holder_normal : R.drawable.err_holder_night_normal)
                .setRadius(cornerRadius)
                .setFadeDuration(150)
                .loadImage();
    }

    @Override
    public void applySkin(ListViewSkinSetter lvss) {
        // Maps view ids to theme attributes: title text, comment count text and the split_item
        // background follow the active skin.
        lvss.textColor(R.id.title, R.attr.textColorSixthNew)
                .textColor(R.id.comment_counts, R.attr.textColorTopicDetailContent)
                .background(R.id.split_item, R.attr.splitColorTertiary);
    }

    /**
     * Holders cache a row's children; the image holder adds the cover, image count and video
     * marker views.
     */
    private class TextViewHolder {
        public TextView title;
        public TextView commentCounts;
        public TextView time;
        public View splitItem;
        public View rootContainer;
    }

    private class ImageViewHolder {
        public PaintView videoImg;
        public TextView imgCounts;
        public ImageView videoTag;
        public TextView title;
        public TextView commentCounts;
        public TextView time;
        public View splitItem;
        public View rootContainer;
    }
}
