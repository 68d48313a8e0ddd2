/*
 * Builds the rows of a news feed that mixes news items with adverts, and renders each row as
 * either a news card or an advert card. updateData stores the incoming advert lists and news,
 * flattens them into items and passes them to mixAdverts. mixAdverts keeps the news order and
 * splices in one advert from each advert list. notifyDataSetChanged then makes the list view call
 * getCount, getItemViewType and getView against the new items. getView reuses row views through
 * holder objects kept in each view's tag, and the bind methods fill those holders and set click
 * handlers that open a game or news detail screen.
 */
package com.welvavan.ui.itemadapter.news;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.home.NewsAdvert;
import com.welvavan.module.home.NewsAdvertList;
import com.welvavan.module.news.News;
import com.welvavan.utils.DateUtils;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewsGameAdvAdapter extends BaseAdapter {

    /**
     * View type values must lie in 0 to getViewTypeCount() - 1 for BaseAdapter, and 1 and 2 fit
     * within the count of 3 returned below.
     */
    private static final int TYPE_ADVERT = 1;
    private static final int TYPE_NEWS = 2;

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Rows actually shown, rebuilt on every updateData call from the accumulated adverts and
     * newsList.
     */
    private List<Object> items = new ArrayList<>();
    private List<NewsAdvertList> adverts = new ArrayList<>();
    private List<News> newsList = new ArrayList<>();

    public NewsGameAdvAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * With clear false, the new advert lists and news are appended to what earlier calls stored,
     * so each page adds to the feed. With clear true, earlier data is dropped first. Either way
     * items is rebuilt from scratch, so every call picks its adverts again from the current
     * uptime.
     */
    public void updateData(List<NewsAdvertList> list, List<News> news, boolean clear) {
        if (clear) {
            adverts.clear();
            newsList.clear();
        }

        items.clear();

        if (!StringUtils.isEmpty(list)) {
            adverts.addAll(list);
        }

        if (!StringUtils.isEmpty(news)) {
            newsList.addAll(news);
        }
        items.addAll(adverts);
        items.addAll(newsList);

        // mixAdverts returns a new list, so items is replaced rather than edited in place.
        items = mixAdverts(items);

        notifyDataSetChanged();
    }

    // Inserts one advert of each advert list at that list's position, picked by the current uptime.
    private List<Object> mixAdverts(List<Object> src) {
        // Null or empty input yields a fresh empty list instead of null, so items always has a
        // size for getCount.
        if (StringUtils.isEmpty(src)) {
            return new ArrayList<>();
        }

        // Non-advert entries keep their relative order, and the index inserts below go into this
        // list.
        List<Object> newData = new LinkedList<>();
        List<NewsAdvertList> advertData = new LinkedList<>();
        for (Object o : src) {
            if (o instanceof NewsAdvertList) {
                advertData.add((NewsAdvertList) o);
            } else {
                newData.add(o);
            }
        }

        // Positions are applied in advert list order, so an insert at a lower index pushes adverts
        // placed earlier down by one. An index past the end is clamped to the end: with 3 news
        // items and position 5, the advert goes at index 3. The pick is uptime in milliseconds
        // modulo the list size, so 10007 ms with 3 entries selects entry 1. A list with no entries
        // inserts nothing.
        for (NewsAdvertList advert : advertData) {
            if (!StringUtils.isEmpty(advert.listOnPosition)) {
                newData.add(Math.min(advert.position, newData.size()),
                        advert.listOnPosition.get((int) (SystemClock.elapsedRealtime() % advert.listOnPosition.size())));
            }
        }
        return newData;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a News counts as an advert row, and getView then casts it to
        // NewsAdvert.
        Object obj = getItem(position);
        if (obj instanceof News) {
            return TYPE_NEWS;
        } else {
            return TYPE_ADVERT;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id does not follow its row when updateData reorders the
        // items or picks different adverts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        final Object obj = getItem(position);
        View targetView = null;
        NewsHolder newsHolder;
        AdvertHolder advertHolder;
        if (viewType == TYPE_NEWS) {
            // The list view passes back only a convertView made for the same view type, so the tag
            // cast in the else branch matches the holder created here. Inflating with a null
            // parent means the layout root's own layout parameters are not applied.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_news_big_img, null);
                newsHolder = new NewsHolder();
                newsHolder.image = (PaintView) convertView.findViewById(R.id.video_img);
                newsHolder.videoTag = convertView.findViewById(R.id.iv_video_tag);
                newsHolder.rootView = convertView.findViewById(R.id.root_container);
                newsHolder.divider = convertView.findViewById(R.id.split_item);
                newsHolder.imageCount = (TextView) convertView.findViewById(R.id.img_counts);
                newsHolder.titleText = (TextView) convertView.findViewById(R.id.title);
                newsHolder.timeText = (TextView) convertView.findViewById(R.id.timing);
                newsHolder.commentCount = (TextView) convertView.findViewById(R.id.comment_counts);
                convertView.setTag(newsHolder);
            } else {
                newsHolder = (NewsHolder) convertView.getTag();
            }
            targetView = convertView;
            bindNews(newsHolder, (News) obj);
        } else {
            if (convertView == null) {
                advertHolder = new AdvertHolder();
                convertView = mInflater.inflate(R.layout.item_news_advert, null);
                advertHolder.image = (PaintView) convertView.findViewById(R.id.video_img);
                advertHolder.rootView = convertView.findViewById(R.id.root_container);
                advertHolder.divider = convertView.findViewById(R.id.split_item);
                advertHolder.titleText = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(advertHolder);
            } else {
                advertHolder = (AdvertHolder) convertView.getTag();
            }
            targetView = convertView;

            bindAdvert(advertHolder, (NewsAdvert) obj);
        }

        return targetView;
    }

    private void bindAdvert(AdvertHolder holder, final NewsAdvert advert) {
        // A null item returns early, so a recycled view keeps showing whatever it was last bound
        // to.
        if (advert == null) {
            return;
        }

        // The listener captures this advert, so it is set again on every bind to keep clicks tied
        // to the row's current item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openGameDetail(mContext, advert.appID, "find_game_adv");
            }
        });

        holder.titleText.setText(advert.title);
        loadImage(holder.image, advert.image);
    }

    private void bindNews(NewsHolder holder, final News news) {
        if (news == null) {
            return;
        }

        holder.titleText.setText(news.title);
        holder.timeText.setText(DateUtils.formatTime(news.publishTime));
        holder.commentCount.setText(String.format("%d评论", news.cmtCount));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openNewsDetail(v.getContext(), news.infoId);
            }
        });

        // Video covers show the video tag instead of the image count. The count may still be
        // hidden further down.
        if ("video-1".equals(news.coverType)) {
            holder.videoTag.setVisibility(View.VISIBLE);
            holder.imageCount.setVisibility(View.GONE);
        } else {
            holder.videoTag.setVisibility(View.GONE);
            holder.imageCount.setVisibility(View.VISIBLE);
        }

        // Only the first cover is loaded. The count label stays visible only for more than one
        // image: imgCount 4 shows the count text, while 1 hides the label.
        if (!StringUtils.isEmpty(news.covers)) {
            loadImage(holder.image, news.covers.get(0));
            if (news.imgCount > 1) {
                holder.imageCount.setText(String.format("%d图", news.imgCount));
            } else {
                holder.imageCount.setVisibility(View.GONE);
            }
        } else {
            // An empty URL is still passed, so the image view is loaded again for this row as
            // well.
            loadImage(holder.image, "");
            holder.imageCount.setVisibility(View.GONE);
        }

    }

    /**
     * Placeholder and error drawables follow the day or night theme at bind time, so a row bound
     * before a theme switch keeps the old drawables until it is bound again.
     */
    private void loadImage(PaintView image, String url) {
        image.setUri(UriUtils.formatImageUrl(url))
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .setErrorResId(ThemeUtils.isDayMode() ? R.drawable.err_holder_normal : R.drawable.err_holder_night_normal)
                .setFadeDuration(150)
                .loadImage();
    }

    /**
     * Child views of a news row, stored as the row view's tag so that a recycled row skips the
     * lookups.
     */
    private static class NewsHolder {
        public View rootView;
        public PaintView image;
        public View videoTag;
        public TextView imageCount;
        public TextView titleText;
        public TextView timeText;
        public TextView commentCount;
        public View divider;
    }

    private static class AdvertHolder {
        public View rootView;
        public PaintView image;
        public TextView titleText;
        public View divider;
    }
}
