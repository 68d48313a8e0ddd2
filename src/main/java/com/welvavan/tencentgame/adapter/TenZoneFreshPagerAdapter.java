/*
 * A ViewPager adapter that builds one rounded card per zone digest item, showing cover art, logo,
 * title, category, an optional tag icon and an action button. The button shows either appointment
 * (booking) status or a download state read from ResourcePool. Each card stores exposure
 * statistics as view tags and reports clicks through ZoneStatisticsReporter. Pages are never
 * rebound in place: updateData and updateBookStatus call notifyDataSetChanged, and because
 * getItemPosition returns POSITION_NONE, every page is destroyed and rebuilt. Opening the booking
 * dialog sets a pending flag that the next updateBookStatus call consumes to report the click,
 * then refreshes the matching item's status.
 */
package com.welvavan.tencentgame.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.game.DownloadOriginStatistics;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.game.book.AppBookInfo;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.resource.GameResourceUtils;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.filter2.DownloadListener2;
import com.welvavan.statistics.gameexposure.ExposureInfo;
import com.welvavan.tencentgame.data.TenCentZoneDigestItem;
import com.welvavan.tencentgame.statistics.TencentZoneDownloadStat;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;
import com.welvavan.tencentgame.statistics.ZoneStatisticsReporter;
import com.welvavan.ui.game.GameResourceHelper;
import com.welvavan.ui.game.dialog.AppBookDialog;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.DownloadErrorMapper;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.Constants;
import com.welvavan.widget.HtImageView;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Page keys are CardHolder objects, not views, so instantiateItem, destroyItem and
 * isViewFromObject all unwrap the holder's itemView.
 */
public class TenZoneFreshPagerAdapter extends PagerAdapter {

    /**
     * Backing items for all pages, never null. It is replaced only by updateData with a non-empty
     * list.
     */
    private List<TenCentZoneDigestItem> datas = new ArrayList<>();

    private Activity activity;

    /**
     * Keeps the first views created, one per item at most. destroyItem never removes entries, so
     * it can still hold views that are no longer in the pager.
     */
    public List<View> cachedViews = new ArrayList<>();


    /**
     * Created lazily from the first container's context and reused for every later card.
     */
    private LayoutInflater inflater;

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * A null or empty list keeps the current items but still notifies, which rebuilds every page
     * with the old data.
     */
    public void updateData(List<TenCentZoneDigestItem> list) {
        if (StringUtils.isNotEmpty(list)) {
            datas.clear();
            datas.addAll(list);
        }

        notifyDataSetChanged();
    }

    /**
     * No bounds check, so a position outside 0..getCount()-1 throws from the list lookup.
     */
    public GameInfo getGameInfo(int position) {
        return datas.get(position).gameInfo;
    }

    public TenZoneFreshPagerAdapter(Activity context) {
        this.activity = context;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Matches a page view to its key by identity with the holder's itemView.
        return object instanceof CardHolder && view == ((CardHolder) object).itemView;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The holder constructor inflates the card and adds it to the container itself, so no
        // addView call is needed here.
        CardHolder holder = new CardHolder(position, container);
        // With 3 items, the first 3 instantiations are cached. Pages rebuilt later by
        // notifyDataSetChanged are not added, because the list is already full.
        if (StringUtils.size(cachedViews) < StringUtils.size(datas)) {
            cachedViews.add(holder.itemView);
        }
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        CardHolder holder = (CardHolder) object;
        // Only the view is detached; the holder is dropped, and a fresh one is built if the page
        // is instantiated again.
        container.removeView(holder.itemView);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes ViewPager treat every page as stale on notifyDataSetChanged. Holders have no
        // rebind method, so this rebuild is how new data or booking status reaches visible cards.
        return POSITION_NONE;
    }

    /**
     * Adapter-wide field, overwritten each time any card is built, so it holds the item of the
     * most recently instantiated card rather than the visible or clicked one.
     */
    private TenCentZoneDigestItem currentItem;

