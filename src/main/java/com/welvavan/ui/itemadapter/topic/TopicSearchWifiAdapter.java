/*
 * Shows topic search results in a list with two row kinds: a triple-image row, and a second row
 * kind whose single holder carries both a picture sub-layout and a text-only sub-layout.
 * getItemViewType returns 1 when an item has at least three images: its own image list if it is
 * not rich, or the images parsed from its detail if it is rich. getView inflates and caches a
 * holder for that type, then hands the item to one of three bind methods. The binders read the
 * shared keyword, title width limit and corner radius fields, and refreshData and clear change the
 * backing list and notify the list view. applySkin maps view ids from all three layouts to theme
 * attributes.
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.res.R;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.ImageInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.login.ImageFormatHelper;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.RichTextUtils;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

public class TopicSearchWifiAdapter extends BaseAdapter implements GameItemListener{

    private Context mContext;

    private LayoutInflater mInflater = null;

    /**
     * Corner radius of 3dp converted to pixels, passed to every image load so all thumbnails share
     * the same rounding.
     */
    private int imageCornerRadius;

    private List<TopicItem> topicItems = new ArrayList<>();

    /**
     * Pixel width a picture-row title may reach before bindPictureItem switches which of its two
     * content views is visible.
     */
    private int titleMaxWidth = 0;

    /**
     * Term highlighted in every title; starts empty and is read only at bind time.
     */
    private String keyword = "";

    public TopicSearchWifiAdapter(Context context){
        mInflater = LayoutInflater.from(context);
        mContext = context;
        int screenWidth = DensityUtils.getScreenWidth(context);
        // Screen width minus 120dp, e.g. a 1080px screen at density 3 gives 1080 - 360 = 720px.
        titleMaxWidth = screenWidth - DensityUtils.dipToPx(context, 120);
        imageCornerRadius = DensityUtils.dipToPx(mContext, 3);
    }

    @Override
    public int getCount() {
        return topicItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list, where getCount is 0; otherwise the position is
        // passed straight to the list.
        return topicItems.size() == 0 ? null : topicItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not tied to a topic and shift when refreshData
        // clears or appends.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        TopicItem item = (TopicItem)getItem(position);
        List<String> images = item.getImages();
        int imgCount = StringUtils.getSize(images);
        // Non-rich items count their plain image list; three or more picks the triple-image
        // layout.
        if ((imgCount >= 3) && (!item.isRich())) return 1;

        // Rich items keep their images inside the detail text, so they are parsed out and counted
        // here; getView and the bind methods parse the detail again.
        ArrayList<ImageInfo> richImages = RichTextUtils.getImageInfosFromDetail(item.getDetail());
        imgCount = StringUtils.getSize(richImages);
        // Rich topics with at least three embedded images use the triple-image layout
        if ((imgCount >= 3) && (item.isRich()))
            return 1;
        // Type 0 covers everything else, such as a non-rich item with one or two images or a rich
        // item with fewer than three embedded images, and is drawn with TopicSearchHolder.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so the list only
        // recycles a convertView into a row of the same type and the holder cast in getView
        // matches the tag.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(getItemViewType(position)==1){
            TripleImageHolder holder;
            if(convertView==null){
                holder = new TripleImageHolder();

                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_topic_selection_triple_imgs, null);
                holder.title = (EmojiTextView)convertView.findViewById(R.id.tv_title);
                holder.content = (EmojiTextView)convertView.findViewById(R.id.tv_content);
                holder.img1 = (PaintView)convertView.findViewById(R.id.img1);
                holder.img2 = (PaintView)convertView.findViewById(R.id.img2);
                holder.img3 = (PaintView)convertView.findViewById(R.id.img3);
                holder.imgCounts = (TextView)convertView.findViewById(R.id.img_counts);
                holder.nick = (EmojiTextView)convertView.findViewById(R.id.tv_nick);
                holder.publishTime = (TextView)convertView.findViewById(R.id.tv_publish_time);
                holder.category = (TextView)convertView.findViewById(R.id.tv_category);
                holder.imagesLayout = convertView.findViewById(R.id.ll_images);
                holder.progressLayout = convertView.findViewById(R.id.tv_send_topic_progressing);
                holder.showTimeView = convertView.findViewById(R.id.ll_show_time_view);
                holder.frame3 = (FrameLayout)convertView.findViewById(R.id.frame_img3);
                // The holder is kept in the view's tag so recycled rows skip the findViewById
                // lookups.
                convertView.setTag(holder);
            }else{
                holder = (TripleImageHolder)convertView.getTag();
            }
            TopicItem data = (TopicItem)getItem(position);
            bindTripleImageItem(holder,data);

        }else{
            TopicSearchHolder holder;
            if(convertView==null){
                holder = new TopicSearchHolder();
                convertView = mInflater.inflate(R.layout.item_wifi_topic_search, null);

                holder.wordRoot = convertView.findViewById(R.id.rly_topic_word);
                holder.titleWord = (EmojiTextView)convertView.findViewById(R.id.tv_title_word);
                holder.contentWord = (EmojiTextView)convertView.findViewById(R.id.tv_content_word);
                holder.nickWord = (EmojiTextView)convertView.findViewById(R.id.tv_nick_word);
                holder.publishTimeWord = (TextView)convertView.findViewById(R.id.tv_publish_time_word);
                holder.categoryWord = (TextView) convertView.findViewById(R.id.tv_category_word);

                holder.pictureLayout = convertView.findViewById(R.id.ll_topic_picture);
                holder.picture = (PaintView)convertView.findViewById(R.id.iv_picture);
                holder.videoTag = (ImageView)convertView.findViewById(R.id.iv_video_tag);
                holder.pictureCount = (TextView)convertView.findViewById(R.id.tv_picture_count);
                holder.titlePicture = (EmojiTextView)convertView.findViewById(R.id.tv_title_picture);
                holder.contentPicture = (EmojiTextView)convertView.findViewById(R.id.tv_content_picture);
                holder.contentPicture2 = (EmojiTextView)convertView.findViewById(R.id.tv_content_picture2);
                holder.nickPicture = (EmojiTextView)convertView.findViewById(R.id.tv_nick_picture);
                holder.publishTimePicture = (TextView)convertView.findViewById(R.id.tv_publish_time_picture);
                holder.categoryPicture = (TextView) convertView.findViewById(R.id.tv_category_picture);
                convertView.setTag(holder);
            }else{
                holder = (TopicSearchHolder)convertView.getTag();
            }

            TopicItem data = (TopicItem)getItem(position);
            // Topics with images or a video get the picture layout, the rest the text-only layout
            if((StringUtils.getSize(data.getImages())>0 && !data.isRich()) || !StringUtils.isEmpty(data.getVoice())
                    || (!StringUtils.isEmptyList(RichTextUtils.getImageInfosFromDetail(data.getDetail())) && data.isRich())){
                // A non-empty voice value alone routes the item here, and bindPictureItem then
                // treats it as a video.
                bindPictureItem(holder,data);
            }else{
                // Both sub-layouts live in the same recycled view, so each bind method sets the
                // visibility of both roots instead of relying on the previous state.
                bindWordItem(holder,data);
            }
        }

        return convertView;
    }

    /**
     * View references for the triple-image row, filled once when the row is inflated.
     */
    private static class TripleImageHolder{
        EmojiTextView title;
        EmojiTextView content;
        EmojiTextView nick;
        TextView publishTime;
        TextView category;
        PaintView img1;
        PaintView img2;
        PaintView img3;
        FrameLayout frame3;
        TextView imgCounts;
        View imagesLayout;
        View progressLayout;
        View showTimeView;
    }

    /**
     * View references for both sub-layouts of one inflated row: fields ending in Word belong to
     * the text-only part, those ending in Picture to the picture part.
     */
    private static class TopicSearchHolder{
        View wordRoot;
        EmojiTextView titleWord;
        EmojiTextView contentWord;
        EmojiTextView nickWord;
        TextView publishTimeWord;
        TextView categoryWord;

        View pictureLayout;
        PaintView picture;
        ImageView videoTag;
        TextView pictureCount;
        EmojiTextView titlePicture;
        EmojiTextView contentPicture;
        EmojiTextView contentPicture2;
        EmojiTextView nickPicture;
        TextView publishTimePicture;
        TextView categoryPicture;
    }

    /**
     * Does not call notifyDataSetChanged, so visible rows keep their old highlighting until they
     * are bound again or the data is refreshed.
     */
    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    /**
     * Binds a triple-image row; it reads indexes 0 to 2 directly, so it relies on getItemViewType
     * having found at least three images of the kind chosen here.
     */
    private void bindTripleImageItem(TripleImageHolder holder, final TopicItem data){
        // Both views are hidden on every bind so a recycled row never shows them.
        holder.progressLayout.setVisibility(View.GONE);
        holder.showTimeView.setVisibility(View.GONE);
        holder.title.setText(TopicAdapterFactory.buildHighlightTitle(mContext,data,true,keyword,ThemeUtils.getColor(mContext, R.attr.topic_search_keyword_title)));
        // Rich detail is reduced to its text; other detail is shown as stored.
        String content = data.getRich() == 1 ? RichTextUtils.extractTextFromDetail(data.getDetail()) : data.getDetail();
        holder.content.setText(content);
        // A user remark wins over the nickname; this row allows 8 characters while the other two
        // layouts allow 4.
        String nick = StringUtils.isNotEmpty(data.getUserInfo().userRemark) ? data.getUserInfo().userRemark : data.getUserInfo().nick;
        nick = FormatUtils.limitLength(nick,8);
        holder.nick.setText(nick);
        holder.publishTime.setText(DateUtils.formatTime(data.getActiveTime()));
        TopicCategory category = data.getCategory();
        if (category != null) {
            // The category title goes in full-width brackets; the else branch hides the view so a
            // recycled row does not keep a previous category.
            holder.category.setText("【" + category.getTitle() + "】");
            holder.category.setVisibility(View.VISIBLE);
        } else {
            holder.category.setVisibility(View.GONE);
        }
        // Three square cells share the display width minus 36dp, e.g. (1080 - 108) / 3 = 324px on
        // a 1080px display at density 3. The third size goes on frame3, which holds img3 and the
        // count badge.
        int width = (DensityUtils.getDisplayWidth(mContext) - DensityUtils.dipToPx(mContext, 36)) / 3;
        int height = width;
        ViewGroup.LayoutParams lp = holder.img1.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp = holder.img2.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp = holder.frame3.getLayoutParams();
        lp.width = width;
        lp.height = height;

        List<String> images = data.getImages();
        ArrayList<ImageInfo> imageInfos = RichTextUtils.getImageInfosFromDetail(data.getDetail());

        if(!data.isRich()) {
            // Three images are already visible, so the count badge appears only above three; e.g.
            // five images shows "5图".
            if(images.size() > 3){
                holder.imgCounts.setText(String.valueOf(images.size()) + "图");
                holder.imgCounts.setVisibility(View.VISIBLE);
            }else{
                holder.imgCounts.setVisibility(View.GONE);
            }
            loadImage(holder.img1, images.get(0));
            loadImage(holder.img2, images.get(1));
            loadImage(holder.img3, images.get(2));
        }else{
            // The same badge rule as above, counted over the images parsed from the detail.
            if(imageInfos.size() > 3){
                holder.imgCounts.setText(String.valueOf(imageInfos.size()) + "图");
                holder.imgCounts.setVisibility(View.VISIBLE);
            }else{
                holder.imgCounts.setVisibility(View.GONE);
            }
            loadImage(holder.img1, imageInfos.get(0).url);
            loadImage(holder.img2, imageInfos.get(1).url);
            loadImage(holder.img3, imageInfos.get(2).url);
        }
    }

    /**
     * Binds a row with a single thumbnail taken from the first rich image, the video cover, or the
     * first plain image.
     */
    private void bindPictureItem(TopicSearchHolder holder, TopicItem data){
        holder.pictureLayout.setVisibility(View.VISIBLE);
        holder.wordRoot.setVisibility(View.GONE);
        // The video tag is reset first because only the voice branch turns it back on.
        holder.videoTag.setVisibility(View.GONE);

        // Branch order is rich, then voice, then plain images. A rich item whose detail holds at
        // least one image takes the first branch even if it also has a voice value; one without
        // images falls through to the voice branch.
        if(data.getRich() == 1 && !StringUtils.isEmptyList(RichTextUtils.getImageInfosFromDetail(data.getDetail()))) {
            ArrayList<ImageInfo> images = RichTextUtils.getImageInfosFromDetail(data.getDetail());
            // Only this branch applies CENTER_CROP to the thumbnail.
            holder.picture.setUriWithFormat(UriUtils.parseUrl(images.get(0).url), ImageFormatHelper.getNetFormat(mContext))
                    .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                            R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                    .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setRadius(imageCornerRadius)
                    .tagIgnored(mContext)
                    .loadImage();
            // The badge is hidden first and shown only when there are two or more images, e.g.
            // "3图" for three.
            holder.pictureCount.setVisibility(View.GONE);
            int picNum = images.size();
            if(picNum > 1) {
                holder.pictureCount.setVisibility(View.VISIBLE);
                holder.pictureCount.setText(String.valueOf(picNum)+"图");
            }

        }else if(!StringUtils.isEmpty(data.getVoice())){
            holder.videoTag.setVisibility(View.VISIBLE);
            holder.pictureCount.setVisibility(View.GONE);

            // A voice string that cannot be turned into a VideoInfo gives null, and the default
            // loading drawable is shown instead of a cover.
            VideoInfo videoInfo = VideoInfo.convertFromString(data.getVoice());
            if(videoInfo != null){
                holder.picture.setUriWithFormat(UriUtils.parseUrl(videoInfo.imgurl), ImageFormatHelper.getNetFormat(mContext))
                        .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                                R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                        .setRadius(imageCornerRadius)
                        .tagIgnored(mContext)
                        .loadImage();
            }else{
                holder.picture.setImageDrawable(ThemeUtils.getDrawable(mContext, R.attr.drawableLoadingImageDefault));
            }

        }else {
            // Reached when the item is neither rich with images nor has a voice value; get(0)
            // depends on getView having sent the item here because its image list is not empty.
            holder.picture.setUriWithFormat(UriUtils.parseUrl(data.getImages().get(0)), ImageFormatHelper.getNetFormat(mContext))
                    .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                            R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                    .setRadius(imageCornerRadius)
                    .tagIgnored(mContext)
                    .loadImage();

            if(data.getImages().size() > 1){
                holder.pictureCount.setVisibility(View.VISIBLE);
                holder.pictureCount.setText(String.valueOf(data.getImages().size()) + "图");
            }else{
                holder.pictureCount.setVisibility(View.GONE);
            }
        }

        String nick = StringUtils.isNotEmpty(data.getUserInfo().userRemark) ? data.getUserInfo().userRemark : data.getUserInfo().nick;
        // Nicknames here are cut to 4 characters, half the triple-image limit.
        nick = FormatUtils.limitLength(nick,4);
        holder.nickPicture.setText(nick);
        holder.publishTimePicture.setText(DateUtils.formatTime(data.getActiveTime()));
        holder.titlePicture.setText(TopicAdapterFactory.buildHighlightTitle(mContext,data,true,keyword,ThemeUtils.getColor(mContext, R.attr.topic_search_keyword_title)));
        String content = data.getRich() == 1 ? RichTextUtils.extractTextFromDetail(data.getDetail()) : data.getDetail();
        holder.contentPicture.setText(content);
        // Both content views get the same text; the width check below decides which one is shown.
        holder.contentPicture2.setText(content);

        TextPaint paint = holder.titlePicture.getPaint();
        // The title is measured with its own paint in pixels; e.g. with titleMaxWidth 720 a title
        // measuring 800 shows contentPicture and hides contentPicture2.
        int titleLen = (int) paint.measureText(holder.titlePicture.getText().toString());

        if (titleLen > titleMaxWidth) {
            holder.contentPicture.setVisibility(View.VISIBLE);
            holder.contentPicture2.setVisibility(View.GONE);
        } else {
            holder.contentPicture.setVisibility(View.GONE);
            holder.contentPicture2.setVisibility(View.VISIBLE);
        }
        TopicCategory category = data.getCategory();
        if (category != null) {
            holder.categoryPicture.setText("【" + category.getTitle() + "】");
            holder.categoryPicture.setVisibility(View.VISIBLE);
        } else {
            holder.categoryPicture.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a row with no image: shows the text-only root and hides the picture layout, then fills
     * the same fields as the picture row.
     */
    private void bindWordItem(TopicSearchHolder holder, TopicItem data){
        holder.wordRoot.setVisibility(View.VISIBLE);
        holder.pictureLayout.setVisibility(View.GONE);

        holder.titleWord.setText(TopicAdapterFactory.buildHighlightTitle(mContext,data,true,keyword,ThemeUtils.getColor(mContext, R.attr.topic_search_keyword_title)));
        String content = data.getRich() == 1 ? RichTextUtils.extractTextFromDetail(data.getDetail()) : data.getDetail();
        holder.contentWord.setText(content);
        String nick = StringUtils.isNotEmpty(data.getUserInfo().userRemark) ? data.getUserInfo().userRemark : data.getUserInfo().nick;
        nick = FormatUtils.limitLength(nick,4);
        holder.nickWord.setText(nick);
        holder.publishTimeWord.setText(DateUtils.formatTime(data.getActiveTime()));

        TopicCategory category = data.getCategory();
        if (category != null) {
            holder.categoryWord.setText("【" + category.getTitle() + "】");
            holder.categoryWord.setVisibility(View.VISIBLE);
        } else {
            holder.categoryWord.setVisibility(View.GONE);
        }
    }

    /**
     * Loads one triple-image cell with the day or night placeholder and the shared corner radius;
     * unlike bindPictureItem it does not call tagIgnored.
     */
    private void loadImage(PaintView image, String url){
        image.setUriWithFormat(UriUtils.parseUrl(url), ImageFormatHelper.getNetFormat(mContext))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .setRadius(imageCornerRadius)
                .loadImage();
    }

    /**
     * A null list is ignored entirely: nothing is cleared and no notification is sent even when
     * clearData is true. With clearData false the items are appended after the existing ones.
     */
    public void refreshData(List<TopicItem> datas,boolean clearData){
        if (datas != null) {
            if (clearData) {
                topicItems.clear();
            }
            topicItems.addAll(datas);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and notifies, so the list view redraws with a count of 0.
     */
    public void clear(){
        topicItems.clear();
        notifyDataSetChanged();
    }

    public void release() {

    }

    /**
     * One setter call covers ids from the text-only, picture and triple-image layouts, so a theme
     * change recolors every row kind this adapter creates.
     */
    @Override
    public void applySkin(ListViewSkinSetter setter) {
        setter.textColor(R.id.tv_title_word, R.attr.normalTextColorSecondary)
                .textColor(R.id.tv_content_word, android.R.attr.textColorTertiary)
                .textColor(R.id.tv_nick_word, android.R.attr.textColorTertiary)
                .textColor(R.id.tv_publish_time_word, android.R.attr.textColorTertiary)
                .textColor(R.id.tv_category_word, android.R.attr.textColorTertiary)
                .textColor(R.id.tv_title_picture, R.attr.normalTextColorSecondary)
                .textColor(R.id.tv_content_picture, android.R.attr.textColorTertiary)
                .textColor(R.id.tv_content_picture2, android.R.attr.textColorTertiary)
                .textColor(R.id.tv_nick_picture, android.R.attr.textColorTertiary)
                .textColor(R.id.tv_publish_time_picture, android.R.attr.textColorTertiary)
                .textColor(R.id.tv_category_picture, android.R.attr.textColorTertiary)
                .background(R.id.ly_root_view, R.attr.listSelector)
                .background(R.id.ll_triple_img_view, R.attr.listSelector)
                .backgroundColor(R.id.topicListLine, R.attr.splitColorDim)
                .textColor(R.id.tv_title, R.attr.normalTextColorSecondary)
                .textColor(R.id.tv_content, android.R.attr.textColorTertiary)
                .textColor(R.id.img_counts, android.R.attr.textColorPrimaryInverse)
                .textColor(R.id.tv_nick, android.R.attr.textColorTertiary)
                .textColor(R.id.tv_publish_time, android.R.attr.textColorTertiary)
                .textColor(R.id.tv_category, android.R.attr.textColorTertiary)
                .backgroundColor(R.id.item_split_other, R.attr.splitColor);
    }
}
