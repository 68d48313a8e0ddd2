/*
 * Shows news items in a ListView, using the newsList inherited from NewsListAdapter. Each item's
 * coverType string picks one of four row layouts: a big image for pic-1 and video-1, three tiles
 * for pic-2, a small image for pic-3 and video-2, and text only for anything else. On first use
 * getView inflates the layout and builds a holder that it stores as the view's tag, and on reuse
 * it reads the holder back. A bind method then fills the covers and image count. bindCommonFields
 * sets the title, date and comment count, plus a click handler that opens the news detail and
 * records a statistics event. Recycling depends on getItemViewType returning the same type the
 * holder was built for.
 */
package com.welvavan.ui.itemadapter.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.news.News;
import com.welvavan.res.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.DateUtils;

public class NewsWifiItemAdapter extends NewsListAdapter implements GameItemListener {
    private static final String TAG = "NewsWifiItemAdapter";


    private LayoutInflater mInflater = null;
    private Context mContext;

    /**
     * View type ids run from 1 to 6. ListView requires each type to be below getViewTypeCount,
     * which returns 7.
     */
    private static final int TYPE_PIC_1 = 1;
    private static final int TYPE_PIC_2 = 2;
    private static final int TYPE_PIC_3 = 3;
    private static final int TYPE_VIDEO_1 = 4;
    private static final int TYPE_VIDEO_2 = 5;
    private static final int TYPE_DEFAULT = 6;

    @Override
    public Object getItem(int i) {
        // Delegates to getNewsItem with no bounds check.
        return getNewsItem(i);
    }