    /**
     * Builds and binds one card entirely in its constructor, reading the adapter's activity and
     * datas. The click listeners read their data back from view tags at click time.
     */
    private class CardHolder {

        PaintView coverImage;
        PaintView freshCoverImage;
        private TextView nameText;
        private TextView orderText;
        private Button actionButton;
        private HtImageView tagImage;

        private RelativeLayout progressLayout;
        private TextView hintText;
        private TextView percentText;
        private StateProgressBar progressBar;
        private TextView progressText;

        /**
         * Carries three tags: the statistics records under their resource keys and the digest item
         * as the plain tag, which the card click listener reads.
         */
        private final View itemView;
        private TextView wifiSmartDownText;

        public CardHolder(int position, ViewGroup container) {

            if (inflater == null) {
                inflater = LayoutInflater.from(container.getContext());
            }
            // Inflated without attaching, then added explicitly, so the layout params come from
            // the container while the view is added only once.
            itemView = inflater.inflate(R.layout.item_zone_fresh_card, container, false);
            // The day/night colour is chosen at build time. A theme change only shows on cards
            // built afterwards, for example after the next notifyDataSetChanged.
            Drawable attributeDrawable = DrawableUtils.createSolidRoundRect(activity,
                    ThemeUtils.isDayMode() ? Color.parseColor("#F4F4F4") : Color.parseColor("#424242"),
                    8);
            itemView.setBackgroundDrawable(attributeDrawable);
            container.addView(itemView);

            coverImage = (PaintView) itemView.findViewById(R.id.pv_cover);
            freshCoverImage = (PaintView) itemView.findViewById(R.id.pv_fresh_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_fresh_name);
            orderText = (TextView) itemView.findViewById(R.id.tv_fresh_order);
            actionButton = (Button) itemView.findViewById(R.id.btn_gift_receive);
            tagImage = (HtImageView) itemView.findViewById(R.id.img_zone_game_tag);

            wifiSmartDownText = (TextView) itemView.findViewById(R.id.tv_wifi_smart_down);
            progressLayout = (RelativeLayout) itemView.findViewById(R.id.RlyDownProgress);
            hintText = (TextView) itemView.findViewById(R.id.TextviewHint);
            percentText = (TextView) itemView.findViewById(R.id.tv_percent);
            progressBar = (StateProgressBar) itemView.findViewById(R.id.ProgressDown);

            progressText = (TextView) itemView.findViewById(R.id.TextviewProgress);

            // The position must be a valid index into datas, or the lookup throws before any
            // binding happens.
            currentItem = datas.get(position);

            // 曝光
            TencentZoneStatisticsInfo zoneExposureInfo = new TencentZoneStatisticsInfo(
                    2,
                    260,
                    303,
                    21,
                    currentItem.tencentId,
                    System.currentTimeMillis(),
                    0,
                    0);
            itemView.setTag(R.id.zone_exposure_save, zoneExposureInfo);

            // 游戏运营统计
            ExposureInfo exposureInfo = new ExposureInfo(currentItem.gameInfo.appid, currentItem.gameInfo.getAppTitle());
            itemView.setTag(R.id.game_exposure_save_data, exposureInfo);

            // Listeners read tags only when clicked, so binding them before bindData is harmless.
            // bindAppBookOrDownload runs last so its visibility changes apply after the text
            // fields are filled.
            bindClickListeners();
            bindData(currentItem);
            bindAppBookOrDownload(currentItem.gameInfo);
        }

