/*
 * Drives one card of a gift showcase: it binds a game item to download, booking and gift views and
 * keeps them in step with download, order, booking and gift-result events. The constructor
 * registers three CallbackHandlers with EventNotifyCenter and then binds the views. bind renders
 * the stored item, and most event handlers just call bind again, so the card is redrawn from
 * current ResourcePool state rather than patched piece by piece. Rendering runs bind, then
 * updateBookButton or updateDownloadState, which calls the button, progress and smart-download
 * steps in turn; later steps overwrite parts of what earlier ones set. onDestroy unregisters the
 * handlers and clears activityRef, which every view update reads the Activity through.
 */
package com.welvavan.tencentgame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.DownloadOriginStatistics;
import com.welvavan.data.game.ResourceActivityParameter.ResourceActivityParameterBuilder;
import com.welvavan.data.game.book.AppBookInfo;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.filter2.DownloadListener2;
import com.welvavan.tencentgame.dialog.GiftCodeDialog;
import com.welvavan.tencentgame.module.TenCentZoneRepository;
import com.welvavan.tencentgame.data.TenCentZoneGiftResultInfo;
import com.welvavan.tencentgame.data.ZoneChosenListItem;
import com.welvavan.tencentgame.data.ZoneGiftInfoItem;
import com.welvavan.tencentgame.statistics.TencentZoneDownloadStat;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;
import com.welvavan.tencentgame.statistics.ZoneStatisticsReporter;
import com.welvavan.ui.game.GameResourceHelper;
import com.welvavan.ui.game.dialog.AppBookDialog;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.DownloadErrorMapper;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.Constants;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 腾讯专区礼包精选的item holder, 支持礼包，下载，以及预约的展示
 */
public class ZoneChosenItemHolder {
    // 下载相关界面组件
    private Button downloadButton;
    /**
     * Shown in place of downloadButton while SmartDownloadHandler holds the game; tapping it opens
     * the smart-download activation dialog for the GameInfo stored in its tag.
     */
    private TextView wifiSmartDownText;
    private TextView downloadNumberText;
    private TextView gameSizeText;
    /**
     * Holds the hint, percent, progress text and bar; showDownloadInfo swaps it with
     * downloadInfoLayout, so after each call exactly one of the two is visible.
     */
    private RelativeLayout downProgressLayout;
    /**
     * Status line inside the progress area, written by the progress, error and smart-download
     * steps; within one render pass the last writer wins.
     */
    private TextView hintText;
    /**
     * Shared by download percentages from setProgressText and by the unzip percentage in
     * updateProgressByState.
     */
    private TextView percentText;
    private StateProgressBar downloadProgressBar;
    private TextView progressText;
    /**
     * Holds the size and download-count texts, shown whenever no progress is being displayed.
     */
    private LinearLayout downloadInfoLayout;

    // 礼包相关界面组件
    private TextView giftTitleText;
    private ImageView giftImage;
    private TextView giftGameTitleText;
    private View splitView;
    private TextView giftInfoText;
    private TextView moreDetailText;
    /**
     * Requests a gift code for giftInfo when the user is logged in, otherwise opens the login
     * gate.
     */
    private Button receiveGiftButton;

    /**
     * Item from the last bind call, null until then; every event handler and onResume rebinds from
     * it and does nothing while it is null.
     */
    private ZoneChosenListItem chosenItem;
    /**
     * Supplied by the owner and only used to start downloads from downloadClickListener.
     */
    private final GameResourceHelper resourceHelper;
    /**
     * First gift of the last bound item that had gifts; bind assigns it only in the non-empty
     * branch, and requestGift reads its gift_id.
     */
    private ZoneGiftInfoItem giftInfo;
    /**
     * Identifies the latest gift request so onRecvGiftResultInfo only reacts to its own response;
     * null until the first request.
     */
    private String giftRequestTag;

    /**
     * A WeakReference does not keep the Activity reachable; every resource, dialog and launcher
     * call goes through get(), and onDestroy sets the field itself to null.
     */
    private WeakReference<Activity> activityRef;


    /**
     * activityRef is assigned before bindViews because bindViews calls initDrawables, which loads
     * resources through it. The three handlers stay registered until onDestroy removes them.
     */
    public ZoneChosenItemHolder(Activity activity, View parent, GameResourceHelper resourceHelper) {
        activityRef = new WeakReference<>(activity);
        this.resourceHelper = resourceHelper;
        EventNotifyCenter.add(NetworkEvents.class, downloadCallback);
        EventNotifyCenter.add(OrderController.class, orderCallback);
        EventNotifyCenter.add(TopicEvents.class, bookCallback);

        bindViews(parent);
    }