    public NewsWifiItemAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
       
    }

    @Override
    public int getItemViewType(int position) {
        // The item must not be null here. Each constant is compared against coverType, so a null
        // coverType falls through to TYPE_DEFAULT. For example, "video-2" gives TYPE_VIDEO_2,
        // which is 5.
        News item = getNewsItem(position);

        return "pic-1".equals(item.coverType) ? TYPE_PIC_1 :
                ("pic-2".equals(item.coverType) ? TYPE_PIC_2 :
                        ("pic-3".equals(item.coverType) ? TYPE_PIC_3 :
                                ("video-1".equals(item.coverType) ? TYPE_VIDEO_1 :
                                        ("video-2".equals(item.coverType) ? TYPE_VIDEO_2 :
                                                TYPE_DEFAULT))));
    }

    @Override
    public int getViewTypeCount() {
        // Seven covers the highest id, 6; id 0 is never returned.
        return 7;
    }

    @Override
    public int getCount() {
        // newsList is inherited, and a null list yields no rows.
        return newsList == null ? 0 : newsList.size();
    }

    public News getNewsItem(int position) {
            // No null or bounds check; callers pass positions below getCount.
            return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView hands back a convertView only from the same view type, which is what makes the
        // getTag casts in each branch match.
        int type = getItemViewType(position);
        News item = getNewsItem(position);

        // pic-1 and video-1 share the big layout, and bindBigImage tells them apart by coverType.
        if (type == TYPE_PIC_1 || type == TYPE_VIDEO_1) {
            BigImageHolder holder = null;

            if (convertView == null) {
                // Inflated without a parent, so the row root's layout_ attributes from XML are not
                // applied.
                convertView = mInflater.inflate(R.layout.item_news_big_img, null);
                holder = new BigImageHolder();

                holder.videoImage = (PaintView) convertView.findViewById(R.id.video_img);
                holder.videoTagView = convertView.findViewById(R.id.iv_video_tag);
                holder.rootContainer = convertView.findViewById(R.id.root_container);
                holder.splitLine = convertView.findViewById(R.id.split_item);
                holder.imgCountView = (TextView) convertView.findViewById(R.id.img_counts);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.timeView = (TextView) convertView.findViewById(R.id.timing);
                holder.commentCountView = (TextView) convertView.findViewById(R.id.comment_counts);

                // The holder is stored as the tag so later binds skip findViewById.
                convertView.setTag(holder);
            } else {
                holder = (BigImageHolder) convertView.getTag();
            }

            bindBigImage(holder, item);
        } else if (type == TYPE_PIC_2){
            TripleImageHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_news_triple_imgs, null);
                holder = new TripleImageHolder();

                holder.image1 = (PaintView) convertView.findViewById(R.id.img1);
                holder.image2 = (PaintView) convertView.findViewById(R.id.img2);
                holder.image3 = (PaintView) convertView.findViewById(R.id.img3);
                holder.flyContainer = (FrameLayout) convertView.findViewById(R.id.fly_container);
                holder.imgCountView = (TextView) convertView.findViewById(R.id.img_counts);
                holder.splitLine = convertView.findViewById(R.id.split_item);
                holder.rootContainer = convertView.findViewById(R.id.root_container);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.timeView = (TextView) convertView.findViewById(R.id.timing);
                holder.commentCountView = (TextView) convertView.findViewById(R.id.comment_counts);

                convertView.setTag(holder);
            } else {
                holder = (TripleImageHolder) convertView.getTag();
            }

            bindTripleImages(holder, item);
        } else if (type == TYPE_PIC_3 || type == TYPE_VIDEO_2){
            SmallImageHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_news_small_img, null);
                holder = new SmallImageHolder();

                holder.videoImage = (PaintView) convertView.findViewById(R.id.video_img);
                holder.splitLine = convertView.findViewById(R.id.split_item);
                holder.rootContainer = convertView.findViewById(R.id.root_container);
                holder.videoTagView = convertView.findViewById(R.id.iv_video_tag);
                holder.imgCountView = (TextView) convertView.findViewById(R.id.img_counts);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.timeView = (TextView) convertView.findViewById(R.id.timing);
                holder.commentCountView = (TextView) convertView.findViewById(R.id.comment_counts);

                convertView.setTag(holder);
            } else {
                holder = (SmallImageHolder) convertView.getTag();
            }

            bindSmallImage(holder, item);
        } else {//default NO_IMAGE
            // Reached for any other coverType, including null.
            NoImageHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_news_no_img, null);
                holder = new NoImageHolder();

                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.rootContainer = convertView.findViewById(R.id.root_container);
                holder.timeView = (TextView) convertView.findViewById(R.id.timing);
                holder.commentCountView = (TextView) convertView.findViewById(R.id.comment_counts);
                holder.splitLine = convertView.findViewById(R.id.split_item);

                convertView.setTag(holder);
            } else {
                holder = (NoImageHolder) convertView.getTag();
            }

            bindNoImage(holder, item);
        }

        return convertView;
    }

    /**
     * Skips the whole row when the item is null, leaving a recycled view's old content in place.
     */
    private void bindBigImage(BigImageHolder holder,News item){
        if(item  != null){
            
            // INVISIBLE keeps the image's space when there are no covers, so the row keeps its
            // shape.
            holder.videoImage.setVisibility(StringUtils.isEmpty(item.covers) ? View.INVISIBLE : View.VISIBLE);
            if("video-1".equals(item.coverType)){
                holder.videoTagView.setVisibility(View.VISIBLE);
                holder.imgCountView.setVisibility(View.GONE);
            }else{
                holder.videoTagView.setVisibility(View.GONE);
                // For a picture item, the count badge is shown only when there is a cover to sit
                // on.
                holder.imgCountView.setVisibility(StringUtils.isEmpty(item.covers) ? View.GONE : View.VISIBLE);
            }

            if (!StringUtils.isEmpty(item.covers)){
                
                loadCover(holder.videoImage,item.covers.get(0));
                // The count badge shows only for more than one image. For example, imgCount 5
                // gives "5图", while 1 or fewer hides the badge.
                if(item.imgCount > 1 ){
                    holder.imgCountView.setText(String.format("%d图",item.imgCount));
                }else{
                    holder.imgCountView.setVisibility(View.GONE);
                }
            }
            
            // Common fields are bound even when there are no covers.
            bindCommonFields(holder.titleView,holder.timeView,holder.commentCountView, holder.rootContainer, item);
        }
    }

    private void bindSmallImage(SmallImageHolder holder,News item){
        if(item  != null){

            holder.videoImage.setVisibility(StringUtils.isEmpty(item.covers) ? View.INVISIBLE : View.VISIBLE);
            // Same rules as bindBigImage, with video-2 as the video marker.
            if("video-2".equals(item.coverType)){
                holder.videoTagView.setVisibility(View.VISIBLE);
                holder.imgCountView.setVisibility(View.GONE);
            }else{
                holder.videoTagView.setVisibility(View.GONE);
                holder.imgCountView.setVisibility(StringUtils.isEmpty(item.covers) ? View.GONE : View.VISIBLE);
            }

            if (!StringUtils.isEmpty(item.covers)){

                loadCover(holder.videoImage,item.covers.get(0));
                if(item.imgCount > 1 ){
                    holder.imgCountView.setText(String.format("%d图",item.imgCount));
                }else{
                    holder.imgCountView.setVisibility(View.GONE);
                }
            }

            bindCommonFields(holder.titleView,holder.timeView,holder.commentCountView, holder.rootContainer, item);
        }
    }

    private void bindTripleImages(TripleImageHolder holder, News item){
        if(item  != null){
            
            // The three square tiles split the screen width minus 36dp. For example, a 1080px
            // screen at density 3 gives (1080 - 108) / 3 = 324px per tile. Integer division drops
            // any remainder.
            int containerWidth = DensityUtils.getScreenWidth(mContext);
            int spaceWidth = DensityUtils.dipToPx(mContext, 36);
            int itemWidth = (containerWidth - spaceWidth)/3;
            int itemHeight = itemWidth;

            ViewGroup.LayoutParams layoutParams = holder.image1.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;

            layoutParams = holder.image2.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;

            // The third tile's size is set on flyContainer rather than on image3.
            layoutParams = holder.flyContainer.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;

            if(!StringUtils.isEmpty(item.covers)){
                
                // At most the first three covers are loaded and any further entries are ignored.
                // With fewer covers, the remaining tiles are hidden.
                holder.image2.setVisibility(item.covers.size() > 1 ? View.VISIBLE : View.INVISIBLE);
                holder.image3.setVisibility(item.covers.size() > 2 ? View.VISIBLE : View.INVISIBLE);
                for(int i = 0; i < item.covers.size(); i++){
                    switch (i){
                        case 0:
                            loadCover(holder.image1,item.covers.get(0));
                            break;
                        case 1:
                            loadCover(holder.image2,item.covers.get(1));
                            break;
                        case 2:
                            loadCover(holder.image3,item.covers.get(2));
                            break;
                    }
                }

                // Here the badge appears only for more than three images, since three are already
                // on screen. For example, imgCount 7 gives "7图", while 3 or fewer hides it.
                if(item.imgCount > 3){
                    holder.imgCountView.setVisibility(View.VISIBLE);
                    holder.imgCountView.setText(String.format("%d图", item.imgCount));
                }else{
                    holder.imgCountView.setVisibility(View.GONE);
                }

            }

            bindCommonFields(holder.titleView,holder.timeView,holder.commentCountView, holder.rootContainer, item);
        }
    }

    private void bindNoImage(NoImageHolder holder, News item){
        if(item  != null){

            // A text-only row needs nothing beyond the common fields.
            bindCommonFields(holder.titleView,holder.timeView,holder.commentCountView, holder.rootContainer, item);
        }
    }

    private void bindCommonFields(TextView title, TextView time, TextView commentCounts, View root, final News item){
        title.setText(item.title);

        // Formats publishTime with a year, month and day pattern that uses Chinese unit
        // characters.
        time.setText(DateUtils.formatDate(item.publishTime, "yyyy年MM月dd日"));

        commentCounts.setText(String.format("%d", item.cmtCount));
        // The listener is replaced on every bind, so a recycled row opens the item it currently
        // shows.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The builder carries the news id and the page keys used for download statistics.
                 // The event is tracked after the detail screen is launched.
                 NewsDetailParameter.Builder builder = NewsDetailParameter.Builder
                         .create()
                         .setNewsId(item.infoId)
                         .setDownloadStatisticPage("page_news_detail")
                         .setDownloadStatisticPagepath("资讯");
                 ActivityLauncher.openNewsDetail(v.getContext(), builder.build());
                 StatisticsManager.getInstance().trackEvent("click_news_page_item_detail");
            }
        });
    }

    private void loadCover(PaintView imageView, String url){
        // Parses the URL and loads it center-cropped with a 3dp corner radius and a 150ms fade.
        // The placeholder and error drawables follow day or night mode at load time.
        imageView.setUri(UriUtils.parseUrl(url))
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                        R.drawable.place_holder_normal :R.drawable.place_holder_night_normal)
                .setErrorResId(ThemeUtils.isDayMode() ?
                        R.drawable.err_holder_normal : R.drawable.err_holder_night_normal)
                .setRadius(DensityUtils.dipToPx(mContext, 3)).setFadeDuration(150)
                .loadImage();
    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // Pairs the title, comment count and split line with theme attributes.
        setter.textColor(R.id.title, R.attr.textColorSixthNew)
                .textColor(R.id.comment_counts, R.attr.textColorTopicDetailContent)
                .backgroundColor(R.id.split_item, R.attr.splitColorTertiary);
    }

    /**
     * Caches the views of item_news_big_img for one row, used for both pic-1 and video-1.
     */
    private static class BigImageHolder {
        public PaintView videoImage;
        public View videoTagView;
        public View rootContainer;
        public TextView imgCountView;
        public TextView titleView;
        public TextView timeView;
        public TextView commentCountView;
        public View splitLine;
    }

    /**
     * Caches the views of item_news_small_img for one row, used for both pic-3 and video-2.
     */
    private static class SmallImageHolder {
        public PaintView videoImage;
        public View videoTagView;
        public View rootContainer;
        public TextView imgCountView;
        public TextView titleView;
        public TextView timeView;
        public TextView commentCountView;
        public View splitLine;
    }

    /**
     * Caches the views of item_news_triple_imgs. flyContainer is the view sized as the third tile.
     */
    private static class TripleImageHolder {
        public PaintView image1;
        public PaintView image2;
        public PaintView image3;
        public FrameLayout flyContainer;
        public View rootContainer;
        public TextView imgCountView;
        public TextView titleView;
        public TextView timeView;
        public TextView commentCountView;
        public View splitLine;
    }

    /**
     * Caches the views of item_news_no_img. getView never assigns videoImage.
     */
    private static class NoImageHolder {
        public PaintView videoImage;
        public View rootContainer;
        public TextView titleView;
        public TextView timeView;
        public TextView commentCountView;
        public View splitLine;
    }
}