        private void bindData(TenCentZoneDigestItem data) {

            // The action button and the card get the whole item, while the Wi-Fi label gets only
            // its GameInfo; the matching listeners cast to those types.
            actionButton.setTag(data);
            wifiSmartDownText.setTag(data.gameInfo);

            wifiSmartDownText.setBackgroundDrawable(createButtonBackground(activity, activity.getResources().getColor(R.color.home_gdown_state_green)));

            itemView.setTag(data);
            // Mutates the shared GameInfo, so the download statistics attached to the item are
            // replaced on every rebuild of this card.
            data.gameInfo.originSta = createOriginStat();
            data.gameInfo.tencentZoneDownloadStat = createDownloadStat(data.tencentId);

            // The same fallback drawable is used while loading and on error, with corners rounded
            // to 8 dip converted to pixels.
            coverImage
                    .setUri(UriUtils.parseUrl(data.pictureUrl))
                    .setPlaceHolderResId(R.drawable.bg_def_tencent_fresh_game_page)
                    .setErrorResId(R.drawable.bg_def_tencent_fresh_game_page)
                    .setRadius(DensityUtils.dipToPx(activity, 8))
                    .loadImage();

            // The logo has a day/night placeholder but no error drawable set.
            freshCoverImage
                    .setUri(UriUtils.parseUrl(data.gameInfo.applogo))
                    .setPlaceHolderResId(ThemeUtils.isDayMode()
                            ? R.drawable.place_holder_normal
                            : R.drawable.place_holder_night_normal)
                    .setRadius(DensityUtils.dipToPx(activity, 8))
                    .loadImage();

            nameText.setText(data.gameInfo.getAppTitle());
            orderText.setText(data.gameInfo.categoryname);

            // When no icon maps to the tag, the view is GONE, so it takes no layout space.
            Integer iconTag = GameResourceUtils.getTagIcon(data.tag);
            if (iconTag != null) {
                tagImage.setVisibility(View.VISIBLE);
                tagImage.setBackgroundResource(iconTag);
            } else {
                tagImage.setVisibility(View.GONE);
            }
        }

        /**
         * Builds a new record each call. Its page key and path strings are the same values passed
         * to the detail screen builder in the card click listener.
         */
        private DownloadOriginStatistics createOriginStat() {
            DownloadOriginStatistics stat = new DownloadOriginStatistics();
            stat.page = "page_tencent_zone";
            stat.pagepath = "\u9996\u9875-\u817e\u8baf\u4e13\u533a-\u65b0\u6e38\u62a2\u9c9c";
            return stat;
        }

        /**
         * Only tencentId varies; the numeric fields are fixed for every item.
         */
        public TencentZoneDownloadStat createDownloadStat(String tencentId) {
            return new TencentZoneDownloadStat(
                    2,
                    260,
                    303,
                    tencentId,
                    608
            );
        }


        /**
         * Uses the same test as the action button's click handler, so the label (book or download)
         * always matches what a tap does.
         */
        private void bindAppBookOrDownload(GameInfo data) {
            if (data.appBook == null || !data.appBook.canAppBook()) {
                bindResourceState(data);
            } else {
                bindBookButton(data.appBook);
            }
        }

        private void bindClickListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TenCentZoneDigestItem data = (TenCentZoneDigestItem) view.getTag();

                    // A missing item tag ends the click with no navigation and no report.
                    if (data == null) return;

                    // 详情页曝光
                    TencentZoneStatisticsInfo pageExposureInfo = new TencentZoneStatisticsInfo(
                            3,
                            260,
                            303,
                            21,
                            data.tencentId,
                            System.currentTimeMillis(),
                            0,
                            0);
                    ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder
                            .create()
                            .setGameId(data.gameInfo.appid)
                            .setAstrictTeenagers(data.gameInfo.isTeenagers)
                            .setDownloadStatisticPage("page_tencent_zone")
                            .setDownloadStatisticPagepath("\u9996\u9875-\u817e\u8baf\u4e13\u533a-\u65b0\u6e38\u62a2\u9c9c")
                            .setZoneStatisticsInfo(pageExposureInfo);
                    ActivityLauncher.openResourceDetail(view.getContext(), builder.build());

