/*
 * Fills the resource topic detail page: position 0 is a header with the topic cover, a gradient
 * overlay and the description, and each later position shows one topic item at index position − 1.
 * Header content and theme colors come from setTopicDetail. Until it receives a non-null detail,
 * the header stays empty and content rows keep their layout colors. Tapping the header cover, or
 * the cover of an item without video, opens a save menu that copies the cached image file from the
 * image pipeline's disk cache into the pictures folder. App-info and video-play taps go to
 * OnTopicActionListener with the item index.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.widget.dialog.MenuDialog;
import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.binaryresource.BinaryResource;
import com.welvavan.image.base.binaryresource.FileBinaryResource;
import com.welvavan.image.pipeline.core.ImagePipeline;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.request.ImageRequest;
import com.welvavan.FilePaths;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.welvavan.module.topic.ResourceTopicItem;
import com.welvavan.resource.R;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.ui.game.ResourceTopicDetailActivity;
import com.welvavan.ui.picture.PhotoViewerActivity;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.AppStorageUtils;
import com.welvavan.utils.MediaScanner;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.HtImageView;
import com.welvavan.widget.LinearGradientView;
import com.skin.theme.ThemeUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 资源专题详情页RecyclerView的Adapter
 */

public class ResourceTopicAdapter2 extends RecyclerView.Adapter {

  /**
   * Log tag used when saving or scanning a picture fails.
   */
  private String TAG = "ResourceTopicItemAdapter";

  /**
   * Corner radius in dp for the content cover images.
   */
  private static final int SMALL_CORNER_RADIUS = 5;

  /**
   * Returned by getItemViewType and passed to TopicViewHolder, which uses it to choose which child
   * views to look up.
   */
  private static final int TYPE_HEADER = 1; // 头部
  private static final int TYPE_CONTENT = 2; // 内容

  /**
   * Both callbacks receive an index into topicItems, which is the adapter position minus one.
   */
  public interface OnTopicActionListener {
    void onDownloadClick(int position);
    void onVideoPlayClick(int position);
  }

  /**
   * Corner radius in dp for the app icon.
   */
  private static final int CORNER_RADIUS = 3;

  private static final int THUMB_SIZE = 60;

  /**
   * App icons are decoded at this size in dp on both sides.
   */
  private static final int APP_ICON_SIZE = 60;

  /**
   * Horizontal margin in dp, subtracted once for each side of the screen width.
   */
  private static final int PADDING_DP = 12;
  private List<ResourceTopicItem> topicItems;
  private ResourceTopicDetail topicDetail;
  private OnTopicActionListener listener;

  /**
   * Stays null until setTopicDetail gets a non-null detail. bindHeader and bindTheme use it only
   * after checking that topicDetail is non-null.
   */
  public ResourceTopicDetailActivity.TopicColors topicColors;
  /**
   * Kept so that a second tap while the menu is showing does not open another one, and so that the
   * save entry can dismiss it.
   */
  private MenuDialog menuDialog;
  private int imageWidth;

  private int imageHeight;

  public ResourceTopicAdapter2(List<ResourceTopicItem> topicItems) {

    this.topicItems = topicItems;

    // 计算图片尺寸
    imageWidth = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(PADDING_DP) * 2;
    // Uses a 16:9 ratio of the usable width. For example, a 1080px screen at density 3 gives 1080
    // − 36·2 = 1008 wide and 1008·9/16 = 567 high.
    imageHeight = imageWidth * 9 / 16;
  }

  /**
   * Does not notify the adapter, so rows that are already bound keep their old look until they are
   * rebound. A null detail leaves the previous colors in place.
   */
  public void setTopicDetail(ResourceTopicDetail detail) {
    this.topicDetail = detail;

    // 初始化主题颜色
    if (detail != null) {
      topicColors = new ResourceTopicDetailActivity.TopicColors(detail.topicStyle);
    }
  }