    /**
     * All ids must exist in parent's layout. The lookups come first because initDrawables and
     * setListeners act on the found views.
     */
    private void bindViews(View view) {
        downloadButton = (Button) view.findViewById(R.id.btn_download);
        wifiSmartDownText = (TextView) view.findViewById(R.id.tv_wifi_smart_down);
        giftTitleText = (TextView) view.findViewById(R.id.tv_gift_title);
        downloadInfoLayout = (LinearLayout) view.findViewById(R.id.ll_download_info);
        downloadNumberText = (TextView) view.findViewById(R.id.tv_download_number);
        gameSizeText = (TextView) view.findViewById(R.id.tv_gift_game_size);
        downProgressLayout = (RelativeLayout) view.findViewById(R.id.RlyDownProgress);
        hintText = (TextView) view.findViewById(R.id.TextviewHint);
        percentText = (TextView) view.findViewById(R.id.tv_percent);
        downloadProgressBar = (StateProgressBar) view.findViewById(R.id.ProgressDown);
        progressText = (TextView) view.findViewById(R.id.TextviewProgress);
        giftImage = (ImageView) view.findViewById(R.id.img_zone_gift);
        giftGameTitleText = (TextView) view.findViewById(R.id.tv_gift_game_title);
        splitView = view.findViewById(R.id.v_zone_split);
        giftInfoText = (TextView) view.findViewById(R.id.tv_gift_info);
        moreDetailText = (TextView) view.findViewById(R.id.tv_more_game_detail);
        receiveGiftButton = (Button) view.findViewById(R.id.btn_gift_receive);

        initDrawables();
        setListeners();
    }

