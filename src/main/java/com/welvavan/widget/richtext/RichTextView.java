/*
 * Shows a topic's content as a vertical stack of blocks (text, images, GIFs and game cards) inside
 * a ScrollView whose single child is contentLayout. Callers insert blocks at chosen indexes. Image
 * and GIF blocks are fitted into a screen-wide box and cached in viewCache under their picture
 * position. setImageInfos fills the parallel imageUrls and lowResUrls lists. A tap opens
 * PhotoPreview over those lists at the tapped position, so positions passed to addImageView or
 * addGifView should match indexes in the list given to setImageInfos.
 */
package com.welvavan.widget.richtext;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.topic.ImageInfo;
import com.welvavan.data.topic.RecommendGameInfo;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.login.FeatureSwitch;
import com.welvavan.login.ImageFormatHelper;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.photoView.ImageViewProvider;
import com.welvavan.widget.photoView.preview.PhotoPreview;
import com.welvavan.widget.textview.movement.LinkConsumableTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 帖子详情内容块的显示，由多块view组成，包含文字，图片，游戏推荐
 */
public class RichTextView extends ScrollView {

    /**
     * The only child of this ScrollView; every block is added here, never to the ScrollView
     * itself.
     */
    private LinearLayout contentLayout;
    private LayoutInflater mInflater;
    private LayoutTransition layoutTransition;
    /**
     * One counter for the tags of text, image and GIF blocks, starting at 1 and rising per created
     * block; it is not the picture position used for previews.
     */
    private int tagCounter = 1;
    private int horizontalPadding = 0;
    /**
     * Screen width in pixels, read once in init; it bounds the box every image and GIF is fitted
     * into.
     */
    private int maxWidth = 0;
    private long currentTopicId;

    /**
     * Indexed by picture position; imageUrls and lowResUrls are rebuilt from it with one entry per
     * ImageInfo.
     */
    private ArrayList<ImageInfo> imageInfos = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();//高清大图
    private ArrayList<String> lowResUrls = new ArrayList<>();//低分屏适配大图

    private int complaintType;
    private long complaintId;
    /**
     * Maps a picture position to its block so the preview can find the on-screen thumbnail; a
     * repeated position replaces the earlier entry, and removeAllViews leaves entries in place.
     */
    private SparseArray<View> viewCache = new SparseArray<>();

    public RichTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        // MATCH_PARENT width lets blocks span the view, and WRAP_CONTENT height lets the content
        // grow past the visible area and scroll.
        final LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        horizontalPadding = DensityUtils.dipToPx(context, 12);
        maxWidth = DensityUtils.getScreenWidth(context);
        addView(contentLayout, layoutParams);

