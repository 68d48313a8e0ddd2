/*
 * Renders a list of topic posts in three row layouts: pinned or notice rows, rows with a
 * three-image strip, and a shared layout that shows either text only or a single cover image.
 * getView asks getItemViewType for the row kind, then reuses or inflates the matching layout with
 * its view holder and hands the item to one bind method. The bind methods share the constructor
 * flags (hideHit, showAuditState), the mutable sortType and titleMaxWidth, plus helpers for the
 * top tag, audit badge and image loading. applySkin maps the view ids of all layouts to theme
 * attributes so the skin engine can recolor rows.
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.login.ImageFormatHelper;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.topic.ImageInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.RichTextUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.widget.textview.EmojiTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter whose rows are TopicItem objects held in an untyped list; it also implements
 * GameItemListener so the theme engine can call applySkin on it.
 */
public class TopicWifiItemAdapter extends BaseAdapter implements GameItemListener
{

    /******3个种类的item*****/
    private static final int TYPE_TOP = 1;
    /**
     * The three row kinds use values 1 to 3, which all stay below getViewTypeCount's 4, as the
     * ListView recycler requires.
     */
    private static final int TYPE_OTHER = 3;
    private static final int TYPE_TRIPLE_IMAGES = 2;

    /**
     * The same list reference the caller passed in, not a copy, so clear() and the caller's own
     * edits both change what the adapter shows. Every element must be a TopicItem, because getView
     * and getItemViewType cast it without checking.
     */
    private List<Object> items;
    private LayoutInflater mInflater = null;
    private Context context;

    /**
     * Pixel width above which a title counts as long in the single-image layout; computed once in
     * the constructor, so it does not follow later screen size changes.
     */
    private int titleMaxWidth = 0;

    /** 是否隐藏浏览量 */
    private boolean hideHit = false;

    /**
     * When true, each row shows an audit badge filled by bindAuditState; set only through the
     * four-argument constructor.
     */
    private boolean showAuditState = false;

    /*** 类别排序，发帖排序或活跃排序 */
    private int sortType =
            UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal();

    /**
     * Base constructor that the other two chain to, so inflater setup and the width calculation
     * happen once in every case.
     */
    public TopicWifiItemAdapter(Context context, ArrayList<Object> items) {
        super();
        this.items = items;
        this.context = context;
        mInflater = LayoutInflater.from(context);

        // Example: a 1080 px wide screen at density 3 gives 1080 - 360 = 720 px for titleMaxWidth.
        int w = DensityUtils.getScreenWidth(this.context);
        titleMaxWidth = w - DensityUtils.dipToPx(this.context, 120);
    }

    /**
     * Same as the base constructor but can hide the hit and comment counters in every row.
     */
    public TopicWifiItemAdapter(Context context, ArrayList<Object> items, boolean hide)
    {
        this(context, items);
        this.hideHit = hide;
    }

    /**
     * Adds the audit-state flag on top of the hide flag.
     */
    public TopicWifiItemAdapter(Context context, ArrayList<Object> items, boolean hide,
                                boolean showAuditState)
    {
        this(context, items, hide);
        this.showAuditState = showAuditState;
    }

    /**
     * Notice and weight (pinned) posts take the top layout ahead of any image check, so a pinned
     * post with many images still shows as a plain top row. Otherwise, three or more API images
     * choose the triple layout. Rich-text images in the detail are not counted here, so such posts
     * fall to TYPE_OTHER.
     */
    @Override
    public int getItemViewType(int position)
    {
        TopicItem item = (TopicItem) getItem(position);
        int type;

        if (item.isNotice() || item.isWeight())
        {
            type = TYPE_TOP;
        } else
        {
            List<String> imgs = item.getImages();
            // StringUtils.sizeOf is called on the list rather than size(), so the image list is
            // read through the helper instead of directly.
            if (StringUtils.sizeOf(imgs) >= 3)
            {
                type = TYPE_TRIPLE_IMAGES;
            } else
            {
                type = TYPE_OTHER;
            }
        }

        return type;
    }

    /**
     * Returns one more than the highest type value, because the types start at 1 instead of 0.
     */
    @Override
    public int getViewTypeCount()
    {
        return 4;
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.items.get(position);
    }