                    // 详情页点击
                    TencentZoneStatisticsInfo zoneExposureInfo = new TencentZoneStatisticsInfo(
                            2,
                            260,
                            303,
                            22,
                            data.tencentId,
                            System.currentTimeMillis(),
                            0,
                            0);
                    ZoneStatisticsReporter.getInstance().reportInfo(zoneExposureInfo);
                }
            });

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tag is the digest item set in bindData; only its gameInfo is
                    // null-checked here.
                    TenCentZoneDigestItem data = (TenCentZoneDigestItem) view.getTag();

                    if (data.gameInfo == null) {
                        Logger.e(this, "download game error, game info is NULL");
                        return;
                    }

                    if (data.gameInfo.appBook == null || !data.gameInfo.appBook.canAppBook()) {
                        // All cards share one GameResourceHelper, and each tap creates a fresh
                        // listener for the tapped game.
                        DownloadListener2 gameListener = GameResourceHelper.createDownloadListener(activity, data.gameInfo);
                        gameDownloader.startDownload(data.gameInfo, gameListener);
                    } else {
                        // The flag and item are stored before the dialog opens so updateBookStatus
                        // can report the click later. Only the latest tapped item is kept.
                        bookClickPending = true;
                        bookClickItem = data;
                        AppBookDialog.showBookDialog(activity, data.gameInfo.appid, data.gameInfo.appBook, 0);
                    }
                }
            });
            wifiSmartDownText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the GameInfo tag rather than the digest item, matching what bindData
                    // stored on this view.
                    GameInfo info = (GameInfo) view.getTag();
                    if (info == null) {
                        Logger.e(this, "download game error, game info is NULL");
                        return;
                    }

                    SmartDownloadHandler.getInstance().showActivationDialog(activity, info);
                }
            });
        }


        /**
         * Nothing is bound unless the settings flag returns true; the button and progress views
         * then keep their layout defaults. bindWifiSmartState runs last so it can hide the action
         * button and override the hint and description.
         */
        private void bindResourceState(GameInfo data) {
            if (SettingsFlags.isAlwaysSupported()) {
                ResourceState state = ResourcePool.getInstance().getGameState(data);
                updateButton(state, data);
                updateProgress(state, data);
                bindWifiSmartState(state, data);
            }
        }

        /**
         * The category text and the progress area are mutually exclusive: exactly one of the two
         * is visible.
         */
        private void setDescriptionVisible(boolean isShowDescription) {
            if (isShowDescription) {
                orderText.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            } else {
                orderText.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Maps each download state to a label, colour and clickability; for example,
         * DOWNLOAD_PAUSE gives resume, yellow, clickable. States with no branch, such as
         * UNZIP_START, leave the button as it was. INIT, UNZIP_NOT_START, the FILE_DELETE states
         * and SUCCESS then call bindInstalledState, which can relabel the button to update or
         * open.
         */
        private void updateButton(@NonNull ResourceState state, GameInfo info) {
            if (state.getState() == ResourceState.State.INIT) {
                setDescriptionVisible(true);
                setButtonState(actionButton, R.string.download, Constants.BtnColor.Green, true);

                bindInstalledState(info);
            } else if ((state.getState() == ResourceState.State.WAITING) ||
                    (state.getState() == ResourceState.State.PREPARE) || (state.getState() == ResourceState.State.DOWNLOAD_START) ||
                    (state.getState() == ResourceState.State.CONNECTING) || (state.getState() == ResourceState.State.READ_SUCCESS)) {
                // Clears any earlier hint; updateProgress runs next and sets the waiting or
                // connecting text.
                hintText.setText("");
                setButtonState(actionButton, R.string.waiting, Constants.BtnColor.Grey, false);
            } else if (state.getState() == ResourceState.State.READING) {
                setButtonState(actionButton, R.string.pause, Constants.BtnColor.Yellow, true);
            } else if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
                setButtonState(actionButton, R.string.resume, Constants.BtnColor.Yellow, true);
            } else if (state.getState() == ResourceState.State.UNZIP_NOT_START) {
                setButtonState(actionButton, R.string.unzip, Constants.BtnColor.Yellow, true);
                bindInstalledState(info);
            } else if (state.getState() == ResourceState.State.UNZIP_PROGRESSING) {
                setButtonState(actionButton, R.string.download_unzipping_2, Constants.BtnColor.Grey, false);
            } else if ((state.getState() == ResourceState.State.DOWNLOAD_ERROR) || (state.getState() == ResourceState.State.CONNECTING_FAILURE)) {

                // Known errors are checked first, so an error that is both known and an interrupt
                // shows retry. Only the remaining interrupts show resume.
                if (DownloadErrorChecker.isRetryError(state.getError()) ||
                        DownloadErrorChecker.isKnownError(state.getError())) {
                    setButtonState(actionButton, R.string.retry, Constants.BtnColor.Yellow, true);
                } else if (DownloadErrorChecker.isInterruptError(state.getError())) {
                    setButtonState(actionButton, R.string.resume, Constants.BtnColor.Yellow, true);
                } else {
                    setButtonState(actionButton, R.string.retry, Constants.BtnColor.Yellow, true);
                }
            } else if ((state.getState() == ResourceState.State.FILE_DELETE) || (state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE)) {
                setButtonState(actionButton, R.string.download, Constants.BtnColor.Green, true);
                bindInstalledState(info);
            } else if (state.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
                setButtonState(actionButton, R.string.installing, Constants.BtnColor.Yellow, false);
            } else if (state.getState() == ResourceState.State.SUCCESS) {
                // A finished app-type file still needs installing; any other type opens directly.
                if (GameInfo.isAppType(info.downFileType)) {
                    setButtonState(actionButton, R.string.install, Constants.BtnColor.Yellow, true);
                } else {
                    setButtonState(actionButton, R.string.open, Constants.BtnColor.Green, true);
                }
                bindInstalledState(info);

            }
        }

        private void updateProgress(@NonNull ResourceState state, GameInfo info) {
            // The free-CDN check picks the run drawable and hint colour before any state branch,
            // so it applies to every state.
            boolean isFreeCdnDownload = GameInfo.isFreeCdnDownload(info.cdnUrls3);
            if (isFreeCdnDownload) {
                progressBar.setStateDrawables(ThemeUtils.getAttrDrawable(activity, R.attr.homeGdownProgressFreeCdnRun),
                        ThemeUtils.getAttrDrawable(activity, R.attr.homeGdownProgressStop));
                hintText.setTextColor(activity.getResources().getColor(R.color.home_gdetail_down_yellow));
            } else {
                progressBar.setStateDrawables(ThemeUtils.getAttrDrawable(activity, R.attr.homeGdownProgressRun),
                        ThemeUtils.getAttrDrawable(activity, R.attr.homeGdownProgressStop));
                hintText.setTextColor(activity.getResources().getColor(R.color.text_color_tertiary_new));
            }
            // Only DOWNLOAD_ERROR goes to the error mapping; CONNECTING_FAILURE gets its own
            // branch below, although updateButton groups the two.
            if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) { //下载出错
                updateErrorState(state);
            } else if ((state.getState() == ResourceState.State.WAITING) ||
                    (state.getState() == ResourceState.State.PREPARE) || (state.getState() == ResourceState.State.DOWNLOAD_START)) { //等待下载
                setDescriptionVisible(false);
                // With a total of 0 there are no numbers to show, and the bar is left untouched,
                // so it keeps its inflated default.
                if (state.getDownloadTotal() == 0) {
                    hintText.setText(R.string.download_task_waiting);
                    updateProgressText(state, false);
                } else {
                    hintText.setText(R.string.download_task_waiting);
                    updateProgressText(state, true);
                    updateProgressBar(progressBar, state.getDownloadProgress(), state.getDownloadTotal(), true);
                }
            } else if (state.getState() == ResourceState.State.CONNECTING) { //连接init
                setDescriptionVisible(false);
                hintText.setText(R.string.download_network_connecting);

                // An unknown total shows an empty stopped bar, using 0 of 100.
                if (state.getDownloadTotal() > 0) {
                    updateProgressText(state, true);
                    updateProgressBar(progressBar, state.getDownloadProgress(), state.getDownloadTotal(), true);
                } else {
                    updateProgressText(state, false);
                    updateProgressBar(progressBar, 0, 100, true);
                }
            } else if (state.getState() == ResourceState.State.CONNECTING_FAILURE) {  //连接失败
                setDescriptionVisible(false);
                hintText.setText(R.string.download_network_connecting_failure);
                if (state.getDownloadTotal() > 0) {
                    updateProgressText(state, true);
                    updateProgressBar(progressBar, state.getDownloadProgress(), state.getDownloadTotal(), true);
                } else {
                    updateProgressText(state, false);
                    updateProgressBar(progressBar, 0, 100, true);
                }
            } else if (state.getState() == ResourceState.State.READ_SUCCESS) {  //读取成功
                setDescriptionVisible(false);
                hintText.setText(R.string.download_read_success);
                // The bar is drawn running (not stopped) while the byte counts stay hidden.
                updateProgressText(state, false);
                updateProgressBar(progressBar, state.getDownloadProgress(), state.getDownloadTotal(), false);
            } else if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE) {  //下载暂停
                setDescriptionVisible(false);
                hintText.setText(R.string.download_paused);
                updateProgressText(state, true);
                updateProgressBar(progressBar, state.getDownloadProgress(), state.getDownloadTotal(), true);
            } else if (state.getState() == ResourceState.State.UNZIP_NOT_START) {  //解压前的初始化
                setDescriptionVisible(true);
                updateProgressBar(progressBar, 0, 100, true);
            } else if (state.getState() == ResourceState.State.UNZIP_START) {   //解压初始化
                setDescriptionVisible(false);
                hintText.setText(R.string.download_unzip_starting);
                percentText.setVisibility(View.VISIBLE);
                percentText.setText("0%");
                updateProgressBar(progressBar, 0, 100, true);
            } else if (state.getState() == ResourceState.State.UNZIP_PROGRESSING) { //解压缩进度
                setDescriptionVisible(false);
                percentText.setVisibility(View.VISIBLE);
                if (state.getUnzipTotal() > 0) {
                    // For example, 30 of 120 gives 0.25 and shows "25%". The int cast truncates,
                    // so 119 of 120 shows "99%". With a total of 0 nothing is updated.
                    float progress = state.getUnzipProgress() / (float) (state.getUnzipTotal());
                    String txt = ((int) (progress * 100)) + "%";
                    hintText.setText(R.string.download_unzipping);
                    percentText.setText(txt);
                    updateProgressBar(progressBar, state.getUnzipProgress(), state.getUnzipTotal(), false);
                }
            } else if ((state.getState() == ResourceState.State.FILE_DELETE) || (state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE)) {
                setDescriptionVisible(true);
                updateProgressBar(progressBar, 0, 100, true);
            } else if (state.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
                setDescriptionVisible(true);
            } else if (state.getState() == ResourceState.State.SUCCESS) {
                setDescriptionVisible(true);
                updateProgressBar(progressBar, 0, 100, true);
            } else if (state.getState() == ResourceState.State.INIT) {
                setDescriptionVisible(true);
                updateProgressBar(progressBar, 0, 100, true);
            } else {
                // Catches states with no branch above, including READING, the active download
                // state. For example, the speed is formatted by formatSize plus "/s", and the
                // free-CDN tip is prefixed when that flag is set.
                setDescriptionVisible(false);
                if (state.getDownloadTotal() > 0) {
                    String speedText = FormatUtils.formatSize(state.getSpeed()) + "/s";
                    hintText.setText(isFreeCdnDownload ? activity.getString(R.string.free_cdn_download_tip) + " " + speedText : speedText);
                    updateProgressText(state, true);
                    updateProgressBar(progressBar, state.getDownloadProgress(), state.getDownloadTotal(), false);
                } else {
                    hintText.setText(R.string.download_task_waiting);
                    updateProgressText(state, false);
                    updateProgressBar(progressBar, 0, 100, true);
                }
            }

        }

        /**
         * Known errors use the mapped message and an empty bar. Interrupts keep the downloaded
         * progress on a stopped bar. Any other code picks one of three messages by its numeric
         * value.
         */
        private void updateErrorState(@NonNull ResourceState state) {
            setDescriptionVisible(false);
            if (DownloadErrorChecker.isKnownError(state.getError())) {
                hintText.setText(DownloadErrorMapper.getDownloadErrorResId(state.getError()));
                updateProgressText(state, false);
                updateProgressBar(progressBar, 0, 100, true);
            } else if (DownloadErrorChecker.isInterruptError(state.getError())) {
                hintText.setText(R.string.download_interrupt);
                updateProgressText(state, false);
                updateProgressBar(progressBar, state.getDownloadProgress(), state.getDownloadTotal(), true);
            } else {
                if (state.getError() == 64) {
                    hintText.setText(R.string.download_err_invalid_file);
                } else if ((state.getError() == 63) || (state.getError() == 71)) {
                    hintText.setText(R.string.download_err_minsdk_not_satisfy);
                } else {
                    hintText.setText(R.string.download_err_delete_and_restart);
                }

                updateProgressText(state, false);
                updateProgressBar(progressBar, 0, 100, true);
            }
        }

        /**
         * Only changes the button when the package is installed. Otherwise the label set by the
         * caller stays, for example download or install.
         */
        private void bindInstalledState(GameInfo info) {

            if (AndroidApkPackage.isPackageInstalled(activity, info.packname)) {
                if (AndroidApkPackage.isUpdateAvailable(activity, info.packname, info.versionCode)) {
                    setButtonState(actionButton, R.string.update, Constants.BtnColor.Yellow, true);
                } else {
                    setButtonState(actionButton, R.string.open, Constants.BtnColor.Green, true);
                }
            }
        }

        /**
         * Green is the default for any colour without its own branch. The same colour drives both
         * the text and the background outline. Passing false makes taps ignored without removing
         * the listener.
         */
        private void setButtonState(Button button, int txt, Constants.BtnColor color, boolean clickable) {
            int colorAttr = R.color.home_gdown_state_green;

            if (color == Constants.BtnColor.Yellow) {

                colorAttr = R.color.home_gdown_state_yellow;
            } else if (color == Constants.BtnColor.Grey) {

                colorAttr = R.color.home_gdown_state_grey;
            } else if (color == Constants.BtnColor.Blue) {
                colorAttr = R.color.home_gdown_state_blue;
            }

            button.setText(txt);
            button.setClickable(clickable);
            button.setBackgroundDrawable(createButtonBackground(activity, activity.getResources().getColor(colorAttr)));
            button.setTextColor(activity.getResources().getColor(colorAttr));
        }

        /**
         * Never touches clickability, so the button stays tappable and a tap opens the booking
         * dialog again. The caller only passes a non-null bookable appBook.
         */
        private void bindBookButton(AppBookInfo bookInfo) {
            Preconditions.checkNotNull(bookInfo);
            if (bookInfo.isUserBooked()) {
                actionButton.setText(activity.getString(R.string.home_new_game_booked));
                int color = ThemeUtils.getColor(activity, R.attr.homeGameBooked);
                actionButton.setBackgroundDrawable(createButtonBackground(activity, color));
                actionButton.setTextColor(color);
            } else {
                actionButton.setText(activity.getString(R.string.home_new_game_book));
                actionButton.setBackgroundDrawable(createButtonBackground(activity, activity.getResources().getColor(R.color.home_game_book)));
                actionButton.setTextColor(activity.getResources().getColor(R.color.home_game_book));
            }
        }

        /**
         * Both frames use colorNor and a 14 dip radius, and differ only in the second colour:
         * transparent normally, the press colour when pressed. The pressed state is added first
         * because a StateListDrawable uses the first matching entry, and the empty set matches
         * every state.
         */
        public Drawable createButtonBackground(Context context, @ColorInt int colorNor) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            int colorPress = context.getResources().getColor(R.color.background_normal_press);
            if (ThemeUtils.isNightMode()) {
                colorPress = context.getResources().getColor(R.color.background_normal_press_night);
            }
            Drawable frameNormal = DrawableUtils.createStrokedRoundRect(context, colorNor, context.getResources().getColor(R.color.transparent), DensityUtils.dipToPx(context, 14));

            Drawable framePressed = DrawableUtils.createStrokedRoundRect(context, colorNor, colorPress, DensityUtils.dipToPx(context, 14));

            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, framePressed);
            stateListDrawable.addState(new int[0], frameNormal);
            return stateListDrawable;
        }

        /**
         * When the game is queued for smart download, the action button becomes INVISIBLE (keeping
         * its space) and the Wi-Fi label takes its place. The else branch restores both, which
         * matters because this runs after updateButton on every bind.
         */
        protected void bindWifiSmartState(@NonNull ResourceState state, GameInfo data) {
            boolean isSmart = SmartDownloadHandler.getInstance().containsGame(data);
            if (isSmart) {
                if (state.getDownloadTotal() > 0) {
                    updateProgressText(state, true);
                    updateProgressBar(progressBar, state.getDownloadProgress(), state.getDownloadTotal(), true);
                } else {
                    updateProgressText(state, false);
                    updateProgressBar(progressBar, 0, 100, true);
                }

                actionButton.setVisibility(View.INVISIBLE);
                wifiSmartDownText.setVisibility(View.VISIBLE);
                hintText.setText(R.string.download_waiting_wifi);
                setDescriptionVisible(false);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                wifiSmartDownText.setVisibility(View.GONE);
            }
        }

        /**
         * Hidden text uses INVISIBLE rather than GONE, so the progress row keeps its layout size
         * when counts are not shown.
         */
        private void updateProgressText(@NonNull ResourceState state, boolean isShow) {
            if (isShow) {
                progressText.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                progressText.setText(FormatUtils.formatProgress(state.getDownloadProgress(), state.getDownloadTotal()));
                percentText.setText(FormatUtils.formatPercent(state.getDownloadProgress(), state.getDownloadTotal(), 2));
            } else {
                progressText.setText("");
                percentText.setText("");
                progressText.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * scaleProgress returns the pair used as (progress, max), which is passed in that order.
         * stop marks the bar stopped; updateProgress installs the run and stop drawables
         * beforehand.
         */
        private void updateProgressBar(StateProgressBar progressBar, long progress, long total, boolean stop) {
            Pair<Integer, Integer> pair = FormatUtils.scaleProgress(progress, total);
            progressBar.setMax(pair.second);
            progressBar.setProgress(pair.first);
            progressBar.setStopped(stop);
        }
    }

    /**
     * Set when the booking dialog opens and consumed by the next updateBookStatus call, whichever
     * game that call is for.
     */
    private boolean bookClickPending = false;
    private TenCentZoneDigestItem bookClickItem;
    /**
     * One helper instance handles download taps from every card.
     */
    private final GameResourceHelper gameDownloader = new GameResourceHelper();

    /**
     * The pending click is reported once, before the game search. Only the first item with a
     * matching appid is updated, and the refresh rebuilds every page so the new booked label
     * appears. With no match, no refresh happens.
     */
    public void updateBookStatus(long gameId, int userAppBook) {
        if (bookClickPending) {
            reportAppBookClick();
            bookClickPending = false;
        }

        for (int i = 0; i < getCount(); i++) {
            GameInfo info = getGameInfo(i);
            if (info.appid == gameId) {
                info.appBook.setUserBookStatus(userAppBook);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Reports the item stored at tap time, with a null tencentId sent as an empty string.
     */
    private void reportAppBookClick() {
        TencentZoneStatisticsInfo appBookClickStatis = new TencentZoneStatisticsInfo(
                2,
                260,
                303,
                26,
                StringUtils.nullToEmpty(bookClickItem.tencentId),
                System.currentTimeMillis(),
                0,
                0);

        ZoneStatisticsReporter.getInstance().reportInfo(appBookClickStatis);
    }

    /**
     * Sends one status-check request per bookable item, so two items with the same appid produce
     * two requests.
     */
    public void bookAppointableGames() {
        for (int i = 0; i < getCount(); i++) {
            GameInfo info = getGameInfo(i);
            if (info.appBook != null && info.appBook.canAppBook()) {
                ResourceRequester.getInstance().requestAppBookStatusCheck(info.appid);
            }
        }
    }
}