  public void setListener(OnTopicActionListener listener) {
    this.listener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    int layoutRes;
    // Any type other than the header gets the content layout.
    if (viewType == TYPE_HEADER) {
      layoutRes = R.layout.header_resource_topic_detail;
    } else {
      layoutRes = R.layout.item_resource_topic_item;
    }

    View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    return new TopicViewHolder(view, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only creates TopicViewHolder.
    TopicViewHolder topicHolder = (TopicViewHolder) holder;

    int itemType = getItemViewType(position);
    if (itemType == TYPE_HEADER) {
      bindHeader(topicHolder);
    } else {
      // 因为有头部，所以实际Item位置需要-1
      int itemPosition = position - 1;
      // Each content row is rebound in full (text, cover and colors) because holders are recycled
      // between items.
      bindAppInfo(topicHolder, itemPosition);
      bindCover(topicHolder, itemPosition);
      bindTheme(topicHolder);
    }
  }

  /**
   * When topicDetail is null nothing is set, and the header shows only its layout defaults.
   */
  private void bindHeader(TopicViewHolder holder) {
    if (topicDetail != null) {
      // Fades from fully transparent to the theme background over the cover.
      holder.gradientView.setGradientColors(Color.parseColor("#00000000"), topicColors.backgroundColor);
      holder.descText.setText(Html.fromHtml(topicDetail.topicdesc.trim()));

      holder.coverView.setUri(Uri.parse(topicDetail.topiclogo))
              .setResizeOptions(imageWidth, imageHeight)
              .setPlaceHolderResId(R.drawable.place_holder_normal_landscape)
              .applyScaleType(ImageView.ScaleType.CENTER_CROP)
              .loadImage();
      holder.coverView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reads topicDetail at click time, so it saves the current topic logo.
          showSaveMenu(holder.coverView.getContext(), topicDetail.topiclogo);
        }
      });