        // 初始化文本编辑块
        LinkConsumableTextView textView = createTextView("没有内容");
        // This placeholder block sits in contentLayout like any later block, so removeAllViews
        // removes it too.
        final LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(textView, textParam);
    }

    /**
     * Both values are read when an image is tapped, so a later call affects the next preview
     * opened.
     */
    public void setComplaintInfo(int type, long id) {
        complaintType = type;
        complaintId = id;
    }

    public void setCurrentTopicId(long topicId) {
        currentTopicId = topicId;
    }

    @Override
    public void removeAllViews() {
        contentLayout.removeAllViews();
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public int getBlockCount() {
        // Counts every block, including the initial placeholder text; addGameView uses it as the
        // append index.
        final int lastEditIndex = contentLayout.getChildCount();
        return lastEditIndex;
    }

    public LinkConsumableTextView insertEditText(int index, String editStr) {
        // 构造文本编辑块
        LinkConsumableTextView textView = createTextView("");
        textView.setText(editStr);
        // The index follows ViewGroup.addView: -1 appends, and a value above the current block
        // count throws IndexOutOfBoundsException.
        contentLayout.addView(textView, index);

        return textView;
    }

    public View addGifView(int index, int position, PictureUnit imageItem) {
        View layout = createGifLayout();

        View flGifContainer = layout.findViewById(R.id.fl_gif_container);
        PipelineView ivGifCover = (PipelineView) layout.findViewById(R.id.pv_gif_cover);
        PipelineView ivGif = (PipelineView) layout.findViewById(R.id.pv_gif);

        int pvWidth, pvHeight;
        // imageClickListener reads this position tag as the preview's starting index.
        flGifContainer.setTag(position);
        flGifContainer.setOnClickListener(imageClickListener);
        // Fits the GIF into a box whose longer side is at most maxWidth, and scales small
        // landscape pictures up to full width. With maxWidth 1080: 400x300 becomes 1080x810,
        // 300x1500 becomes 216x1080, 300x500 stays 300x500, and 2000x1000 becomes 1080x540.
        // Integer division truncates.
        if (imageItem.width < maxWidth) {
            if (imageItem.width > imageItem.height) {
                pvWidth = maxWidth;
                pvHeight = maxWidth * imageItem.height / imageItem.width;
            } else if (imageItem.height > maxWidth) {
                pvWidth = maxWidth * imageItem.width / imageItem.height;
                pvHeight = maxWidth;
            } else {
                pvWidth = imageItem.width;
                pvHeight = imageItem.height;
            }
        } else {
            if (imageItem.width < imageItem.height) {
                pvWidth = maxWidth * imageItem.width / imageItem.height;
                pvHeight = maxWidth;
            } else {
                pvWidth = maxWidth;
                pvHeight = maxWidth * imageItem.height / imageItem.width;
            }
        }

        // Very wide or very tall pictures get a fixed half-screen box instead: with maxWidth 1080,
        // 4000x1000 becomes 1080x540 and 500x2000 becomes 540x1080.
        if (imageItem.width > maxWidth && imageItem.width > imageItem.height * 3) {
            pvWidth = maxWidth;
            pvHeight = maxWidth / 2;
        } else if (imageItem.height > maxWidth && imageItem.height > imageItem.width * 3) {
            pvWidth = maxWidth / 2;
            pvHeight = maxWidth;
        }

        // The cover and the animated view get the same box, so both fill the same area.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(pvWidth, pvHeight, 1);
        ivGifCover.setLayoutParams(layoutParams);
        ivGif.setLayoutParams(layoutParams);

        // Cached by position so the preview can find this block's cover view.
        viewCache.put(position, layout);
        contentLayout.addView(layout, index);

        return layout;
    }

    public void addImageView(int index, int position, PictureUnit imageItem) {
        RelativeLayout layout = createImageLayout();

        TextView tvLongPic = (TextView) layout.findViewById(R.id.tv_long_pic);
        // Hidden by default; only the extreme-ratio branch below shows the long-picture label.
        tvLongPic.setVisibility(View.GONE);
        ImageView ivGif = (ImageView) layout.findViewById(R.id.iv_rich_view_gif_icon);
        RichImageView imgEdit = (RichImageView) layout.findViewById(R.id.edit_imageView);
        imgEdit.setPictureUnit(imageItem);

        imgEdit.setTag(position);
        imgEdit.setOnClickListener(imageClickListener);
        // load image here
        int pvWidth, pvHeight;
        // Same box fitting as addGifView, so an image and a GIF of equal size get equal boxes.
        if (imageItem.width < maxWidth) {
            if (imageItem.width > imageItem.height) {
                pvWidth = maxWidth;
                pvHeight = maxWidth * imageItem.height / imageItem.width;
            } else if (imageItem.height > maxWidth) {
                pvWidth = maxWidth * imageItem.width / imageItem.height;
                pvHeight = maxWidth;
            } else {
                pvWidth = imageItem.width;
                pvHeight = imageItem.height;
            }
        } else {
            if (imageItem.width < imageItem.height) {
                pvWidth = maxWidth * imageItem.width / imageItem.height;
                pvHeight = maxWidth;
            } else {
                pvWidth = maxWidth;
                pvHeight = maxWidth * imageItem.height / imageItem.width;
            }
        }

        if (imageItem.width > maxWidth && imageItem.width > imageItem.height * 3) {
            pvWidth = maxWidth;
            pvHeight = maxWidth / 2;
            tvLongPic.setVisibility(View.VISIBLE);
        } else if (imageItem.height > maxWidth && imageItem.height > imageItem.width * 3) {
            pvWidth = maxWidth / 2;
            pvHeight = maxWidth;
            tvLongPic.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                pvWidth, pvHeight);
        // Portrait and square images are centred; every landscape image already gets pvWidth equal
        // to maxWidth, so it needs no centring rule.
        if (imageItem.height >= imageItem.width) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        imgEdit.setLayoutParams(layoutParams);

        // A local file is preferred over the remote url; when the file is missing and the url is
        // empty, no image is requested.
        if (FileUtils.exists(imageItem.localPath)) {
            File file = new File(imageItem.localPath);
            loadLocalImage(file, imgEdit);
        } else if (!StringUtils.isEmpty(imageItem.url)) {
            // Remote images are requested at the box size, whereas local files are loaded without
            // resize options.
            loadImage(imageItem.url, imgEdit, pvWidth, pvHeight);
        }
        // The GIF badge marks image blocks whose picture also has a gifUrl.
        if (!TextUtils.isEmpty(imageItem.gifUrl)) {
            ivGif.setVisibility(View.VISIBLE);
        } else {
            ivGif.setVisibility(View.GONE);
        }

        viewCache.put(position, layout);
        contentLayout.addView(layout, index);
    }

    private final OnClickListener imageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's context must be a FragmentActivity, or the cast throws
            // ClassCastException. The URL lists and complaint values are passed when the tap
            // happens, so they reflect the latest setter calls.
            PhotoPreview.from((FragmentActivity) getContext())
                    .setIndicatorType(0)
                    .setSelectIndicatorColor(0xffee3e3e)
                    .setNormalIndicatorColor(0xff3954a0)
                    .setAnimDuration(200L)
                    .setFullScreen(true)
                    .setStatisticsPage("topic_detail")
                    .setComplaint(complaintId, complaintType)
                    .setActualUrls(imageUrls)
                    .setPhotoWithSuffixUrls(lowResUrls)
                    .setDefaultShowPosition((int) v.getTag())
                    .build()
                    .showWithThumbnailFinder(new ImageViewProvider() {
                        @Override
                        public View getImageView(int position) {
                            // Image blocks hold edit_imageView and GIF blocks hold pv_gif_cover,
                            // so the image id is tried first; a position with no cached block
                            // yields null.
                            View view = viewCache.get(position);
                            if (view != null) {
                                View childView = view.findViewById(R.id.edit_imageView);
                                if (childView == null) {
                                    childView = view.findViewById(R.id.pv_gif_cover);
                                }
                                return childView;
                            }
                            return null;
                        }
                    });
        }
    };


    private void buildImageUrls() {
        // An empty list returns before the clear calls, so URLs from an earlier call stay in
        // place.
        if (StringUtils.isEmptyList(imageInfos)) {
            return;
        }

        imageUrls.clear();
        lowResUrls.clear();

        String lowResFormat = "_%dx%d.jpeg";
        Config.NetFormat format = ImageFormatHelper.getNetFormat(getContext());

        for (ImageInfo imageInfo : imageInfos) {
            String originalUrl;
            // When present, the gif url is used instead of the static url for both lists.
            if (StringUtils.isEmpty(imageInfo.gifUrl)) {
                originalUrl = imageInfo.url;
            } else {
                originalUrl = imageInfo.gifUrl;
            }
            // The low-resolution url is the original url plus a size suffix from the device's net
            // format; for example, a.png with a 480x800 format gives a.png_480x800.jpeg. Locale.US
            // keeps the digits ASCII in every locale.
            String lowResUrl = String.format(Locale.US, "%s" + lowResFormat, originalUrl,
                    format.width, format.height);

            imageUrls.add(originalUrl);
            lowResUrls.add(lowResUrl);
        }
    }

    public void addGameView(@NonNull final RecommendGameInfo gameInfo) {
        Preconditions.checkNotNull(gameInfo);
        // Inflated without a parent, so its layout params come from editParam when it is added at
        // the end.
        View gameView = mInflater.inflate(R.layout.item_topic_detail_game, null);
        PaintView avatar = (PaintView) gameView.findViewById(R.id.avatar);
        TextView name = (TextView) gameView.findViewById(R.id.nick);
        TextView category = (TextView) gameView.findViewById(R.id.tv_game_category);
        TextView size = (TextView) gameView.findViewById(R.id.tv_game_size);
        Button btnDownload = (Button) gameView.findViewById(R.id.btn_download);

        btnDownload.setText(this.getContext().getString(R.string.detail));
        btnDownload.setBackgroundDrawable(this.getContext().getResources()
                .getDrawable(R.drawable.bg_game_download));
        btnDownload.setTextColor(this.getContext().getResources()
                .getColor(R.color.color_green_second_night));

        avatar.setPlaceHolderResId(AppConfig.getInstance().getPlaceHolderValue())
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRadius(DensityUtils.dipToPx(getContext(), 3))
                .setUriWithFormat(UriUtils.parseUrl(gameInfo.icon), Config.NetFormat.FORMAT_160)
                .loadImage();
        name.setText(gameInfo.title);
        if (StringUtils.isNotEmpty(gameInfo.category)) {
            category.setVisibility(View.VISIBLE);
            // Any failure to parse categoryColor falls back to a colour that DrawableUtils derives
            // from the game title.
            try {
                category.setTextColor(Color.parseColor(gameInfo.categoryColor));
            } catch (Exception e) {
                category.setTextColor(
                        DrawableUtils.getCategoryColor(gameInfo.title, this.getContext()));
            }
            category.setText(gameInfo.category);
        } else {
            category.setVisibility(View.GONE);
        }
        size.setText(gameInfo.size + "MB");
        // When the game feature is off, the detail button is hidden, and the card click below
        // checks the same switch.
        btnDownload.setVisibility(FeatureSwitch.isOpenGame() ? View.VISIBLE : View.GONE);

        btnDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built on each click, so currentTopicId is read at that moment as the download
                // statistic path.
                ResourceActivityParameter parameter = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                        .setGameId(gameInfo.appID)
                        .setAstrictTeenagers(gameInfo.isTeenagers)
                        .setTongjiPage("gdetail_topic_detail")
                        .setDownloadStatisticPage("page_topic_detail")
                        .setDownloadStatisticPagepath(String.valueOf(currentTopicId))
                        .build();

                ActivityLauncher.openResourceDetail(getContext(), parameter);
            }
        });

        gameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the hidden button, the card can still be tapped with the feature off, so
                // the switch is checked again here.
                if (FeatureSwitch.isOpenGame()) {
                    ResourceActivityParameter parameter = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                            .setGameId(gameInfo.appID)
                            .setAstrictTeenagers(gameInfo.isTeenagers)
                            .setTongjiPage("gdetail_topic_detail")
                            .setDownloadStatisticPage("page_topic_detail")
                            .setDownloadStatisticPagepath(String.valueOf(currentTopicId))
                            .build();

                    ActivityLauncher.openResourceDetail(getContext(), parameter);
                }
            }
        });

        LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dipToPx(getContext(), 12);
        int margin2 = DensityUtils.dipToPx(getContext(), 6);
        editParam.setMargins(margin, margin2, margin, margin2);
        // Appended after every existing block, with 12dp margins at the sides and 6dp above and
        // below.
        contentLayout.addView(gameView, getBlockCount(), editParam);
    }

    public LinkConsumableTextView createTextView(String hint) {
        LinkConsumableTextView editText = (LinkConsumableTextView) mInflater.inflate(
                R.layout.item_hybrid_textview, null);
        editText.setHint(hint);
        // tagCounter is shared with image and GIF blocks, so each created block gets a distinct
        // tag.
        editText.setTag(tagCounter++);
        editText.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        return editText;
    }

    private RelativeLayout createImageLayout() {
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(
                R.layout.item_hybrid_edit_image, null);
        layout.setTag(tagCounter++);
        // The close control is hidden on every image block created here.
        layout.findViewById(R.id.image_close).setVisibility(View.GONE);
        return layout;
    }

    private RelativeLayout createGifLayout() {
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(
                R.layout.item_hybrid_gif_image, null);
        layout.setTag(tagCounter++);
        return layout;
    }

    private void loadImage(String path, final PaintView imageview, int width, int height) {
        // The placeholder follows the current day or night theme, and the request is resized to
        // the box size passed in by addImageView.
        imageview.setPlaceHolderResId(ThemeUtils.isDayMode() ?
                        R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRadius(DensityUtils.dipToPx(imageview.getContext(), 3))
                .setUri(UriUtils.parseUrl(path))
                .setResizeOptions(width, height)
                .loadImage();
    }

    private void loadLocalImage(File file, final PaintView imageview) {
        // Same styling as loadImage, but from a file Uri and without resize options.
        imageview.setPlaceHolderResId(ThemeUtils.isDayMode() ?
                        R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRadius(DensityUtils.dipToPx(imageview.getContext(), 3))
                .setUri(UriUtils.fileUri(file))
                .loadImage();
    }

    @TargetApi(11)
    private void initLayoutTransition() {
        layoutTransition = new LayoutTransition();
        layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup containerParent,
                    View containerView, int transitionType) {
                // no-ops
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup containerParent,
                    View containerView, int transitionType) {
                if (!transition.isRunning() && transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
                    // transition is finished
                }
            }
        });
        // setDuration applies 300 ms to every animation type of this transition.
        layoutTransition.setDuration(300);
    }

    public void setImageInfos(ArrayList<ImageInfo> imageInfos) {
        // Keeps the caller's list itself and rebuilds both URL lists from it at once.
        this.imageInfos = imageInfos;
        buildImageUrls();
    }
}
