/*
 * Binds a list of news items to recycled list rows, choosing one of two layouts per item from its
 * cover type. Picture and video items share a small-image layout with a cover and an image count,
 * while any other cover type uses a text-only layout. getView inflates a layout only when no
 * recycled view is supplied, caches its child views in a holder stored as the view's tag, and then
 * hands the holder to a binder for that layout. Both binders finish in bindCommonFields, which
 * fills the title, time and comment count and wires the row click to the news detail screen for
 * that item.
 */
package com.welvavan.ui.itemadapter.news;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.http.HttpConfig;
import com.welvavan.module.news.News;
import com.welvavan.utils.DateUtils;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;

public class NewsSimpleItemAdapter extends NewListAdapter implements GameItemListener {
    /**
     * Type ids returned by getItemViewType; the pic and video ids share one layout and binder, so
     * a recycled view of either type carries a SmallImgHolder, while the no-image id always
     * carries a NoImgHolder.
     */
    private static final int VIEW_TYPE_PIC = 1;
    private static final int VIEW_TYPE_VIDEO = 2;
    private static final int VIEW_TYPE_NO_IMG = 3;

    private Context mContext;
    private LayoutInflater mInflater = null;

    public NewsSimpleItemAdapter(Context context, ArrayList<News> infos) {
        super();
        this.newsList = infos;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        News info = getNewsItem(position);
        // Any of the three picture cover types maps to the picture row; a null coverType fails
        // every equals check and falls through to the no-image row.
        if ("pic-3".equals(info.coverType) || "pic-1".equals(info.coverType) || "pic-2".equals(info.coverType)) {
            return VIEW_TYPE_PIC;
        }

        // Only these two video cover types select the video row; bindSmallImgItem later shows the
        // video tag just for "video-2".
        if ("video-2".equals(info.coverType) || "video-1".equals(info.coverType)) {
            return VIEW_TYPE_VIDEO;
        }

        return VIEW_TYPE_NO_IMG;
    }

    @Override
    public int getViewTypeCount() {
        // The list view expects every type id to lie between 0 and this count minus one, so a
        // count of 4 covers the ids 1 to 3 used here.
        return 4;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView and getNewsItem are never asked for a position
        // in that case.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return getNewsItem(position);
    }

    public News getNewsItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is computed before the item is bound so that a recycled convertView, which the
        // list hands back for the same type, can be cast to the matching holder class below.
        int itemType = getItemViewType(position);
        final News newsItem = getNewsItem(position);
        if (itemType == VIEW_TYPE_PIC || itemType == VIEW_TYPE_VIDEO) {
            SmallImgHolder holder = null;
            // Views are looked up once per inflated row; later binds reuse the cached holder from
            // the tag instead of searching the view tree again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_news_small_img, null);

                holder = new SmallImgHolder();
                holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.video_img);
                holder.splitView = convertView.findViewById(R.id.split_item);
                holder.rootView = convertView.findViewById(R.id.root_container);
                holder.videoTagView = convertView.findViewById(R.id.iv_video_tag);
                holder.imgCountView = (TextView) convertView.findViewById(R.id.img_counts);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.timeView = (TextView) convertView.findViewById(R.id.timing);
                holder.commentCountView = (TextView) convertView.findViewById(R.id.comment_counts);

                convertView.setTag(holder);
            } else {
                holder = (SmallImgHolder) convertView.getTag();
            }
            bindSmallImgItem(holder, newsItem);
        } else {
            NoImgHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_news_no_img, null);

                holder = new NoImgHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.rootView = convertView.findViewById(R.id.root_container);
                holder.timeView = (TextView) convertView.findViewById(R.id.timing);
                holder.commentCountView = (TextView) convertView.findViewById(R.id.comment_counts);
                holder.splitView = convertView.findViewById(R.id.split_item);

                convertView.setTag(holder);
            } else {
                holder = (NoImgHolder) convertView.getTag();
            }
            bindNoImgItem(holder, newsItem);
        }
        return convertView;
    }

    private void bindSmallImgItem(SmallImgHolder holder, News info) {
        if (info == null)
            return;

        // The video tag and the image count take turns: "video-2" shows the tag, while "video-1"
        // and the picture types show the count, which the next block may hide again.
        if ("video-2".equals(info.coverType)) {
            holder.videoTagView.setVisibility(View.VISIBLE);
            holder.imgCountView.setVisibility(View.GONE);
        } else {
            holder.videoTagView.setVisibility(View.GONE);
            holder.imgCountView.setVisibility(View.VISIBLE);
        }

        // Only the first cover is loaded. The count text appears only above one image, for example
        // imgCount 3 gives "3" followed by the suffix, while 0 or 1 hides the count view.
        if (!StringUtils.isEmpty(info.covers)) {
            loadCover(holder.coverImage, info.covers.get(0));
            if (info.imgCount > 1) {
                holder.imgCountView.setText(String.format("%d图", info.imgCount));
            } else {
                holder.imgCountView.setVisibility(View.GONE);
            }
        } else {
            holder.imgCountView.setVisibility(View.GONE);
            // Without covers the image view is given a null uri and only the theme's placeholder,
            // so a recycled row does not keep the previous item's cover.
            holder.coverImage.loadUri(null)
                .setPlaceholderResId(ThemeUtils.isDayMode() ?
                    R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .setImageLoader(HttpConfig.getInstance().getImageLoader());
        }
        bindCommonFields(holder.titleView, holder.timeView, holder.commentCountView, holder.rootView, info);
    }

    private void bindNoImgItem(NoImgHolder holder, News info) {
        if (info == null)
            return;

        bindCommonFields(holder.titleView, holder.timeView, holder.commentCountView, holder.rootView, info);
    }

    private void loadCover(NetworkImageView iv, String coverURL) {
        // Placeholder and error images are chosen from the current day or night mode on every
        // bind, and the request is tagged with the adapter's context.
        iv.loadUri(Uri.parse(coverURL))
            .setDisplayScaleType(ImageView.ScaleType.CENTER_CROP)
            .setPlaceholderResId(ThemeUtils.isDayMode() ?
                R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
            .setErrorResId(ThemeUtils.isDayMode() ?
                R.drawable.err_holder_normal : R.drawable.err_holder_night_normal)
            .setFadeDuration(150)
            .setRequestTag(mContext)
            .setImageLoader(HttpConfig.getInstance().getImageLoader());
    }

    private void bindCommonFields(TextView titleView, TextView timeView, TextView commentCountView,
                                  View rootView, final News info) {
        titleView.setText(info.title);
        // publishTime is passed straight to DateUtils.formatTime, which produces the shown time
        // text.
        timeView.setText(DateUtils.formatTime(info.publishTime));
        commentCountView.setText(String.format("%d评论", info.cmtCount));

        // A new listener is created on every bind so it captures the current item; keeping the old
        // one on a recycled row would open the previous item's detail page.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openNewsDetail(v.getContext(), info.infoId);
            }
        });
    }

    private static class SmallImgHolder {
        public NetworkImageView coverImage;
        public TextView imgCountView;
        public View videoTagView;
        public TextView titleView;
        public TextView timeView;
        public TextView commentCountView;
        public View rootView;
        public View splitView;
    }

    private static class NoImgHolder {
        public NetworkImageView coverImage;
        public TextView titleView;
        public TextView timeView;
        public TextView commentCountView;
        public View rootView;
        public View splitView;
    }

    @Override
    public void applySkin(ListViewSkinSetter builder) {
    }

}