    private void setListeners() {
        // A logged-out user is only sent to the login gate: no statistics are reported and no
        // request is made.
        receiveGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLogin()) {
                    ActivityLauncher.openLoginGate(activityRef.get());
                } else {
                    // 统计信息上报
                    TencentZoneStatisticsInfo zoneStatisticsInfo = new TencentZoneStatisticsInfo(
                            2,
                            201,
                            303,
                            16,
                            chosenItem.tencentId,
                            System.currentTimeMillis(),
                            0,
                            0);
                    // The click statistic is reported before the request, so it is counted even if
                    // the request later fails.
                    ZoneStatisticsReporter.getInstance().reportInfo(zoneStatisticsInfo);

                    // The result comes back asynchronously through bookCallback's gift-result
                    // handler, matched by giftRequestTag.
                    requestGift();
                }
            }
        });

        // Opens the game's detail page and reports a click statistic; it reads chosenItem, so it
        // relies on bind having run.
        moreDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 统计信息上报
                TencentZoneStatisticsInfo zoneStatisticsInfo = new TencentZoneStatisticsInfo(
                        3,
                        201,
                        303,
                        11,
                        chosenItem.tencentId,
                        System.currentTimeMillis(),
                        0,
                        0);
                // The first statistics object is not reported here; it travels to the detail page
                // inside the built parameters, together with the page name and path also used by
                // createOriginStatistics.
                ResourceActivityParameterBuilder builder = ResourceActivityParameterBuilder.create()
                        .setGameId(chosenItem.gameInfo.appid)
                        .setAstrictTeenagers(chosenItem.gameInfo.isTeenagers)
                        .setDownloadStatisticPage("page_tencent_zone")
                        .setDownloadStatisticPagepath("首页-腾讯专区-礼包精选")
                        .setZoneStatisticsInfo(zoneStatisticsInfo);
                // The false argument is passed through to openResourceDetailFromPush as is.
                ActivityLauncher.openResourceDetailFromPush(
                        v.getContext(),
                        builder.build(),
                        false);

                // A second, separate statistics object is reported directly once the detail page
                // has been launched.
                TencentZoneStatisticsInfo zoneStatisticsInfo2 = new TencentZoneStatisticsInfo(
                        2,
                        201,
                        303,
                        19,
                        chosenItem.tencentId,
                        System.currentTimeMillis(),
                        0,
                        0);
                ZoneStatisticsReporter.getInstance().reportInfo(zoneStatisticsInfo2);
            }
        });
    }

    /**
     * The tag is the current millisecond time followed by the gift id text, e.g. time 1000 and id
     * "g7" give "1000g7", so repeated taps on the same gift get different tags and only the newest
     * response is shown.
     */
    private void requestGift() {
        giftRequestTag = System.currentTimeMillis() + giftInfo.gift_id;
        TenCentZoneRepository.getInstance().requestGiftResult(giftRequestTag, giftInfo.gift_id);
    }

    /**
     * The day or night gift image is chosen once, when the views are bound; a later theme switch
     * does not swap it on this holder.
     */
    private void initDrawables() {
        giftImage.setBackgroundDrawable(
                ThemeUtils.isDayMode() ?
                        activityRef.get().getResources().getDrawable(R.drawable.ic_zone_gift) :
                        activityRef.get().getResources().getDrawable(R.drawable.ic_zone_gift_night));

        // The receive-button background is built from the green state color, a 1dp width,
        // transparent and an 11dp radius, with dp converted to pixels for this Activity.
        Drawable receiveGiftCodeBackground = DrawableUtils.createStrokeRoundRectPx(
                activityRef.get().getResources().getColor(R.color.home_gdown_state_green),
                DensityUtils.dpToPx(activityRef.get(), 1),
                activityRef.get().getResources().getColor(R.color.transparent),
                DensityUtils.dpToPx(activityRef.get(), 11));
        receiveGiftButton.setBackgroundDrawable(receiveGiftCodeBackground);
    }

    /**
     * Joins each entry as name*count followed by ", " and then cuts the last two characters. For
     * [("Gold",10),("Gem",2)] the builder holds "Gold*10, Gem*2, " and the result is "Gold*10,
     * Gem*2"; an empty list gives "" because Math.max keeps the end index at 0.
     */
    private String buildGiftContentText(List<ZoneGiftInfoItem.ContentLog> content) {
        SpannableStringBuilder sp = new SpannableStringBuilder();

        // count is appended through its own append overload, so a numeric count appears as its
        // decimal text.
        for (ZoneGiftInfoItem.ContentLog data : content) {
            sp.append(data.name)
                    .append("*")
                    .append(data.count)
                    .append(",")
                    .append(" ");
        }

        // 去掉结尾的逗号和空格
        String giftContent = sp.subSequence(0, Math.max(0, sp.length() - 2)).toString();
        return giftContent;
    }

    /**
     * Redraws the whole card from info and is re-entered by onResume and the event handlers; a
     * null info is ignored and leaves the previous item in place.
     */
    public void bind(ZoneChosenListItem info) {
        if (info == null) {
            return;
        }

        // chosenItem must be assigned before createDownloadStat, which reads chosenItem.tencentId.
        GameInfo data = info.gameInfo;
        chosenItem = info;
        // Each bind attaches fresh statistics objects to the shared GameInfo, so downloads started
        // from this card carry this page's origin data.
        data.tencentZoneDownloadStat = createDownloadStat();
        data.originSta = createOriginStatistics();

        // 游戏基本信息
        giftTitleText.setText(data.getAppTitle());
        // appsize and downCount are shown as stored, with only a unit suffix appended.
        gameSizeText.setText(data.appsize + "MB");
        downloadNumberText.setText(data.downCount + "下载");

        // 下载分发
        downloadButton.setTag(data);
        downloadButton.setOnClickListener(downloadClickListener);

        // 下载时候显示的智能下载的信息
        wifiSmartDownText.setBackgroundDrawable(createButtonDrawable(activityRef.get(), activityRef.get().getResources().getColor(R.color.home_gdown_state_green)));
        wifiSmartDownText.setTag(data);
        wifiSmartDownText.setOnClickListener(wifiDownloadClickListener);

        // 显示游戏下载-介绍
        showDownloadInfo(true);

        // When StringUtils.isEmpty reports the gift list empty, every gift view except the title
        // is hidden, and receiveGiftButton can no longer be tapped.
        if (StringUtils.isEmpty(info.giftVO)) {
            // 无有效礼包信息，不显示相关礼包信息
            this.splitView.setVisibility(View.GONE);
            this.giftImage.setVisibility(View.GONE);
            this.giftGameTitleText.setVisibility(View.GONE);
            this.giftInfoText.setVisibility(View.GONE);
            this.receiveGiftButton.setVisibility(View.GONE);

        } else {
            // 有礼包信息，显示礼包相关信息
            this.splitView.setVisibility(View.VISIBLE);
            this.giftImage.setVisibility(View.VISIBLE);
            this.giftGameTitleText.setVisibility(View.VISIBLE);
            this.giftInfoText.setVisibility(View.VISIBLE);
            this.receiveGiftButton.setVisibility(View.VISIBLE);

            // 只显示列表中的第一个礼包
            giftInfo = info.giftVO.get(0);
            this.giftGameTitleText.setText(giftInfo.name);
            // The gift text is the flattened content list, e.g. "Gold*10, Gem*2".
            this.giftInfoText.setText(buildGiftContentText(giftInfo.content));
        }


        // A bookable game never reaches updateDownloadState, so the download-info layout chosen a
        // few lines above stays visible and the button shows booking state instead.
        if (data.appBook != null && data.appBook.canAppBook()) {
            // 预约游戏，按预约信息显示
            updateBookButton(data.appBook);
        } else {
            // 非预约游戏，由下载状态决定信息显示
            updateDownloadState(data);
        }
    }


    /**
     * Page name and path match the ones passed to the detail page in setListeners.
     */
    private DownloadOriginStatistics createOriginStatistics() {
        DownloadOriginStatistics stat = new DownloadOriginStatistics();
        stat.page = "page_tencent_zone";
        stat.pagepath = "首页-腾讯专区-礼包精选";
        return stat;
    }

    /**
     * Reads chosenItem, so it may only be called after bind has stored the item.
     */
    private TencentZoneDownloadStat createDownloadStat() {
        return new TencentZoneDownloadStat(
                2,
                201,
                303,
                chosenItem.tencentId,
                513);
    }

    /**
     * bookInfo must be non-null. The booked look uses a theme attribute color, which follows day
     * or night mode, while the not-booked look uses a fixed resource color; each is applied to
     * both the background and the text.
     */
    private void updateBookButton(AppBookInfo bookInfo) {
        Preconditions.checkNotNull(bookInfo);

        if (bookInfo.isUserBooked()) {
            // 用户已经预约，显示已预约按钮
            downloadButton.setText(activityRef.get().getString(R.string.home_new_game_booked));
            int color = ThemeUtils.getColor(activityRef.get(), R.attr.homeGameBooked);
            downloadButton.setBackgroundDrawable(createButtonDrawable(activityRef.get(), color));
            downloadButton.setTextColor(color);
        } else {
            // 用户没预约，显示游戏预约按钮
            downloadButton.setText(activityRef.get().getString(R.string.home_new_game_book));
            downloadButton.setBackgroundDrawable(createButtonDrawable(activityRef.get(), activityRef.get().getResources().getColor(R.color.home_game_book)));
            downloadButton.setTextColor(activityRef.get().getResources().getColor(R.color.home_game_book));
        }
    }

    /**
     * Nothing is drawn when SettingsFlags.isAlwaysSupported() is false. Otherwise the three steps
     * run in this order: updateSmartDownload comes last so that, for a smart-download game, it
     * overrides the button visibility, hint text and layout set by the first two.
     */
    private void updateDownloadState(GameInfo data) {
        if (!SettingsFlags.isAlwaysSupported()) {
            return;
        }
        // The state is read fresh from ResourcePool on every bind rather than cached in the
        // holder.
        ResourceState state = ResourcePool.getInstance().getGameState(data);
        // 按钮状态
        updateButtonByState(state, data);
        // 进度条状态
        updateProgressByState(state, data);
        // 智能下载状态
        updateSmartDownload(state, data);
    }

    /**
     * Redraws from the stored item so that install, download or booking changes made while the
     * Activity was paused appear on return.
     */
    public void onResume() {
        if (chosenItem != null) {
            bind(chosenItem);
        }
    }

    /**
     * 解绑listener以及清空引用
     */
    public void onDestroy() {
        // Removing all three handlers stops further rebinds; activityRef is cleared and nulled
        // after this, so no method that reaches the Activity should run afterwards.
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(orderCallback);
        EventNotifyCenter.remove(bookCallback);
        activityRef.clear();
        activityRef = null;
    }


    /**
     * Maps the resource state to the button's label, color and clickability. For INIT,
     * UNZIP_NOT_START, file-deleted and SUCCESS, updateInstalledState runs afterwards and may
     * replace the label with update or open for an installed package.
     */
    private void updateButtonByState(@NonNull ResourceState state, GameInfo info) {
        if (state.getState() == ResourceState.State.INIT) {
            showDownloadInfo(true);
            setButtonState(downloadButton, R.string.download, Constants.BtnColor.Green, true);
            updateInstalledState(info);
        } else if (state.getState() == ResourceState.State.WAITING
                || state.getState() == ResourceState.State.PREPARE
                || state.getState() == ResourceState.State.DOWNLOAD_START
                || state.getState() == ResourceState.State.CONNECTING
                || state.getState() == ResourceState.State.READ_SUCCESS) {
            // Clears any hint left from a previous state; updateProgressByState writes a new one
            // right after.
            hintText.setText("");
            setButtonState(downloadButton, R.string.waiting, Constants.BtnColor.Grey, false);
        } else if (state.getState() == ResourceState.State.READING) {
            // READING has no branch in updateProgressByState and falls into its final branch,
            // which shows speed and progress.
            setButtonState(downloadButton, R.string.pause, Constants.BtnColor.Yellow, true);
        } else if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
            setButtonState(downloadButton, R.string.resume, Constants.BtnColor.Yellow, true);
        } else if (state.getState() == ResourceState.State.UNZIP_NOT_START) {
            setButtonState(downloadButton, R.string.unzip, Constants.BtnColor.Yellow, true);
            updateInstalledState(info);
        } else if (state.getState() == ResourceState.State.UNZIP_PROGRESSING) {
            setButtonState(downloadButton, R.string.download_unzipping_2, Constants.BtnColor.Grey, false);
        } else if (state.getState() == ResourceState.State.DOWNLOAD_ERROR || state.getState() == ResourceState.State.CONNECTING_FAILURE) {
            // Mapped and storage errors and all other errors offer retry, while an interrupted
            // download offers resume; DOWNLOAD_ERROR and CONNECTING_FAILURE share this mapping.
            if (DownloadErrorChecker.isMappedError(state.getError()) || DownloadErrorChecker.isStorageError(state.getError())) {
                setButtonState(downloadButton, R.string.retry, Constants.BtnColor.Yellow, true);
            } else if (DownloadErrorChecker.isInterrupted(state.getError())) {
                setButtonState(downloadButton, R.string.resume, Constants.BtnColor.Yellow, true);
            } else {
                setButtonState(downloadButton, R.string.retry, Constants.BtnColor.Yellow, true);
            }
        } else if (state.getState() == ResourceState.State.FILE_DELETE
                || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {
            // A deleted file is treated like a fresh download, unless the package is still
            // installed.
            setButtonState(downloadButton, R.string.download, Constants.BtnColor.Green, true);
            updateInstalledState(info);
        } else if (state.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
            setButtonState(downloadButton, R.string.installing, Constants.BtnColor.Yellow, false);
        } else if (state.getState() == ResourceState.State.SUCCESS) {
            // A finished app-type file offers install; any other file type offers open.
            if (GameInfo.isAppType(info.downFileType)) {
                setButtonState(downloadButton, R.string.install, Constants.BtnColor.Yellow, true);
            } else {
                setButtonState(downloadButton, R.string.open, Constants.BtnColor.Green, true);
            }
            updateInstalledState(info);
        }
    }


    /**
     * Sets the bar colors first, then the hint, percent and bar for the state. Branches that call
     * showDownloadInfo(true) hide the progress area, so the bar is only reset to 0 of 100 there,
     * ready for the next download.
     */
    private void updateProgressByState(@NonNull ResourceState state, GameInfo info) {
        // Free-CDN downloads get their own running color, a yellow hint and a tip before the speed
        // in the final branch.
        boolean isFreeCdnDownload = GameInfo.isFreeCdnDownload(info.cdnUrls3);
        if (isFreeCdnDownload) {
            downloadProgressBar.setProgressColors(
                    ThemeUtils.getThemeColor(activityRef.get(), R.attr.homeGdownProgressFreeCdnRun),
                    ThemeUtils.getThemeColor(activityRef.get(), R.attr.homeGdownProgressStop));
            this.hintText.setTextColor(activityRef.get().getResources().getColor(R.color.home_gdetail_down_yellow));
        } else {
            downloadProgressBar.setProgressColors(
                    ThemeUtils.getThemeColor(activityRef.get(), R.attr.homeGdownProgressRun),
                    ThemeUtils.getThemeColor(activityRef.get(), R.attr.homeGdownProgressStop));
            this.hintText.setTextColor(activityRef.get().getResources().getColor(R.color.text_color_tertiary_new));
        }

        // Only DOWNLOAD_ERROR goes to updateErrorState; CONNECTING_FAILURE has its own branch
        // below.
        if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            updateErrorState(state);
        } else if (state.getState() == ResourceState.State.WAITING
                || state.getState() == ResourceState.State.PREPARE
                || state.getState() == ResourceState.State.DOWNLOAD_START) {
            showDownloadInfo(false);
            // While the total is unknown (0) the progress texts are hidden and the bar keeps
            // whatever it showed before; once a total exists, the stopped bar shows the bytes
            // already fetched.
            if (state.getDownloadTotal() == 0) {
                hintText.setText(R.string.download_task_waiting);
                setProgressText(state, false);
            } else {
                hintText.setText(R.string.download_task_waiting);
                setProgressText(state, true);
                setProgressBar(downloadProgressBar, state.getDownloadProgress(), state.getDownloadTotal(), true);
            }
        } else if (state.getState() == ResourceState.State.CONNECTING) {
            showDownloadInfo(false);
            hintText.setText(R.string.download_network_connecting);
            // Both connecting branches fall back to a stopped, empty 0-of-100 bar when the total
            // is not yet known.
            if (state.getDownloadTotal() > 0) {
                setProgressText(state, true);
                setProgressBar(downloadProgressBar, state.getDownloadProgress(), state.getDownloadTotal(), true);
            } else {
                setProgressText(state, false);
                setProgressBar(downloadProgressBar, 0, 100, true);
            }
        } else if (state.getState() == ResourceState.State.CONNECTING_FAILURE) {
            showDownloadInfo(false);
            hintText.setText(R.string.download_network_connecting_failure);
            if (state.getDownloadTotal() > 0) {
                setProgressText(state, true);
                setProgressBar(downloadProgressBar, state.getDownloadProgress(), state.getDownloadTotal(), true);
            } else {
                setProgressText(state, false);
                setProgressBar(downloadProgressBar, 0, 100, true);
            }
        } else if (state.getState() == ResourceState.State.READ_SUCCESS) {
            showDownloadInfo(false);
            hintText.setText(R.string.download_read_success);
            setProgressText(state, false);
            // The bar keeps moving (not stopped) after a successful read, but the byte texts are
            // hidden.
            setProgressBar(downloadProgressBar, state.getDownloadProgress(), state.getDownloadTotal(), false);
        } else if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
            showDownloadInfo(false);
            hintText.setText(R.string.download_paused);
            setProgressText(state, true);
            setProgressBar(downloadProgressBar, state.getDownloadProgress(), state.getDownloadTotal(), true);
        } else if (state.getState() == ResourceState.State.UNZIP_NOT_START) {
            // Waiting to unzip shows the download info and resets the bar, matching the unzip
            // label set on the button.
            showDownloadInfo(true);
            setProgressBar(downloadProgressBar, 0, 100, true);
        } else if (state.getState() == ResourceState.State.UNZIP_START) {
            showDownloadInfo(false);
            hintText.setText(R.string.download_unzip_starting);
            // Unzipping starts at a fixed "0%" on an empty stopped bar until progress arrives.
            percentText.setVisibility(View.VISIBLE);
            percentText.setText("0%");
            setProgressBar(downloadProgressBar, 0, 100, true);
        } else if (state.getState() == ResourceState.State.UNZIP_PROGRESSING) {
            showDownloadInfo(false);
            percentText.setVisibility(View.VISIBLE);
            // With unzip progress 30 of 120, progress is 0.25 and the text is "25%"; the int cast
            // truncates, so 119 of 120 shows "99%". When the total is 0 nothing but the percent
            // visibility changes, which also avoids dividing by zero.
            if (state.getUnzipTotal() > 0) {
                float progress = (float) state.getUnzipProgress() / state.getUnzipTotal();
                String txt = (int) (progress * 100) + "%";
                hintText.setText(R.string.download_unzipping);
                percentText.setText(txt);
                setProgressBar(downloadProgressBar, state.getUnzipProgress(), state.getUnzipTotal(), false);
            }
        } else if (state.getState() == ResourceState.State.FILE_DELETE
                || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {
            showDownloadInfo(true);
            setProgressBar(downloadProgressBar, 0, 100, true);
        } else if (state.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
            showDownloadInfo(true);
        } else if (state.getState() == ResourceState.State.SUCCESS) {
            showDownloadInfo(true);
            setProgressBar(downloadProgressBar, 0, 100, true);
        } else if (state.getState() == ResourceState.State.INIT) {
            showDownloadInfo(true);
            setProgressBar(downloadProgressBar, 0, 100, true);
        } else {
            // Covers every state not matched above, READING among them: with a known total it
            // shows speed and a moving bar, otherwise the waiting hint and an empty stopped bar.
            showDownloadInfo(false);
            if (state.getDownloadTotal() > 0) {
                // formatSpeed's text gets "/s" appended here, and for free-CDN downloads the tip
                // string comes before it, separated by a space.
                String speed = FormatUtils.formatSpeed(state.getSpeed()) + "/s";
                hintText.setText(isFreeCdnDownload ?
                        activityRef.get().getString(R.string.free_cdn_download_tip) + " " + speed : speed);
                setProgressText(state, true);
                setProgressBar(downloadProgressBar, state.getDownloadProgress(), state.getDownloadTotal(), false);
            } else {
                hintText.setText(R.string.download_task_waiting);
                setProgressText(state, false);
                setProgressBar(downloadProgressBar, 0, 100, true);
            }
        }
    }

    /**
     * Storage errors show the mapped message and interrupted downloads show the interrupt hint;
     * other errors pick a message by error code. Only the interrupted case keeps the downloaded
     * share on the stopped bar, all others reset it to 0 of 100.
     */
    private void updateErrorState(@NonNull ResourceState state) {
        showDownloadInfo(false);
        if (DownloadErrorChecker.isStorageError(state.getError())) {
            hintText.setText(DownloadErrorMapper.getDownloadErrorResId(state.getError()));
            setProgressText(state, false);
            setProgressBar(downloadProgressBar, 0, 100, true);
        } else if (DownloadErrorChecker.isInterrupted(state.getError())) {
            hintText.setText(R.string.download_interrupt);
            setProgressText(state, false);
            setProgressBar(downloadProgressBar, state.getDownloadProgress(), state.getDownloadTotal(), true);
        } else {
            // Codes 64, 63 and 71 get their own messages; any other code asks the user to delete
            // and restart.
            if (state.getError() == 64) {
                hintText.setText(R.string.download_err_invalid_file);
            } else if (state.getError() == 63
                    || state.getError() == 71) {
                hintText.setText(R.string.download_err_minsdk_not_satisfy);
            } else {
                hintText.setText(R.string.download_err_delete_and_restart);
            }
            setProgressText(state, false);
            setProgressBar(downloadProgressBar, 0, 100, true);
        }
    }


    /**
     * Runs last in updateDownloadState, so for a game held by SmartDownloadHandler it replaces the
     * progress texts, bar and hint set earlier and swaps the button for wifiSmartDownText.
     */
    protected void updateSmartDownload(@NonNull ResourceState state, GameInfo data) {
        boolean isSmart = SmartDownloadHandler.getInstance().containsGame(data);
        if (isSmart) {
            if (state.getDownloadTotal() > 0) {
                setProgressText(state, true);
                setProgressBar(downloadProgressBar, state.getDownloadProgress(), state.getDownloadTotal(), true);
            } else {
                setProgressText(state, false);
                setProgressBar(downloadProgressBar, 0, 100, true);
            }

            // INVISIBLE keeps the download button's layout space while the smart-download text is
            // shown in its place.
            downloadButton.setVisibility(View.INVISIBLE);
            wifiSmartDownText.setVisibility(View.VISIBLE);

            hintText.setText(R.string.download_waiting_wifi);
            showDownloadInfo(false);
        } else {
            // restore the view
            downloadButton.setVisibility(View.VISIBLE);
            wifiSmartDownText.setVisibility(View.GONE);
        }
    }

    /**
     * FormatUtils.getProgressRange turns the long byte counts into an int pair; first is used as
     * the progress and second as the maximum.
     */
    private void setProgressBar(StateProgressBar progressBar, long downloadProgress, long downloadTotal, boolean pause) {
        Pair<Integer, Integer> pair = FormatUtils.getProgressRange(downloadProgress, downloadTotal);
        progressBar.setMax(pair.second);
        progressBar.setProgress(pair.first);
        // pause marks the bar as stopped, so the same call draws a paused, waiting or error bar
        // and a running one.
        progressBar.setStopped(pause);
    }

    /**
     * Shows both the byte text and the percentage, or blanks them; hidden views are INVISIBLE, so
     * they keep their space in the layout.
     */
    private void setProgressText(@NonNull ResourceState state, boolean isShow) {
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
     * Changes the button only when the package is installed: update in yellow when hasNewerVersion
     * reports true for the item's versionCode, otherwise open in green. When it is not installed,
     * the caller's label stays.
     */
    private void updateInstalledState(GameInfo info) {
        if (AndroidApkPackage.isInstalled(activityRef.get(), info.packname)) {
            if (AndroidApkPackage.hasNewerVersion(activityRef.get(), info.packname, info.versionCode)) {
                setButtonState(downloadButton, R.string.update, Constants.BtnColor.Yellow, true);
            } else {
                setButtonState(downloadButton, R.string.open, Constants.BtnColor.Green, true);
            }
        }
    }

    /**
     * Yellow, Grey and Blue map to their state colors and any other value, Green included, keeps
     * green. The same color goes to the text and the outline drawable, and clickable false leaves
     * the label visible but inert.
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
        button.setBackgroundDrawable(createButtonDrawable(activityRef.get(), activityRef.get().getResources().getColor(colorAttr)));
        button.setTextColor(activityRef.get().getResources().getColor(colorAttr));
    }

    /**
     * Builds a two-state background. Both drawables share the given color and a 14dp radius and
     * differ only in the second color: transparent normally, and the day or night press color
     * while pressed.
     */
    public static Drawable createButtonDrawable(Context context, @ColorInt int color) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // The press color follows the theme at the moment of the call, so buttons built before a
        // mode switch keep the old one.
        int pressedColor = context.getResources().getColor(R.color.background_normal_press);
        if (ThemeUtils.isNightMode()) {
            pressedColor = context.getResources().getColor(R.color.background_normal_press_night);
        }

        Drawable normalDrawable = DrawableUtils.createStrokedRoundRect(context,
                color,
                context.getResources().getColor(R.color.transparent),
                DensityUtils.dpToPx(context, 14));
        Drawable pressedDrawable = DrawableUtils.createStrokedRoundRect(context,
                color,
                pressedColor,
                DensityUtils.dpToPx(context, 14));
        // A StateListDrawable uses the first state set that matches; the empty set matches
        // everything, so the pressed entry must be added before it or it would never show.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[0], normalDrawable);
        return stateListDrawable;
    }

    /**
     * true shows size and download count; false shows the progress area.
     */
    private void showDownloadInfo(boolean isShowDescription) {
        if (isShowDescription) {
            downloadInfoLayout.setVisibility(View.VISIBLE);
            downProgressLayout.setVisibility(View.GONE);
        } else {
            downloadInfoLayout.setVisibility(View.GONE);
            downProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /****************************************************** downloadClickListener **********/
    /**
     * 点击下载按钮, 可预约游戏则弹出预约, 否则开始下载。
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {

        // The GameInfo comes from the tag set in bind. A null tag is logged and ignored.
        @Override
        public void onClick(View v) {
            GameInfo info = (GameInfo) v.getTag();
            if (info == null) {
                Logger.e(this, "download game error, game info is NULL");
                return;
            }
            // Bookable games open the booking dialog instead of downloading; the result comes back
            // through bookCallback.
            if (info.appBook != null && info.appBook.canAppBook()) {
                AppBookDialog.showBookDialog(activityRef.get(), info.appid, info.appBook, 0);
            } else {
                // A new listener is built for each click and handed to resourceHelper together
                // with the item.
                DownloadListener2 gameListener = GameResourceHelper.createDownloadListener(activityRef.get(), info);
                resourceHelper.startDownload(info, gameListener);
            }
        }
    };

    /**
     * WiFi智能下载按钮触发的事件
     */
    private View.OnClickListener wifiDownloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GameInfo info = (GameInfo) v.getTag();
            if (info == null) {
                Logger.e(this, "download game error, game info is NULL");
                return;
            }

            // The activation dialog works on the GameInfo set as this view's tag in bind.
            SmartDownloadHandler.getInstance().showActivationDialog(activityRef.get(), info);
        }
    };


    /**
     * 针对下载 button 点击后的各种回调更新。。。
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadCallback = new CallbackHandler() {
        // Both handlers here ignore their arguments and rebind the stored item, so an event for
        // any game redraws this card.
        @EventNotifyCenter.MessageHandler(message = 264)
        public void onDeleteRecordUI(boolean refresh, String appid) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }

        // A connectivity change rebinds so the smart-download swap and the state texts reflect the
        // new network.
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean wifiOnly) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }
    };


    /**
     * 针对下载过程中 button 点击后的各种回调更新。。。
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler orderCallback = new CallbackHandler() {
        // Every order and task handler in this group ignores its payload and calls bind, which
        // reads the current state from ResourcePool; events about other games therefore also
        // trigger a full redraw.
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String appID) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String appID) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }


        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String appID) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }


        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String packname) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String packname) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String packname) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String packname) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String packname) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String packname) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String packname) {
            if (chosenItem != null) {
                bind(chosenItem);
            }
        }
    };


    private CallbackHandler bookCallback = new CallbackHandler() {
        // Only a non-null, successful status reply updates the booking state; failed replies are
        // dropped.
        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus bookStatus) {
            if (bookStatus != null && bookStatus.isSucc()) {
                onBookStatusChanged(appId, bookStatus.getBookStatus());
            }
        }

        // A successful booking passes its new status straight to onBookStatusChanged.
        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int currentStatus) {
            onBookStatusChanged(appId, currentStatus);
        }

        // After login, a bookable game's user status is requested again; the answer arrives
        // through onRecvAppBookStatus.
        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo sessionInfo, String msg) {
            if (chosenItem != null) {
                if (chosenItem.gameInfo.appBook != null && chosenItem.gameInfo.appBook.canAppBook()) {
                    ResourceRequester.getInstance().requestAppBookStatusCheck(chosenItem.gameInfo.appid);
                }
            }
        }


        // Responses whose tag differs from the latest giftRequestTag are ignored, so replies for
        // other requests or holders do not open dialogs here.
        @EventNotifyCenter.MessageHandler(message = 4646)
        public void onRecvGiftResultInfo(String tag, TenCentZoneGiftResultInfo info) {
            if (giftRequestTag != null && giftRequestTag.equals(tag)) {
                if (info != null && info.isSucc()) {
                    GiftCodeDialog dialog = new GiftCodeDialog(activityRef.get());
                    dialog.show();
                    dialog.showResult(info);
                } else {
                    // Fallback text used when the reply is null or carries no message of its own.
                    String message = "请求礼包失败，请联系管理员!";
                    if (info != null && info.msg != null) {
                        message = info.msg;
                    }
                    ActivityLauncher.showMessage(activityRef.get(), message);
                }
            }
        }
    };


    /**
     * Ignores changes for other apps. The status is written into the item's AppBookInfo before the
     * button is redrawn, so a later bind shows the same booking state.
     */
    private void onBookStatusChanged(long appId, int status) {
        if (chosenItem != null && appId == chosenItem.gameInfo.appid) {
            chosenItem.gameInfo.appBook.setUserBookStatus(status);
            updateBookButton(chosenItem.gameInfo.appBook);
        }
    }

}