      holder.descText.setTextColor(topicColors.secondaryColor);
    }
  }

  /**
   * A new menu is built only when none exists or the last one is hidden, so taps while a menu is
   * showing are ignored. Index 0 is the save entry, and every other index does nothing here.
   */
  private void showSaveMenu(final Context context, final String pictureUrl) {
    if (menuDialog == null || !menuDialog.isShowing()) {
      MenuDialog.OnItemSelectedListener menuItemClickListener = new MenuDialog.OnItemSelectedListener() {
        
        @Override
        public void onItemSelected(int inIndex) {
          switch (inIndex) {
            case 0:
              menuDialog.dismiss();
              savePicture(context, pictureUrl);
              break;
            default:
              break;
          }
        }
      };

      menuDialog = UtilsMenu.createSaveMenu(context, menuItemClickListener);
      menuDialog.createDialog(null);
    }
  }

  private void savePicture(final Context context, final String pictureUrl) {
    // Without storage permission it only requests permission, with request code 1, and saves
    // nothing, so the user has to tap again. The context must be an Activity for the cast.
    if (!AppStorageUtils.hasStoragePermission(context)) {
      AppStorageUtils.requestStoragePermission((Activity) context,
              context.getString(R.string.download_picture_rw_permission_tip),
              1);
    } else {
      String listDest;
      {
        // The file is named after the current time in milliseconds with a .jpg suffix.
        listDest = FilePaths.getPicturesSaveDir() + System.currentTimeMillis() + ".jpg";
        try {
          ImageRequest imageRequest = ImageRequest.fromUri(pictureUrl);
          ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
          // Builds the encoded cache key for the same URI the image view loaded. A file is found
          // only if that image was already fetched into the main disk cache.
          CacheKey cacheKey = imagePipeline.getCacheKeyFactory().getEncodedCacheKey(imageRequest, null);
          BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
          if (resource == null) {
            ToastUtil.showShortToastIn(context, "图片还没有打开");
          } else {
            // Assumes the main file cache hands back file-backed resources.
            File file = ((FileBinaryResource) resource).getFile();
            if (file == null || !file.exists()) {
              ToastUtil.showShortToastIn(context, "图片保存失败");
              // This return is the only path that skips the media scan below.
              return;
            }
            FileUtils.copyFile(file.getAbsolutePath(), listDest);
            ToastUtil.showShortToastIn(context, PhotoViewerActivity.getSaveSuccessTip());
          }
        } catch (Exception e) {
          Logger.e(TAG, "save to MediaStore images: " + e);
          ToastUtil.showShortToastIn(context, "图片保存失败");
        }
        try {
          // Asks the media scanner to index the destination path so the saved image appears to
          // other apps.
          MediaScanner.getInstance().scanFile(listDest, null);
        } catch (IllegalStateException e) {
          Logger.e(TAG, "media scanner exception " + e);
        }
      }
    }
  }

  /**
   * position is already an index into topicItems, not an adapter position.
   */
  private void bindAppInfo(TopicViewHolder holder, final int position) {
    ResourceTopicItem item = topicItems.get(position);
    Context context = holder.itemView.getContext();

    // 绑定应用名称
    holder.appNameText.getPaint().setFakeBoldText(true);
    holder.appNameText.setText(item.appInfo.getAppTitle());

    // 绑定游戏类型
    holder.appTypeText.setText(item.appInfo.categoryname);

    // 绑定文件大小（仅 category 为 2 时显示）
    String text = String.format(Locale.CHINA, "%sM", item.appInfo.appsize);
    holder.appSizeText.setText(item.appInfo.category == 2 ? text : "");

    // 绑定应用描述
    holder.appDescText.setText(Html.fromHtml(item.desc.trim()));

    // 加载应用图标
    holder.appLogo.setUriWithFormat(Uri.parse(item.appInfo.applogo), Config.NetFormat.FORMAT_160)
                  .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                                               R.drawable.place_holder_normal :
                                               R.drawable.place_holder_night_normal)
                  .setRadius(DensityUtils.dipToPx(context, CORNER_RADIUS))
                  .setResizeOptions(DensityUtils.dipToPx(context, APP_ICON_SIZE), DensityUtils.dipToPx(context, APP_ICON_SIZE))
                  .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                  .loadImage();

    // The badge is visible only when the app's tags mark it as a mod game.
    holder.modBadge.setVisibility(GameInfo.isModGame(item.appInfo.apptags) ? View.VISIBLE : View.GONE);
    // 设置点击事件
    holder.appInfoLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onDownloadClick(position);
      }
    });
    // Stores the app id and title on the row view under the exposure key, for exposure statistics
    // to read.
    holder.itemView.setTag(R.id.game_exposure_save_data, new ExposureInfo(item.appInfo.appid, item.appInfo.getAppTitle()));
  }
  
  private void bindCover(TopicViewHolder holder, final int position) {
    final ResourceTopicItem item = topicItems.get(position);

    // Content covers reuse the 16:9 size computed in the constructor.
    int videoWidth = imageWidth;
    int videoHeight = imageHeight;
    
    // Gives the cover image and the video container the same box, so the play button lines up over
    // the cover.
    holder.coverImage.getLayoutParams().width = videoWidth;
    holder.coverImage.getLayoutParams().height = videoHeight;
    holder.videoContainer.getLayoutParams().width = videoWidth;
    holder.videoContainer.getLayoutParams().height = videoHeight;
    if (item.hasVideo) {
      holder.videoPlayButton.setVisibility(View.VISIBLE);
    } else {
      holder.videoPlayButton.setVisibility(View.GONE);
    }

    // With no cover the image is hidden, and the sizing above still applies to the video
    // container.
    if (item.hasCover()) {
      holder.coverImage.setVisibility(View.VISIBLE);
      holder.coverImage.setUri(Uri.parse(item.coverUrl))
                      .setResizeOptions(videoWidth, videoHeight)
                      .setRadius(DensityUtils.dpToPx(SMALL_CORNER_RADIUS))
                      .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                      .loadImage();
      holder.coverImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A cover tap opens the save menu only for items without video; for video items it does
          // nothing, and the play button handles playback.
          if (!item.hasVideo) {
            showSaveMenu(holder.coverImage.getContext(), item.coverUrl);
          }
        }
      });
    } else {
      holder.coverImage.setVisibility(View.GONE);
    }

    // 视频播放按钮
    holder.videoPlayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onVideoPlayClick(position);
      }
    });
  }

  /**
   * Without a topic detail the row keeps its layout colors. Otherwise texts take the primary and
   * secondary colors, and the detail button gets a transparent background with a 1dp stroke and
   * 14dp corners in the primary color.
   */
  private void bindTheme(TopicViewHolder holder) {
    if(topicDetail != null) {
      holder.appTypeText.setTextColor(topicColors.primaryColor);
      holder.appSizeText.setTextColor(topicColors.primaryColor);
      holder.appNameText.setTextColor(topicColors.primaryColor);
      holder.appDescText.setTextColor(topicColors.secondaryColor);
      holder.splitView.setBackgroundColor(topicColors.splitColor);
      holder.appDetailText.setTextColor(topicColors.primaryColor);
      Context context = holder.itemView.getContext();
      Drawable gdTvAppDetail = DrawableUtils.createTransparentStrokeDrawable(topicColors.primaryColor,
                                                                             DensityUtils.dipToPx(context, 1),
                                                                             DensityUtils.dipToPx(context, 14));
      holder.appDetailText.setBackgroundDrawable(gdTvAppDetail);
    }
  }

  @Override
  public int getItemCount() {
    // 头部(1) + 内容项列表
    return topicItems.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // 第一项（position=0）是头部，其他是内容
    return position == 0 ? TYPE_HEADER : TYPE_CONTENT;
  }

  /**
   * One holder class serves both row types, and only the views of its own type are looked up. The
   * other fields stay null, so each bind method must be used only with the type it expects.
   */
  public class TopicViewHolder extends RecyclerView.ViewHolder {
    // 头部（头图）
    TextView descText;
    PaintView coverView;
    LinearGradientView gradientView;
    // 内容项（头图以下）
    PaintView coverImage;
    ConstraintLayout appInfoLayout;
    PaintView appLogo;
    HtImageView modBadge;
    View splitView;
    TextView appNameText;
    TextView appTypeText;
    TextView appSizeText;
    TextView appDescText;
    TextView appDetailText;

    public FrameLayout videoContainer;
    ImageView videoPlayButton;

    TopicViewHolder(View itemView, int viewType) {
      super(itemView);

      if (viewType == TYPE_HEADER) {
        descText = itemView.findViewById(R.id.restpdtl_tv_topic_desc);
        coverView = itemView.findViewById(R.id.restpdtl_pv_topic_cover);
        gradientView = itemView.findViewById(R.id.grint);
      } else {
        coverImage = itemView.findViewById(R.id.restpdtl_pv_cover);
        appInfoLayout = itemView.findViewById(R.id.restpdtl_cl_app_info);
        appLogo = itemView.findViewById(R.id.restpdtl_pv_app_logo);
        modBadge = itemView.findViewById(R.id.iv_crack_badge);
        splitView = itemView.findViewById(R.id.split_topic_decoration);
        appNameText = itemView.findViewById(R.id.restpdtl_tv_app_name);
        appTypeText = itemView.findViewById(R.id.restpdtl_tv_app_type);
        appSizeText = itemView.findViewById(R.id.restpdtl_tv_app_size);
        appDescText = itemView.findViewById(R.id.restpdtl_tv_app_desc);
        appDetailText = itemView.findViewById(R.id.restpdtl_tv_app_detail);
        videoContainer = itemView.findViewById(R.id.restpdtl_fl_video_container);
        videoPlayButton = itemView.findViewById(R.id.restpdtl_iv_video_play);
      }
    }
  }

}
