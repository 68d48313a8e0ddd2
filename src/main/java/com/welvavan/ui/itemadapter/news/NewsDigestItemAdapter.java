/*
 * Renders every news item as one digest card, item_news_digest, with a cover, a video marker or
 * image count, a bold title, time and a plain comment count. getView inflates the card once, keeps
 * its child views in a DigestViewHolder tag, and bindHolder rebinds each part per position,
 * handing the text fields and click handling to bindText. A click opens the news detail with the
 * page path from the constructor and then logs a digest click event.
 */
package com.welvavan.ui.itemadapter.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.news.News;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.DateUtils;
import com.welvavan.ActivityLauncher;

import java.util.ArrayList;

public class NewsDigestItemAdapter extends NewsListAdapter {

    private LayoutInflater mInflater = null;
    private String statPagePath;
    /**
     * Kept for converting the 3 dp corner radius to pixels in loadImage.
     */
    private Context mContext;

    public NewsDigestItemAdapter(Context context, ArrayList<News> newsData, String statDownloadPagepath) {
        this.newsList = newsData;
        mContext = context;
        statPagePath = statDownloadPagepath;
        mInflater = LayoutInflater.from(context);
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
        // Unlike the other adapters here, the row id is its position.
        return i;
    }

    public News getNews(int i) {
        return newsList.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final News item = getNews(i);
        DigestViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_news_digest, null);
            holder = new DigestViewHolder();
            holder.videoImg = (PaintView) view.findViewById(R.id.video_img);
            holder.videoTag = view.findViewById(R.id.iv_video_tag);
            holder.rootContainer = view.findViewById(R.id.rly_content_container);
            holder.splitItem = view.findViewById(R.id.split_item);
            holder.imgCounts = (TextView) view.findViewById(R.id.img_counts);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.time = (TextView) view.findViewById(R.id.timing);
            holder.commentCounts = (TextView) view.findViewById(R.id.comment_counts);

            view.setTag(holder);
        } else {
            holder = (DigestViewHolder) view.getTag();
        }
        bindHolder(holder, item);
        return view;
    }

    private void bindHolder(DigestViewHolder holder, News item) {
        if (item != null) {
            // 视频封面显示视频标记，不显示图片数
            if ("video-1".equals(item.coverType)) {
                holder.videoTag.setVisibility(View.VISIBLE);
                holder.imgCounts.setVisibility(View.GONE);
            } else {
                holder.videoTag.setVisibility(View.GONE);
                holder.imgCounts.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(item.covers)) {
                loadImage(holder.videoImg, item.covers.get(0));
                // Only the text is set here; visibility stays as chosen above, so a video with 4
                // images keeps the count hidden while a non-video shows "4图", and one image hides
                // it.
                if (item.imgCount > 1) {
                    holder.imgCounts.setText(String.format("%d图", item.imgCount));
                } else {
                    holder.imgCounts.setVisibility(View.GONE);
                }
            } else {
                // Without covers the load still runs so the image view is rebound for this row,
                // and the count is hidden.
                loadImage(holder.videoImg, "");
                holder.imgCounts.setVisibility(View.GONE);
            }
            bindText(holder.title, holder.time, holder.commentCounts, holder.rootContainer, item);
        }
    }

    private void loadImage(PaintView paintImg, String imgUrl) {
        // Radius is recomputed on each call; only the top two corners are rounded, and the
        // placeholder is the same image in both themes while the error image follows the day or
        // night mode.
        float radius = DensityUtils.dipToPx(mContext, 3);
        paintImg.setUri(UriUtils.parseUrl(imgUrl))
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceHolderResId(R.drawable.placeholder_home_digest)
                .setErrorResId(
                        ThemeUtils.isDayMode() ? R.drawable.err_holder_normal : R.drawable.err_holder_night_normal)
                .setFadeDuration(150)
                .setTopLeftRadius(radius)
                .setTopRightRadius(radius)
                .loadImage();
    }

    private void bindText(TextView title, TextView time, TextView commentCounts, View rootContainer,
                          final News news) {
        // Bold is applied on every bind; the comment count shows the bare number, e.g. 12, with no
        // suffix.
        title.getPaint().setFakeBoldText(true);
        title.setText(news.title);
        time.setText(DateUtils.formatTime(news.publishTime));
        commentCounts.setText(String.valueOf(news.cmtCount));

        rootContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create()
                        .setNewsId(news.infoId)
                        .setDownloadStatisticPage("page_news_detail")
                        .setDownloadStatisticPagepath(statPagePath);
                ActivityLauncher.openNewsDetail(view.getContext(), builder.build());
                // The event is logged after the detail screen is launched.
                StatisticsManager.getInstance().trackEvent("click_digest_page_news_item_detail");
            }
        });
    }

    /**
     * splitItem is looked up but not changed while binding.
     */
    private static class DigestViewHolder {
        public PaintView videoImg;
        public TextView imgCounts;
        public View videoTag;
        public TextView title;
        public TextView commentCounts;
        public TextView time;
        public View splitItem;
        public View rootContainer;
    }
}