    /**
     * Uses the position as the id, so ids are not stable across inserts or removals.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Recycling only works because the ListView passes back a convertView of the same view type;
     * the tag cast below relies on that match between layout and holder class.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TopViewHolder topViewHolder = null;
        TripleImageViewHolder tripleHolder = null;
        OtherViewHolder otherViewHolder = null;

        // The type is computed before the item is read, and the same value steers both inflation
        // and binding, so the two switch blocks must stay in step.
        int type = getItemViewType(position);
        TopicItem item = (TopicItem) getItem(position);

        if (type == TYPE_TOP) {

            if (convertView == null) {
                // Inflating with a null parent means the root layout's XML layout parameters are
                // not applied against the list.
                convertView =
                        mInflater.inflate(
                                R.layout.listitem_topic_top,
                                null);
                topViewHolder = new TopViewHolder(convertView);
                convertView.setTag(topViewHolder);
            } else {
                topViewHolder = (TopViewHolder) convertView.getTag();
            }

        } else if (type == TYPE_TRIPLE_IMAGES) {
            if (convertView == null) {
                convertView =
                        mInflater.inflate(
                                R.layout.item_topic_selection_triple_imgs,
                                null);
                tripleHolder = new TripleImageViewHolder(convertView);
                convertView.setTag(tripleHolder);
            } else {
                tripleHolder = (TripleImageViewHolder) convertView.getTag();
            }

        } else {

            if (convertView == null) {
                convertView =
                        mInflater.inflate(
                                R.layout.listitem_topic_other,
                                null);
                otherViewHolder = new OtherViewHolder(convertView);
                convertView.setTag(otherViewHolder);
            } else {
                otherViewHolder = (OtherViewHolder) convertView.getTag();
            }
        }

        if (type == TYPE_TOP) {
            bindTopView(topViewHolder, item, position);
        } else if (type == TYPE_TRIPLE_IMAGES) {
            bindTripleView(tripleHolder, item);
        } else {
            // Inside TYPE_OTHER the row picks its variant: with no API images, no voice/video
            // string and no images parsed from the rich-text detail, the text-only container is
            // used; any one of the three sends it to the single-image container.
            List<String> images = item.getImages();
            // 没有图片、视频和富文本图片时显示纯文字布局
            if (StringUtils.isEmptyCollection(images)
                    && StringUtils.isEmptyString(item.getVoice())
                    && StringUtils.isEmptyCollection(RichTextUtils.getImageInfosFromDetail(item.getDetail())))
            {
                bindOtherView(otherViewHolder, item);
            } else {
                bindOtherImageView(otherViewHolder, item);
            }
        }

        return convertView;
    }

    /**
     * Binds a notice or pinned row: title, a tag whose text and background depend on the kind, the
     * user's own top tag, and the divider below the row.
     */
    private void bindTopView(TopViewHolder topViewHolder, TopicItem item, int position)
    {
        topViewHolder.title.setText(item.getTitle());

        // Notice is checked first, so an item that is both notice and weight gets the notice tag.
        // When neither holds, the recycled tag keeps whatever the previous row set.
        if (item.isNotice()) {
            topViewHolder.tagText.setBackgroundDrawable(
                    ThemeUtils.getAttrDrawable(
                            context,
                            R.attr.bg_topic_list_notice));
            topViewHolder.tagText.setText(context.getString(R.string.notice));
        } else if (item.isWeight()) {
            topViewHolder.tagText.setBackgroundDrawable(
                    ThemeUtils.getAttrDrawable(
                            context,
                            R.attr.bg_topic_list_stick));
            topViewHolder.tagText.setText(context.getString(R.string.stick));
        }

        bindTopTag(item.isPostTop(), topViewHolder.userTopTag);

        // The divider is hidden only on the very last row of the whole list, and shown again
        // otherwise so a recycled view does not keep a stale GONE.
        if (position == getCount() - 1)
        {
            topViewHolder.splitView.setVisibility(View.GONE);
        }
        else
        {
            topViewHolder.splitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the small top tag with a freshly built rounded background with a 2 dp corner radius
     * when the post is marked top, and hides it otherwise. Both branches set visibility, so
     * recycled rows stay correct.
     */
    private void bindTopTag(boolean top, TextView topTagView)
    {
        if (top)
        {
            topTagView.setVisibility(View.VISIBLE);
            Drawable bg = DrawableUtils.createRoundRectDrawable(0, 0, Color.parseColor("#5ca3e1"), DensityUtils.dipToPx(context, 2));
            topTagView.setBackgroundDrawable(bg);
        }
        else
        {
            topTagView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the text-only variant of the shared layout: it shows the text container and hides the
     * picture container, because both live in the same recycled view.
     */
    private void bindOtherView(OtherViewHolder holder, TopicItem item)
    {
        holder.topicWContainer.setVisibility(View.VISIBLE);
        holder.picContainer.setVisibility(View.GONE);

        // A line value of exactly 1 shows the list line; any other value hides it.
        holder.listLine.setVisibility(item.getLine() == 1 ? View.VISIBLE : View.GONE);

        // A negative post id puts the row in its sending state, which swaps the bottom statistics
        // block for the progress label.
        if (item.getPostID() < 0) {
            holder.rightBottomLayoutW.setVisibility(View.GONE);
            holder.sendProgressingW.setVisibility(View.VISIBLE);
        } else {
            holder.rightBottomLayoutW.setVisibility(View.VISIBLE);
            holder.sendProgressingW.setVisibility(View.GONE);
        }

        // A non-empty user remark replaces the nickname, and the result is passed through
        // FormatUtils.truncate with a limit of 4 for this layout.
        String nickText = item.getUserInfo().nick;
        if (StringUtils.isNotEmptyString(item.getUserInfo().userRemark))
            nickText = item.getUserInfo().userRemark;

        nickText = FormatUtils.truncate(nickText, 4);
        holder.nickTextW.setText(nickText);
        // Only the create-time sort shows the creation time; every other sortType value, including
        // the default, shows the last activity time.
        if (this.sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal()) {
            String time = DateUtils.formatTime(item.getCreateTime());
            holder.publishTimeW.setText(time);
        } else {
            String time = DateUtils.formatTime(item.getActiveTime());
            holder.publishTimeW.setText(time);
        }

        // With hideHit set, both the hit count and the comment count are hidden, not just the
        // hits.
        if (!this.hideHit)
            holder.hitNumW.setText(String.valueOf(item.getHit()));
        else
            holder.hitNumW.setVisibility(View.GONE);
        if (!this.hideHit)
            holder.commentNumW.setText(String.valueOf(item.getCommentCount()));
        else
            holder.commentNumW.setVisibility(View.GONE);

        bindTopTag(item.isPostTop(), holder.userTopTagOther);

        if (this.showAuditState) {
            holder.auditStateW.setVisibility(View.VISIBLE);
            bindAuditState(holder.auditStateW, item);
        } else {
            holder.auditStateW.setVisibility(View.GONE);
        }

        // The title comes from TopicAdapterFactory.buildTitle, while the detail text is set
        // unprocessed.
        holder.titleW.setText(TopicAdapterFactory.buildTitle(this.context, item));
        holder.contentTextW.setText(item.getDetail());
    }

    /**
     * 设置排序方式
     * @param type 发帖排序或活跃排序
     */
    public void setSortType(int type)
    {
        this.sortType = type;
    }

    /**
     * Chooses the audit badge from the item's status: values 2, 6 and 7 share the rejected text,
     * color and background, 1 uses the auditing style, and any other value hides the badge. The
     * callers make the badge visible just before calling, so this method can only hide it, never
     * show it.
     */
    private void bindAuditState(TextView auditStateView, TopicItem item)
    {
        if (item.getStatus() == 6
                || item.getStatus() == 2
                || item.getStatus() == 7) {
            auditStateView.setText(R.string.audit_reject);
            auditStateView.setTextColor(ThemeUtils.getColor(
                    this.context, R.attr.textColorAuditReject));
            auditStateView.setBackgroundDrawable(ThemeUtils.getAttrDrawable(
                    this.context, R.attr.drawableAuditReject));
        }
        else if (item.getStatus() == 1)
        {
            auditStateView.setText(R.string.auditing);
            auditStateView.setTextColor(ThemeUtils.getColor(
                    this.context, R.attr.textColorAuditing));
            auditStateView.setBackgroundDrawable(ThemeUtils.getAttrDrawable(
                    this.context, R.attr.drawableAuditing));
        }
        else
        {
            auditStateView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定3图数据
     */
    private void bindTripleView(final TripleImageViewHolder holder, TopicItem item)
    {
        // The category area is always hidden and the time area always shown in this layout.
        holder.showCategoryView.setVisibility(View.GONE);
        holder.listLine.setVisibility(item.getLine() == 1 ? View.VISIBLE : View.GONE);

        holder.title.setText(TopicAdapterFactory.buildTitle(this.context, item));
        holder.contentText.setText(item.getDetail());

        String nickText = item.getUserInfo().nick;
        if (StringUtils.isNotEmptyString(item.getUserInfo().userRemark))
            nickText = item.getUserInfo().userRemark;

        // This layout allows a longer nickname than the other layouts: the limit passed to
        // truncate is 8 instead of 4.
        nickText = FormatUtils.truncate(nickText, 8);
        holder.nickText.setText(nickText);

        if (this.sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal()) {
            String time = DateUtils.formatTime(item.getCreateTime());
            holder.publishTime.setText(time);
        } else {
            String time = DateUtils.formatTime(item.getActiveTime());
            holder.publishTime.setText(time);
        }

        if (!this.hideHit)
            holder.hitNum.setText(String.valueOf(item.getHit()));
        else
            holder.hitNum.setVisibility(View.GONE);

        bindTopTag(item.isPostTop(), holder.userTopTag);

        if (!this.hideHit)
            holder.commentNum.setText(String.valueOf(item.getCommentCount()));
        else
            holder.commentNum.setVisibility(View.GONE);

        if (this.showAuditState) {
            holder.auditState.setVisibility(View.VISIBLE);
            bindAuditState(holder.auditState, item);
        } else {
            holder.auditState.setVisibility(View.GONE);
        }

        // Each image slot is a square of one third of the width left after 36 dp. Example: 1080 px
        // at density 3 gives (1080 - 108) / 3 = 324 px per side.
        int screenWidth = DensityUtils.getDisplayWidth(this.context);
        int scaleDp = DensityUtils.dipToPx(this.context, 36);
        int picSize = (screenWidth - scaleDp) / 3;
        int picHeight = picSize;

        ViewGroup.LayoutParams lp1 = holder.img1.getLayoutParams();
        lp1.width = picSize;
        lp1.height = picHeight;

        ViewGroup.LayoutParams lp2 = holder.img2.getLayoutParams();
        lp2.width = picSize;
        lp2.height = picHeight;

        // The third slot's frame is sized instead of the image itself, because the third image
        // sits inside a FrameLayout together with the image-count label.
        ViewGroup.LayoutParams lp3 = holder.frameImg3.getLayoutParams();
        lp3.width = picSize;
        lp3.height = picHeight;

        holder.showTimeView.setVisibility(View.VISIBLE);

        // While sending, the progress label replaces the comment/hit container. getItemViewType
        // only picks this layout when at least three API images exist, so the reads of indexes 0
        // to 2 stay in range.
        if (item.getPostID() < 0) {
            holder.sendProgressing.setVisibility(View.VISIBLE);
            holder.numCommentContainer.setVisibility(View.GONE);
            List<String> images = item.getImages();
            if (!StringUtils.isEmptyCollection(images)) {
                int size = item.getImages().size();
                // The count label appears only when there are more images than slots. Example: 5
                // images shows "5图" over the third slot, while exactly 3 hides it.
                if (size > 3) {
                    holder.imgCounts.setVisibility(View.VISIBLE);
                    holder.imgCounts.setText(String.valueOf(size) + "图");
                } else {
                    holder.imgCounts.setVisibility(View.GONE);
                }

                // Each path is tried as a local file first, which covers drafts whose images are
                // still on the device, and is otherwise loaded as a network URL.
                if (FileUtils.isFileExists(images.get(0))) {
                    loadLocalImage(holder.img1, images.get(0));
                } else {
                    loadNetImage(holder.img1, images.get(0));
                }

                if (FileUtils.isFileExists(images.get(1))) {
                    loadLocalImage(holder.img2, images.get(1));
                } else {
                    loadNetImage(holder.img2, images.get(1));
                }

                if (FileUtils.isFileExists(images.get(2))) {
                    loadLocalImage(holder.img3, images.get(2));
                } else {
                    loadNetImage(holder.img3, images.get(2));
                }
            } else {
                holder.imagesLayout.setVisibility(View.GONE);
            }
        } else {
            holder.sendProgressing.setVisibility(View.GONE);
            holder.numCommentContainer.setVisibility(View.VISIBLE);
            List<String> images = item.getImages();
            // Rich-text images are parsed from the detail on every bind, even when the API list
            // already decides the layout.
            ArrayList<ImageInfo> richImages = RichTextUtils.getImageInfosFromDetail(item.getDetail());
            /**
             * Api中的images图片数据 image数据大于或等于3张
             */
            if (StringUtils.sizeOf(images) >= 3) {
                holder.imagesLayout.setVisibility(View.VISIBLE);
                if (images.size() > 3) {
                    holder.imgCounts.setText(String.valueOf(images.size()) + "图");
                    holder.imgCounts.setVisibility(View.VISIBLE);
                } else {
                    holder.imgCounts.setVisibility(View.GONE);
                }
                if (FileUtils.isFileExists(images.get(0))) {
                    loadLocalImage(holder.img1, images.get(0));
                } else {
                    loadNetImage(holder.img1, images.get(0));
                }

                if (FileUtils.isFileExists(images.get(1))) {
                    loadLocalImage(holder.img2, images.get(1));
                } else {
                    loadNetImage(holder.img2, images.get(1));
                }

                if (FileUtils.isFileExists(images.get(2))) {
                    loadLocalImage(holder.img3, images.get(2));
                } else {
                    loadNetImage(holder.img3, images.get(2));
                }
            }
            /**
             * 来自于富文本中的图片数据 image数据大于或等于3张
             */
            else if (StringUtils.sizeOf(richImages) >= 3) {
                holder.imagesLayout.setVisibility(View.VISIBLE);
                if (richImages.size() > 3) {
                    holder.imgCounts.setText(String.valueOf(richImages.size()) + "图");
                    holder.imgCounts.setVisibility(View.VISIBLE);
                } else {
                    holder.imgCounts.setVisibility(View.GONE);
                }
                loadNetImage(holder.img1, richImages.get(0).url);
                loadNetImage(holder.img2, richImages.get(1).url);
                loadNetImage(holder.img3, richImages.get(2).url);

            } else {
                holder.imagesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定单图数据
     */
    private void bindOtherImageView(OtherViewHolder holder, final TopicItem item) {
        holder.picContainer.setVisibility(View.VISIBLE);
        holder.topicWContainer.setVisibility(View.GONE);

        holder.listLine.setVisibility(item.getLine() == 1 ? View.VISIBLE : View.GONE);

        // The count label is hidden up front and only turned on in the branches that find more
        // than one image, so recycled rows never keep an old count.
        holder.picCountText.setVisibility(View.GONE);

        // While sending, the local cover is used only if the file exists. Otherwise the first API
        // image is loaded when the image list is not empty.
        if (item.getPostID() < 0) {
            holder.rightBottomLayout.setVisibility(View.GONE);
            holder.sendProgressing.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmptyString(item.getVoice())) {
                holder.videoTag.setVisibility(View.VISIBLE);
                holder.picCountText.setVisibility(View.GONE);
            } else if (!StringUtils.isEmptyCollection(item.getImages())) {
                holder.videoTag.setVisibility(View.GONE);
                int size = item.getImages().size();
                // Example: three API images give "3图", while a single image leaves the label
                // hidden.
                if (size > 1) {
                    holder.picCountText.setVisibility(View.VISIBLE);
                    holder.picCountText.setText(String.valueOf(size) + "图");
                }
            }
            // The local cover is used only when the file really exists on disk, and it gets
            // center-crop scaling. Otherwise the first API image is used, and with neither,
            // nothing is loaded, so the view keeps whatever it showed before.
            if (FileUtils.isFileExists(item.getPostTopicLocalUrl())) {
                holder.picView.applyScaleType(ImageView.ScaleType.CENTER_CROP);
                loadLocalImage(holder.picView, item.getPostTopicLocalUrl());
            } else if (!StringUtils.isEmptyCollection(item.getImages())) {
                loadNetImage(holder.picView, item.getImages().get(0));
            }
        } else {
            holder.rightBottomLayout.setVisibility(View.VISIBLE);
            holder.sendProgressing.setVisibility(View.GONE);
            // Rich-text images are parsed here because they are the last fallback once both the
            // voice string and the API images are empty.
            ArrayList<ImageInfo> richImages = RichTextUtils.getImageInfosFromDetail(item.getDetail());

            if (!StringUtils.isEmptyString(item.getVoice())) {
                holder.videoTag.setVisibility(View.VISIBLE);
                holder.picCountText.setVisibility(View.GONE);

                // The voice field holds a serialized video description. When
                // VideoInfo.convertFromString returns null, the video tag stays visible but no
                // cover is loaded.
                VideoInfo videoInfo = VideoInfo.convertFromString(item.getVoice());
                if (videoInfo != null) {

                    // Unlike the sending branch, this only checks that the local path string is
                    // non-empty, not that the file exists, before loading it as a file URI.
                    if (!TextUtils.isEmpty(item.getPostTopicLocalUrl())) {
                        holder.picView.applyScaleType(ImageView.ScaleType.CENTER_CROP);
                        loadLocalImage(holder.picView, item.getPostTopicLocalUrl());
                    } else if (!StringUtils.isEmptyCollection(item.getImages())) {
                        loadNetImage(holder.picView, item.getImages().get(0));
                    } else {
                        // The video's own thumbnail URL is used only when there is neither a local
                        // path nor any API image.
                        loadNetImage(holder.picView, videoInfo.imgurl);
                    }
                }
            } else if (!StringUtils.isEmptyCollection(item.getImages())) {
                if (!TextUtils.isEmpty(item.getPostTopicLocalUrl())) {
                    holder.picView.applyScaleType(ImageView.ScaleType.CENTER_CROP);
                    loadLocalImage(holder.picView, item.getPostTopicLocalUrl());
                } else {
                    loadNetImage(holder.picView, item.getImages().get(0));
                }
                // The video tag is hidden in the image branch, so a recycled row that showed a
                // video earlier loses its tag.
                holder.videoTag.setVisibility(View.GONE);
                int size = item.getImages().size();
                if (size > 1) {
                    holder.picCountText.setVisibility(View.VISIBLE);
                    holder.picCountText.setText(String.valueOf(size) + "图");
                }
            } else if (StringUtils.isNotEmptyCollection(richImages)) {
                holder.picView.applyScaleType(ImageView.ScaleType.CENTER_CROP);
                loadNetImage(holder.picView, richImages.get(0).url);
                holder.videoTag.setVisibility(View.GONE);
                int size = richImages.size();
                if (size > 1) {
                    holder.picCountText.setVisibility(View.VISIBLE);
                    holder.picCountText.setText(String.valueOf(size) + "图");
                }
            }
        }

        String nickText = item.getUserInfo().nick;
        if (StringUtils.isNotEmptyString(item.getUserInfo().userRemark))
            nickText = item.getUserInfo().userRemark;

        nickText = FormatUtils.truncate(nickText, 4);
        holder.nickText.setText(nickText);
        if (this.sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal()) {
            String time = DateUtils.formatTime(item.getCreateTime());
            holder.publishTime.setText(time);
        } else {
            String time = DateUtils.formatTime(item.getActiveTime());
            holder.publishTime.setText(time);
        }

        // Long.toString is used here where the other layouts use String.valueOf; both give the
        // same decimal text.
        if (!this.hideHit)
            holder.hitNum.setText(Long.toString(item.getHit()));
        else
            holder.hitNum.setVisibility(View.GONE);
        if (!this.hideHit)
            holder.commentNum.setText(Long.toString(item.getCommentCount()));
        else
            holder.commentNum.setVisibility(View.GONE);

        if (this.showAuditState) {
            holder.auditState.setVisibility(View.VISIBLE);
            bindAuditState(holder.auditState, item);
        } else {
            holder.auditState.setVisibility(View.GONE);
        }

        bindTopTag(item.isPostTop(), holder.userTopTag);

        // The title must be set before it is measured below, because the measurement reads the
        // text back from the view.
        holder.title.setText(TopicAdapterFactory.buildTitle(this.context, item));
        holder.contentText.setText(item.getDetail());
        holder.contentText2.setText(item.getDetail());

        // Measures the title in the view's own paint to choose between two content views. A title
        // wider than titleMaxWidth shows contentText, and a shorter one shows contentText2.
        // Example: with titleMaxWidth at 720, a title measuring 800 px shows contentText.
        TextPaint tpaint = holder.title.getPaint();
        int titleWidth = (int) tpaint.measureText(holder.title.getText().toString());

        holder.contentText.setVisibility(titleWidth > titleMaxWidth ? View.VISIBLE : View.GONE);
        // The two visibilities are always set as opposites, so exactly one content view shows in
        // this variant.
        holder.contentText2.setVisibility(titleWidth > titleMaxWidth ? View.GONE : View.VISIBLE);
    }

    /**
     * Registers, on the skin setter, the theme attribute each view id should take: backgrounds,
     * text colors, compound drawables and image brightness for the top, text-only, single-image
     * and triple-image layouts. Nothing is done when the setter is null. The calls are chained
     * because each one returns the setter.
     */
    @Override
    public void applySkin(ListViewSkinSetter setter)
    {
        if (setter != null) {


            setter.backgroundDrawable(
                    R.id.item_container_top,
                    R.attr.listSelector)
                    .backgroundColor(
                            R.id.item_split_top,
                            R.attr.splitColor)
                    .backgroundDrawable(R.id.topic_w, R.attr.listSelector)
                    .backgroundDrawable(R.id.topic_pic, R.attr.listSelector)
                    .backgroundColor(
                            R.id.item_split_other,
                            R.attr.splitColor)
                    .backgroundColor(
                            R.id.topicListLine,
                            R.attr.splitColorDim)
                    .textColor(
                            R.id.title_top,
                            android.R.attr.textColorSecondary)
                    // 纯文字
                    .textColor(
                            R.id.title_w,
                            R.attr.topicListTitleNormalColor)
                    .textColor(
                            R.id.tv_content_w,
                            R.attr.topicListDescNormalColor)
                    .textColor(
                            R.id.hit_num_w,
                            R.attr.topicListHitNormalColor)
                    .textDrawable(
                            R.id.hit_num_w,
                            R.attr.drawableViewCount, 1)
                    .textColor(
                            R.id.comment_num_w,
                            R.attr.topicListHitNormalColor)
                    .textDrawable(
                            R.id.comment_num_w,
                            R.attr.drawableCommentCount, 1)
                            // 1张图
                    .textColor(
                            R.id.title,
                            R.attr.topicListTitleNormalColor)
                    .textColor(
                            R.id.tv_content,
                            R.attr.topicListDescNormalColor)
                    .textColor(
                            R.id.hit_num,
                            R.attr.topicListHitNormalColor)
                    .textDrawable(
                            R.id.hit_num,
                            R.attr.drawableViewCount, 1)
                    .textColor(
                            R.id.comment_num,
                            R.attr.topicListHitNormalColor)
                    .textDrawable(
                            R.id.comment_num,
                            R.attr.drawableCommentCount, 1)
                    .imageBrightness(
                            R.id.iv_pic,
                            R.attr.valBrightness)
                    .textColor(
                            R.id.tv_send_topic_progressing,
                            R.attr.textColorTopicHotCount)
                    .textColor(
                            R.id.tv_send_topic_progressing_w,
                            R.attr.textColorTopicHotCount)
                            // 3张图
                    .backgroundDrawable(
                            R.id.ll_triple_img_view,
                            R.attr.listSelector)
                    .backgroundColor(
                            R.id.topicListLine,
                            R.attr.splitColorDim)
                    .textColor(
                            R.id.tv_title,
                            R.attr.topicListTitleNormalColor)
                    .textColor(
                            R.id.tv_content,
                            R.attr.topicListDescNormalColor)
                    .textColor(
                            R.id.tv_content2,
                            android.R.attr.textColorTertiary)
                    .textColor(
                            R.id.tv_publish_time,
                            android.R.attr.textColorTertiary)

                    .textColor(
                            R.id.tv_category,
                            android.R.attr.textColorTertiary)
                    .textColor(
                            R.id.tv_tag,
                            R.attr.topic_list_notice_text)
                    .backgroundDrawable(
                            R.id.tv_tag,
                            R.attr.bg_topic_list_notice)
                    .backgroundDrawable(
                            R.id.tv_tag,
                            R.attr.bg_topic_list_stick);
        }
    }

    /**
     * Loads a remote image with the network format chosen by ImageFormatHelper, a day or night
     * placeholder, and 3 dp rounded corners. loadImage ends the chain, so every setting must come
     * before it.
     */
    private void loadNetImage(PaintView paintView, String url)
    {
        paintView.setUriWithFormat(UriUtils.parseUrl(url),
                                   ImageFormatHelper.getNetFormat(this.context))
                .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                        R.drawable.place_holder_normal
                        : R.drawable.place_holder_night_normal)
                .setRadius(DensityUtils.dipToPx(this.context, 3))
                .tagIgnored(this.context).loadImage();
    }

    /**
     * Loads an image from a file path through a file URI with the same placeholder and radius as
     * network images, but without a network format or the tagIgnored step.
     */
    private void loadLocalImage(PaintView paintView, String url)
    {
        paintView.setPlaceHolderResId(ThemeUtils.isDayMode() ?
                R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .setUri(UriUtils.fileUri(new File(url)))
                .setRadius(DensityUtils.dipToPx(this.context, 3)).loadImage();
    }

    /**
     * 清空adapter
     */
    public void clear()
    {
        // The null check allows clear() even if the adapter was built with a null list. getCount
        // would still fail in that case.
        if (this.items != null) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the top layout's views, looked up once when the row is inflated and kept in the view's
     * tag for reuse.
     */
    private static class TopViewHolder
    {
        private EmojiTextView title;
        private TextView tagText;
        private View splitView;
        private TextView userTopTag;

        public TopViewHolder(View view) {
            title = (EmojiTextView)
                    view.findViewById(R.id.title_top);
            tagText = (TextView)
                    view.findViewById(R.id.tv_tag);
            splitView = view.findViewById(R.id.item_split_top);
            userTopTag = (TextView)
                    view.findViewById(R.id.user_top_tag);
        }
    }

    /**
     * Holds the triple-image layout's views. Its fields are package-private, unlike the other
     * holders, but they are still only used inside this adapter.
     */
    private static class TripleImageViewHolder
    {
         EmojiTextView title;
         EmojiTextView contentText;
         EmojiTextView nickText;
         TextView publishTime;
         TextView hitNum;
         TextView commentNum;
         TextView auditState;

         PaintView img1;
         PaintView img2;
         PaintView img3;
         TextView imgCounts;
         TextView sendProgressing;

         View imagesLayout;
         View showTimeView;
         View showCategoryView;

         View listLine;

         View numCommentContainer;
         /**
          * The third image's frame is kept separately because bindTripleView sizes the frame
          * rather than img3.
          */
         FrameLayout frameImg3;
         TextView userTopTag;

        public TripleImageViewHolder(View view) {
            title = (EmojiTextView)
                    view.findViewById(R.id.tv_title);
            contentText = (EmojiTextView)
                    view.findViewById(R.id.tv_content);
            nickText = (EmojiTextView)
                    view.findViewById(R.id.tv_nick);
            publishTime = (TextView)
                    view.findViewById(R.id.publish_time);
            hitNum = (TextView)
                    view.findViewById(R.id.hit_num);
            commentNum = (TextView)
                    view.findViewById(R.id.comment_num);
            auditState = (TextView)
                    view.findViewById(R.id.audit_state);
            img1 = (PaintView)
                    view.findViewById(R.id.img1);
            img2 = (PaintView)
                    view.findViewById(R.id.img2);
            img3 = (PaintView)
                    view.findViewById(R.id.img3);
            imgCounts = (TextView)
                    view.findViewById(R.id.img_counts);
            sendProgressing = (TextView)
                    view.findViewById(R.id.tv_send_topic_progressing);
            imagesLayout = view.findViewById(R.id.ll_images);
            showTimeView = view.findViewById(R.id.ll_show_time_view);
            showCategoryView =
                    view.findViewById(R.id.ll_show_category_view);
            listLine = view.findViewById(R.id.topicListLine);
            numCommentContainer =
                    view.findViewById(R.id.ll_num_comment_container);
            frameImg3 = (FrameLayout)
                    view.findViewById(R.id.frame_img3);
            userTopTag = (TextView)
                    view.findViewById(R.id.user_top_tag);
        }
    }

    /**
     * Holds the views of both variants of the shared layout. Fields ending in W belong to the
     * text-only container, and the others belong to the picture container.
     */
    private static class OtherViewHolder
    {
        private View picContainer;
        private PaintView picView;
        private TextView picCountText;
        private ImageView videoTag;
        private EmojiTextView nickText;
        private TextView publishTime;
        private TextView hitNum;
        private TextView commentNum;
        private TextView auditState;
        private EmojiTextView title;
        private EmojiTextView contentText;

        /**
         * A second content view used when the title is short. bindOtherImageView shows exactly one
         * of contentText and contentText2.
         */
        private EmojiTextView contentText2;
        private TextView sendProgressing;
        private View rightBottomLayout;
        private TextView userTopTag;

        private View topicWContainer;
        private EmojiTextView titleW;
        private EmojiTextView contentTextW;
        private EmojiTextView nickTextW;
        private TextView publishTimeW;
        private TextView hitNumW;
        private TextView commentNumW;
        private View rightBottomLayoutW;
        private TextView auditStateW;
        private TextView sendProgressingW;
        /**
         * Top tag of the text-only container, kept apart from userTopTag because each container
         * has its own view id.
         */
        private TextView userTopTagOther;

        /**
         * One line view shared by both variants and toggled by the item's line value in each bind.
         */
        private View listLine;


        /**
         * Every lookup runs once per inflated view. The picture and text-only containers are found
         * first, because each bind toggles between them.
         */
        public OtherViewHolder(View view) {
            picContainer = view.findViewById(R.id.topic_pic);
            topicWContainer = view.findViewById(R.id.topic_w);
            listLine = view.findViewById(R.id.topicListLine);
            picView = (PaintView)
                    view.findViewById(R.id.iv_pic);
            picCountText = (TextView)
                    view.findViewById(R.id.tv_pic);
            videoTag = (ImageView)
                    view.findViewById(R.id.iv_video_tag);
            nickText = (EmojiTextView)
                    view.findViewById(R.id.nick);
            nickTextW = (EmojiTextView)
                    view.findViewById(R.id.nick_w);
            publishTime = (TextView)
                    view.findViewById(R.id.publish_time);
            publishTimeW = (TextView)
                    view.findViewById(R.id.publish_time_w);
            hitNum = (TextView)
                    view.findViewById(R.id.hit_num);
            hitNumW = (TextView)
                    view.findViewById(R.id.hit_num_w);
            commentNum = (TextView)
                    view.findViewById(R.id.comment_num);
            commentNumW = (TextView)
                    view.findViewById(R.id.comment_num_w);
            auditState = (TextView)
                    view.findViewById(R.id.audit_state);
            auditStateW = (TextView)
                    view.findViewById(R.id.audit_state_w);
            title = (EmojiTextView)
                    view.findViewById(R.id.title);
            titleW = (EmojiTextView)
                    view.findViewById(R.id.title_w);
            contentText = (EmojiTextView)
                    view.findViewById(R.id.tv_content);
            contentText2 = (EmojiTextView)
                    view.findViewById(R.id.tv_content2);
            contentTextW = (EmojiTextView)
                    view.findViewById(R.id.tv_content_w);
            rightBottomLayout =
                    view.findViewById(R.id.ll_right_bottom_layout);
            rightBottomLayoutW =
                    view.findViewById(R.id.ll_right_bottom_layout_w);
            sendProgressing = (TextView)
                    view.findViewById(R.id.tv_send_topic_progressing);
            sendProgressingW = (TextView)
                    view.findViewById(R.id.tv_send_topic_progressing_w);
            userTopTag = (TextView)
                    view.findViewById(R.id.user_top_tag);
            userTopTagOther = (TextView)
                    view.findViewById(R.id.user_top_tag_other);
        }
    }
}
