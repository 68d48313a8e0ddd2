/*
 * Base list adapter that draws game, app and movie rows, each with one action button whose label,
 * color and clickability follow the item's download, unzip, install or booking state. bindItem
 * fills a GameItemHolder's views and then hands the button to one of three paths: the gameType 1
 * styling, the booking button, or bindDownloadStatus. bindDownloadStatus reads a ResourceState
 * from ResourcePool and runs bindResourceState, bindProgressState and bindSmartDownload in that
 * order, so later steps can override earlier ones. Download, install and progress callbacks only
 * call notifyDataSetChanged, with progress refreshes throttled, so each redraw rebuilds rows from
 * current state. Button clicks go through two shared listeners that read the GameInfo stored as
 * the view's tag. The page names, search key, origin statistics and booking channel set through
 * the setters are copied into detail launches, download tasks and click events.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.DownloadOriginStatistics;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.game.book.AppBookInfo;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.utils.FormatUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.filter2.DownloadListener2;
import com.welvavan.statistics.StatisticsKeys;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.game.GameResourceHelper;
import com.welvavan.ui.game.dialog.AppBookDialog;
import com.welvavan.ui.game.h5.running.GameH5Manager;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.utils.DownFileType;
import com.welvavan.utils.DownloadErrorMapper;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.GameDownloadPatch;
import com.welvavan.utils.UtilsEnumBiz;
import com.welvavan.widget.Constants;
import com.welvavan.widget.dialog.BindingPhoneDialog;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.skin.theme.ThemeUtils;

import java.util.List;

/**
 * Subclasses supply the data through BaseAdapter's getCount and getItem. updateBookStatus and
 * syncAppBooks act only on items that are GameInfo instances; other item types are skipped.
 */
public abstract class AbstractGameDownloadItemAdapter extends BaseAdapter {

    private static final String TAG = "AbstractGameDownloadItemAdapter";

    /**
     * 应用一行的总宽度
     */
    protected int itemWidth;
    /**
     * 电影图片宽度
     */
    protected int movieCoverWidth;
    /**
     * 电影图片高度
     */
    protected int movieCoverHeight;
    /**
     * 游戏图标宽度
     */
    protected int coverWidth;
    /**
     * 游戏图标高度
     */
    protected int coverHeight;

    /**
     * The Activity passed to the constructor. It is used for resources, theme lookups, dialogs and
     * launches, so the adapter must not outlive it.
     */
    protected Activity activity;
    /**
     * Page key used for click events and copied onto each GameInfo before a download starts.
     * reportClickStatistics and bindItem compare it against fixed keys such as
     * StatisticsKeys.homeVariant, "search_0", "favorite_0" and "tool_0_newest".
     */
    protected String tongjiPage;
    /**
     * Second page key, set through setGamePage. reportClickStatistics checks it separately from
     * tongjiPage, so one click can send two events.
     */
    protected String gamePage;
    protected LayoutInflater mInflater;
    /**
     * Search keyword. The download click copies it onto the GameInfo only when it is non-empty,
     * and the row click passes it as the search statistic key.
     */
    protected String searchKey;
    protected int showRank;

    /**
     * Booking channel passed both to the detail page launch and to AppBookDialog. It stays 0 until
     * setAppBookChannel is called.
     */
    private int mAppBookChannel;

    /**
     * Created once per adapter in the constructor. The download click listener uses it for every
     * row to start tasks.
     */
    private GameResourceHelper downloadHelper;

    /**
     * When false, bindItem never touches the split line, so each row keeps whatever visibility its
     * layout or a subclass gave it.
     */
    private boolean hideLastItemBottomSplit = false;

    // 下载来源统计
    protected DownloadOriginStatistics originStatistics;

    /**
     * Works out all pixel sizes once from the Activity's density and screen width. The cover sizes
     * are applied later in bindItem depending on whether the row is laid out as a movie or as a
     * game.
     */
    public AbstractGameDownloadItemAdapter(Activity context, String page) {
        activity = context;
        this.tongjiPage = page;
        mInflater = LayoutInflater.from(context);

        int splitSize = DensityUtils.dipToPx(context, 5);
        int screenWidth = DensityUtils.getScreenWidth(context);
        itemWidth = screenWidth - 2 * splitSize;

        movieCoverWidth = DensityUtils.dipToPx(context, 52);
        movieCoverHeight = DensityUtils.dipToPx(context, 62);
        coverWidth = DensityUtils.dipToPx(context, 60);
        coverHeight = DensityUtils.dipToPx(context, 60);

        //初始化下载帮助类
        downloadHelper = new GameResourceHelper();
    }

    /**
     * Uses an empty page key. With that key reportClickStatistics sends no tongjiPage event, and
     * the movie-layout test in bindItem treats the page as neither the home variant nor
     * "search_0".
     */
    public AbstractGameDownloadItemAdapter(Activity context) {
        this(context, "");
    }

    public void setHideLastItemBottomSplit(boolean hide) {
        hideLastItemBottomSplit = hide;
    }

    /**
     * The url argument is not consulted; any change triggers a full refresh of every row.
     */
    public void refreshOnUrlChanged(String url) {
        notifyDataSetChanged();
    }

    /**
     * Time of the last throttled refresh on the elapsedRealtime clock. Zero marks "never
     * refreshed", so the first progress event refreshes at once.
     */
    private long lastNotifyTime = 0;

    private static final long NOTIFY_INTERNAL = 2000;

    /**
     * Limits progress-driven redraws to one per 2000 ms window. With events at 0 ms (first), 1500
     * ms and 2100 ms, the rows redraw at 0 ms and 2100 ms, and the 1500 ms event is dropped.
     * Dropped events are not replayed, but that is harmless because each redraw reads the live
     * state from ResourcePool rather than from the info argument. Neither argument is read.
     */
    public void onDownloadProgress(String key, DownloadProgressInfo info) {
        if (lastNotifyTime == 0) {
            notifyDataSetChanged();
            lastNotifyTime = SystemClock.elapsedRealtime();
        } else {
            long t = SystemClock.elapsedRealtime();
            // The comparison is strictly greater than, so an event exactly 2000 ms after the last
            // refresh is still dropped.
            if (t - lastNotifyTime > NOTIFY_INTERNAL) {
                lastNotifyTime = t;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Scans items in list order and updates only the first GameInfo whose appid matches. It then
     * refreshes once and stops, so later duplicates of that appid keep their old status. If
     * nothing matches, no refresh happens.
     */
    public void updateBookStatus(final long appId, final int status) {
        for (int i = 0; i < getCount(); i++) {
            Object item = getItem(i);
            if (item instanceof GameInfo) {
                GameInfo gameInfo = (GameInfo) item;
                if (gameInfo.appid == appId) {
                    gameInfo.appBook.setUserBookStatus(status);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Asks ResourceRequester for a booking status check for each item that currently allows
     * booking. Duplicate appids are requested once per occurrence. The method neither waits for
     * results nor refreshes the list itself.
     */
    public void syncAppBooks() {
        for (int i = 0; i < getCount(); i++) {
            Object item = getItem(i);
            if (item instanceof GameInfo) {
                GameInfo info = (GameInfo) item;
                if (info.appBook != null && info.appBook.canAppBook()) {
                    ResourceRequester.getInstance().requestAppBookStatusCheck(info.appid);
                }
            }
        }
    }

    public void setGamePage(String searchPage) {
        this.gamePage = searchPage;
    }

    /**
     * Unlike onDownloadProgress, these callbacks refresh immediately and do not reset the throttle
     * time, so a progress event soon after may still redraw if its window has passed.
     */
    public void onDownloadChanged(String key) {
        notifyDataSetChanged();
    }

    public void onInstallChanged(String key) {
        notifyDataSetChanged();
    }

    public void onReload() {
        notifyDataSetChanged();
    }

    /**
     * Picks the button for the non-booking, non-gameType-1 case. A movie with no cloud download
     * entries gets a grey remove label. An online item gets a green open label. Otherwise, only
     * when SettingsFlags.isAlwaysSupported is true, the live resource state is bound. The three
     * binders must run in this order: bindSmartDownload last overrides the button visibility,
     * status text and description set by the first two.
     */
    protected void bindDownloadStatus(final GameItemHolder holder, final GameInfo gameInfo) {
        if (gameInfo.businessType == UtilsEnumBiz.MOVIE.getIndex() && StringUtils.isEmptyList(gameInfo.clouddownlist)) {
            styleButton(holder.actionButton,
                    R.string.download_remove,
                    Constants.BtnColor.Grey,
                    true);
        } else if (gameInfo.businessType == UtilsEnumBiz.ONLINE.getIndex()) {
            styleButton(holder.actionButton,
                    R.string.open,
                    Constants.BtnColor.Green,
                    true);
        } else if (SettingsFlags.isAlwaysSupported()) {
            ResourceState resourceState = ResourcePool.getInstance().getGameState(gameInfo);
            bindResourceState(holder, resourceState, gameInfo);
            bindProgressState(holder, resourceState, gameInfo);
            bindSmartDownload(holder, resourceState, gameInfo);
        }
    }

    /**
     * Restyles only text, background and text color. Clickability is left as styleButton or the
     * layout last set it. A booked item takes its color from the theme attribute homeGameBooked,
     * while an unbooked one uses the fixed home_game_book color for both stroke and text.
     */
    private void bindAppBookButton(GameItemHolder holder, @NonNull AppBookInfo appBook) {
        Preconditions.checkNotNull(appBook);
        if (appBook.isUserBooked()) {
            holder.actionButton.setText(activity.getString(R.string.home_new_game_booked));
            int enableTextColor = ThemeUtils.getColor(activity, R.attr.homeGameBooked);
            holder.actionButton.setBackgroundDrawable(createButtonBackground(activity, enableTextColor));
            holder.actionButton.setTextColor(enableTextColor);
        } else {
            holder.actionButton.setText(activity.getString(R.string.home_new_game_book));
            int enableTextColor = activity.getResources().getColor(R.color.home_game_book);
            holder.actionButton.setBackgroundDrawable(createButtonBackground(activity, enableTextColor));
            holder.actionButton.setTextColor(activity.getResources().getColor(R.color.home_game_book));
        }
    }

    /**
     * Maps each state to a label, color and clickable flag through styleButton. Waiting-type
     * states, unzipping and installing give a non-clickable button. For INIT, UNZIP_NOT_START, the
     * deleted-file states and SUCCESS, bindInstalledButton then runs and may replace the label
     * with update or open when the package is already on the device. States not listed leave the
     * button as it was.
     */
    private void bindResourceState(GameItemHolder holder, @NonNull ResourceState resourceState, GameInfo gameInfo) {
        if (resourceState.getState() == ResourceState.State.INIT) {
            setDescriptionVisible(holder, true);
            styleButton(holder.actionButton,
                    R.string.download,
                    Constants.BtnColor.Green,
                    true);
            bindInstalledButton(holder, gameInfo);
        } else if (resourceState.getState() == ResourceState.State.WAITING
                || resourceState.getState() == ResourceState.State.PREPARE
                || resourceState.getState() == ResourceState.State.DOWNLOAD_START
                || resourceState.getState() == ResourceState.State.CONNECTING
                || resourceState.getState() == ResourceState.State.READ_SUCCESS) {
            // The status text is cleared here and then set again by bindProgressState, which
            // handles each of these five states.
            holder.statusText.setText("");
            styleButton(holder.actionButton,
                    R.string.waiting,
                    Constants.BtnColor.Grey,
                    false);
        } else if (resourceState.getState() == ResourceState.State.READING) {
            styleButton(holder.actionButton,
                    R.string.pause,
                    Constants.BtnColor.Yellow,
                    true);
        } else if (resourceState.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
            styleButton(holder.actionButton,
                    R.string.resume,
                    Constants.BtnColor.Yellow,
                    true);
        } else if (resourceState.getState() == ResourceState.State.UNZIP_NOT_START) {
            styleButton(holder.actionButton,
                    R.string.unzip,
                    Constants.BtnColor.Yellow,
                    true);
            bindInstalledButton(holder, gameInfo);
        } else if (resourceState.getState() == ResourceState.State.UNZIP_START
                || resourceState.getState() == ResourceState.State.UNZIP_PROGRESSING) {
            styleButton(holder.actionButton,
                    R.string.download_unzipping_2,
                    Constants.BtnColor.Grey,
                    false);
        } else if (resourceState.getState() == ResourceState.State.DOWNLOAD_ERROR
                || resourceState.getState() == ResourceState.State.CONNECTING_FAILURE) {
            // Only an interrupt error shows resume. Retry errors, described errors and every other
            // error code all show the same yellow retry button.
            if (DownloadErrorChecker.isRetryError(resourceState.getError()) || DownloadErrorChecker.isDescribedError(
                    resourceState.getError())) {
                styleButton(holder.actionButton,
                        R.string.retry,
                        Constants.BtnColor.Yellow,
                        true);
            } else if (DownloadErrorChecker.isInterruptError(resourceState.getError())) {
                styleButton(holder.actionButton,
                        R.string.resume,
                        Constants.BtnColor.Yellow,
                        true);
            } else {
                styleButton(holder.actionButton,
                        R.string.retry,
                        Constants.BtnColor.Yellow,
                        true);
            }
        } else if (resourceState.getState() == ResourceState.State.FILE_DELETE
                || resourceState.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {
            styleButton(holder.actionButton,
                    R.string.download,
                    Constants.BtnColor.Green,
                    true);
            bindInstalledButton(holder, gameInfo);
        } else if (resourceState.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
            styleButton(holder.actionButton,
                    R.string.installing,
                    Constants.BtnColor.Yellow,
                    false);
        } else if (resourceState.getState() == ResourceState.State.SUCCESS) {
            // A finished download of an app file type needs installing; any other file type can be
            // opened directly. Example: an APK in SUCCESS shows install, but if the same package
            // version is already installed, bindInstalledButton turns it into open.
            if (GameInfo.isAppType(gameInfo.downFileType)) {
                styleButton(holder.actionButton,
                        R.string.install,
                        Constants.BtnColor.Yellow,
                        true);
            } else {
                styleButton(holder.actionButton,
                        R.string.open,
                        Constants.BtnColor.Green,
                        true);
            }
            bindInstalledButton(holder, gameInfo);
        }
    }

    /**
     * Fills the status line, speed and percent texts and the progress bar for the current state.
     * Description and progress views are alternatives, so each branch also chooses which of the
     * two shows. Drawables and status color are set on every bind because free-CDN rows use a
     * different running drawable and a yellow status color, and a recycled row must not keep the
     * other look.
     */
    private void bindProgressState(GameItemHolder holder, @NonNull ResourceState resourceState, GameInfo gameInfo) {
        final boolean isFreeCdnDownload = GameInfo.isFreeCdnDownload(gameInfo.cdnUrls3);
        if (isFreeCdnDownload) {
            holder.progressBar.setStateDrawables(ThemeUtils.getAttrDrawable(
                    activity,
                    R.attr.homeGdownProgressFreeCdnRun),
                        ThemeUtils.getAttrDrawable(activity,
                                    R.attr.homeGdownProgressStop));
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.home_gdetail_down_yellow));
        } else {
            holder.progressBar.setStateDrawables(ThemeUtils.getAttrDrawable(
                    activity,
                    R.attr.homeGdownProgressRun),
                        ThemeUtils.getAttrDrawable(activity,
                                    R.attr.homeGdownProgressStop));
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.text_color_tertiary_new));
        }

        // DOWNLOAD_ERROR alone goes to bindErrorState. CONNECTING_FAILURE, which bindResourceState
        // groups with it, gets its own connection-failure text further down.
        if (resourceState.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            bindErrorState(holder, resourceState);
        } else if (resourceState.getState() == ResourceState.State.WAITING
                || resourceState.getState() == ResourceState.State.PREPARE
                || resourceState.getState() == ResourceState.State.DOWNLOAD_START) {
            setDescriptionVisible(holder, false);
            // A zero total means the size is not known yet, so the speed and percent views are
            // hidden and the bar is reset to 0 of 100. Once a total is known, the same waiting
            // text shows with real progress.
            if (resourceState.getDownloadTotal() == 0) {
                holder.statusText.setText(R.string.download_task_waiting);
                setSpeedVisible(holder, resourceState, false);
                setProgressBar(holder.progressBar, 0, 100, true);
            } else {
                holder.statusText.setText(R.string.download_task_waiting);
                setSpeedVisible(holder, resourceState, true);
                setProgressBar(holder.progressBar,
                        resourceState.getDownloadProgress(),
                        resourceState.getDownloadTotal(),
                        true);
            }
        } else if (resourceState.getState() == ResourceState.State.CONNECTING) {
            setDescriptionVisible(holder, false);
            holder.statusText.setText(R.string.download_network_connecting);
            if (resourceState.getDownloadTotal() > 0) {
                setSpeedVisible(holder, resourceState, true);
                setProgressBar(holder.progressBar,
                        resourceState.getDownloadProgress(),
                        resourceState.getDownloadTotal(),
                        true);
            } else {
                setSpeedVisible(holder, resourceState, false);
                setProgressBar(holder.progressBar, 0, 100, true);
            }
        } else if (resourceState.getState() == ResourceState.State.CONNECTING_FAILURE) {
            setDescriptionVisible(holder, false);
            holder.statusText.setText(R.string.download_network_connecting_failure);
            if (resourceState.getDownloadTotal() > 0) {
                setSpeedVisible(holder, resourceState, true);
                setProgressBar(holder.progressBar,
                        resourceState.getDownloadProgress(),
                        resourceState.getDownloadTotal(),
                        true);
            } else {
                setSpeedVisible(holder, resourceState, false);
                setProgressBar(holder.progressBar, 0, 100, true);
            }
        } else if (resourceState.getState() == ResourceState.State.READ_SUCCESS) {
            setDescriptionVisible(holder, false);
            holder.statusText.setText(R.string.download_read_success);
            setSpeedVisible(holder, resourceState, false);
            setProgressBar(holder.progressBar,
                    resourceState.getDownloadProgress(),
                    resourceState.getDownloadTotal(),
                    false);
        } else if (resourceState.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
            setDescriptionVisible(holder, false);
            holder.statusText.setText(R.string.download_paused);
            setSpeedVisible(holder, resourceState, true);
            setProgressBar(holder.progressBar,
                    resourceState.getDownloadProgress(),
                    resourceState.getDownloadTotal(),
                    true);
        } else if (resourceState.getState() == ResourceState.State.UNZIP_NOT_START) {
            // When unzipping has not started, the row shows the description again with an empty
            // bar; the unzip label comes from bindResourceState.
            setDescriptionVisible(holder, true);
            setProgressBar(holder.progressBar, 0, 100, true);
        } else if (resourceState.getState() == ResourceState.State.UNZIP_START) {
            setDescriptionVisible(holder, false);
            holder.statusText.setText(R.string.download_unzip_starting);
            holder.percentText.setVisibility(View.VISIBLE);
            holder.percentText.setText("0%");
            setProgressBar(holder.progressBar, 0, 100, true);
        } else if (resourceState.getState() == ResourceState.State.UNZIP_PROGRESSING) {
            setDescriptionVisible(holder, false);
            holder.percentText.setVisibility(View.VISIBLE);
            if (resourceState.getUnzipTotal() > 0) {
                float progress = ((float) resourceState.getUnzipProgress()) / ((float) resourceState.getUnzipTotal());
                String text = (int) (100 * progress) + "%";
                holder.statusText.setText(R.string.download_unzipping);
                holder.percentText.setText(text);
                setProgressBar(holder.progressBar,
                        resourceState.getUnzipProgress(),
                        resourceState.getUnzipTotal(),
                        false);
            }
        } else if (resourceState.getState() == ResourceState.State.FILE_DELETE
                || resourceState.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {
            setDescriptionVisible(holder, true);
            setProgressBar(holder.progressBar, 0, 100, true);
        } else if (resourceState.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
            setDescriptionVisible(holder, true);
        } else if (resourceState.getState() == ResourceState.State.SUCCESS) {
            setDescriptionVisible(holder, true);
            setProgressBar(holder.progressBar, 0, 100, true);
        } else if (resourceState.getState() == ResourceState.State.INIT) {
            setDescriptionVisible(holder, true);
            setProgressBar(holder.progressBar, 0, 100, true);
        } else {
            setDescriptionVisible(holder, false);
            if (resourceState.getDownloadTotal() > 0) {
                String speed = FormatUtils.formatSize(resourceState.getSpeed()) + "/s";
                holder.statusText.setText(isFreeCdnDownload ? activity.getString(R.string.free_cdn_download_tip) + " " + speed : speed);
                setSpeedVisible(holder, resourceState, true);
                setProgressBar(holder.progressBar,
                        resourceState.getDownloadProgress(),
                        resourceState.getDownloadTotal(),
                        false);
            } else {
                holder.statusText.setText(R.string.download_task_waiting);
                setSpeedVisible(holder, resourceState, false);
                setProgressBar(holder.progressBar, 0, 100, true);
            }
        }
    }

    /**
     * When shown, speedText holds downloaded-versus-total size and percentText the formatted
     * percent of the same two values. When hidden, both texts are cleared and made INVISIBLE
     * rather than GONE, so the row keeps its layout space.
     */
    private void setSpeedVisible(GameItemHolder holder, @NonNull ResourceState resourceState, boolean isShow) {
        if (isShow) {
            holder.speedText.setVisibility(View.VISIBLE);
            holder.percentText.setVisibility(View.VISIBLE);
            holder.speedText.setText(FormatUtils.formatProgressSize(resourceState.getDownloadProgress(), resourceState.getDownloadTotal()));
            holder.percentText.setText(FormatUtils.formatPercent(resourceState.getDownloadProgress(),
                    resourceState.getDownloadTotal(),
                    2));
        } else {
            holder.speedText.setText("");
            holder.percentText.setText("");
            holder.speedText.setVisibility(View.INVISIBLE);
            holder.percentText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A described error shows its mapped message with the bar reset. An interrupt error keeps the
     * bar at the downloaded amount, matching the resume button from bindResourceState. Otherwise
     * error codes 64, 63 and 71 get their own messages, and any other code falls back to the
     * delete-and-restart message.
     */
    private void bindErrorState(GameItemHolder holder, @NonNull ResourceState resourceState) {
        setDescriptionVisible(holder, false);
        if (DownloadErrorChecker.isDescribedError(resourceState.getError())) {
            holder.statusText.setText(DownloadErrorMapper.getDownloadErrorResId(resourceState.getError()));
            setSpeedVisible(holder, resourceState, false);
            setProgressBar(holder.progressBar, 0, 100, true);
        } else if (DownloadErrorChecker.isInterruptError(resourceState.getError())) {
            holder.statusText.setText(R.string.download_interrupt);
            setSpeedVisible(holder, resourceState, false);
            setProgressBar(holder.progressBar,
                    resourceState.getDownloadProgress(),
                    resourceState.getDownloadTotal(),
                    true);
        } else {
            if (resourceState.getError() == 64) {
                holder.statusText.setText(R.string.download_err_invalid_file);
            } else if (resourceState.getError() == 63
                    || resourceState.getError() == 71) {
                holder.statusText.setText(R.string.download_err_minsdk_not_satisfy);
            } else {
                holder.statusText.setText(R.string.download_err_delete_and_restart);
            }
            setSpeedVisible(holder, resourceState, false);
            setProgressBar(holder.progressBar, 0, 100, true);
        }
    }

    /**
     * The description block and noDescriptionView are alternatives: exactly one is visible after
     * each call. Hidden views are set to GONE, so the visible one can take their space.
     */
    private void setDescriptionVisible(GameItemHolder holder, boolean isShowDescription) {
        if (isShowDescription) {
            holder.descriptionContainer.setVisibility(View.VISIBLE);
            holder.noDescriptionView.setVisibility(View.GONE);
        } else {
            holder.descriptionContainer.setVisibility(View.GONE);
            holder.noDescriptionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after the other two binders and, for a game queued in SmartDownloadHandler, overrides
     * them. The progress bar is redrawn, the action button becomes invisible but keeps its space,
     * the smart-download view appears, and the status reads waiting for Wi-Fi. The else branch
     * restores the button and hides the smart view, which a recycled row needs.
     */
    protected void bindSmartDownload(GameItemHolder holder, @NonNull ResourceState resourceState, GameInfo gameInfo) {
        boolean isSmart = SmartDownloadHandler.getInstance().containsGame(gameInfo);
        if (isSmart) {
            if (resourceState.getDownloadTotal() > 0) {
                setSpeedVisible(holder, resourceState, true);
                setProgressBar(holder.progressBar,
                        resourceState.getDownloadProgress(),
                        resourceState.getDownloadTotal(),
                        true);
            } else {
                setSpeedVisible(holder, resourceState, false);
                setProgressBar(holder.progressBar, 0, 100, true);
            }
            holder.actionButton.setVisibility(View.INVISIBLE);
            holder.smartDownloadView.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.download_waiting_wifi);
            setDescriptionVisible(holder, false);
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.smartDownloadView.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the button only when the package is installed on the device. An older installed
     * versionCode gives update, and an equal or newer one gives open. When the package is absent,
     * the label set just before is kept.
     */
    private void bindInstalledButton(GameItemHolder holder, GameInfo gameInfo) {
        if (AndroidApkPackage.isAppInstalled(activity, gameInfo.packname)) {
            if (AndroidApkPackage.isInstalledVersionLower(activity, gameInfo.packname, gameInfo.versionCode)) {
                styleButton(holder.actionButton,
                        R.string.update,
                        Constants.BtnColor.Yellow,
                        true);
            } else {
                styleButton(holder.actionButton,
                        R.string.open,
                        Constants.BtnColor.Green,
                        true);
            }
        }
    }

    /**
     * Any color other than Yellow, Grey or Blue falls through to green. The same color is used for
     * the button's stroke and its text. enabled only sets clickability; the view is never
     * disabled, so its look does not change with it.
     */
    private void styleButton(Button button, int resId, Constants.BtnColor color, boolean enabled) {
        int resColorId = R.color.home_gdown_state_green;
        if (color == Constants.BtnColor.Yellow) {
            resColorId = R.color.home_gdown_state_yellow;
        } else if (color == Constants.BtnColor.Grey) {
            resColorId = R.color.home_gdown_state_grey;
        } else if (color == Constants.BtnColor.Blue) {
            resColorId = R.color.home_gdown_state_blue;
        }

        button.setText(resId);
        button.setClickable(enabled);
        button.setBackgroundDrawable(createButtonBackground(activity, activity.getResources().getColor(resColorId)));
        button.setTextColor(activity.getResources().getColor(resColorId));
    }

    /**
     * Builds a pill background with a 14 dp corner radius and a stroke in the given color. It is
     * transparent normally and filled with the press color while pressed, using the night variant
     * of that color in night mode. Order matters: StateListDrawable uses the first entry whose
     * states match, and the empty state set matches everything, so adding the default first would
     * hide the pressed look.
     */
    public static Drawable createButtonBackground(Context context, @ColorInt int color) {
        StateListDrawable drawable = new StateListDrawable();
        int pressColor = context.getResources().getColor(R.color.background_normal_press);
        if (ThemeUtils.isNightMode()) {
            pressColor = context.getResources().getColor(R.color.background_normal_press_night);
        }
        Drawable defaultDrawable = DrawableUtils.createStrokedRoundRect(context,
                color,
                context.getResources().getColor(R.color.transparent),
                DensityUtils.dipToPx(context, 14));
        Drawable pressedDrawable = DrawableUtils.createStrokedRoundRect(context,
                color,
                pressColor,
                DensityUtils.dipToPx(context, 14));
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{}, defaultDrawable);
        return drawable;
    }

    /**
     * FormatUtils.scaleProgress turns the long pair into ints, with first used as progress and
     * second as max. The max is set before the progress so the new progress is not clamped against
     * the previous row's max.
     */
    private void setProgressBar(StateProgressBar progressBar, long value, long total, boolean stopProgress) {
        Pair<Integer, Integer> progressPair = FormatUtils.scaleProgress(value, total);
        progressBar.setMax(progressPair.second);
        progressBar.setProgress(progressPair.first);
        progressBar.setStopped(stopProgress);
    }

    /**
     * rank is zero-based. When showrank is 1 and rankText exists, ranks 0, 1 and 2 get the three
     * top-rank drawables with an empty text; top1 is 8 by 13 dp and the other two are 13 by 13 dp.
     * Any other rank clears the background, wraps its content and shows rank + 1, so rank 9 shows
     * "10", while rank 999 or more shows "...". The layout params are edited in place.
     */
    private void bindRankBadge(GameItemHolder holder, final int rank, final int showrank) {
        if (holder != null) {
            if (1 == showrank && holder.rankText != null) {
                holder.rankLayout.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = holder.rankText.getLayoutParams();
                switch (rank) {
                    case 0:
                        holder.rankText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_rank_top1));
                        layoutParams.width = DensityUtils.dipToPx(activity, 8);
                        layoutParams.height = DensityUtils.dipToPx(activity, 13);
                        holder.rankText.setText("");
                        break;
                    case 1:
                        holder.rankText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_rank_top2));
                        layoutParams.width = DensityUtils.dipToPx(activity, 13);
                        layoutParams.height = DensityUtils.dipToPx(activity, 13);
                        holder.rankText.setText("");
                        break;
                    case 2:
                        holder.rankText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_rank_top3));
                        layoutParams.width = DensityUtils.dipToPx(activity, 13);
                        layoutParams.height = DensityUtils.dipToPx(activity, 13);
                        holder.rankText.setText("");
                        break;
                    default:
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.rankText.setBackgroundResource(0);
                        holder.rankText.setText(rank >= 999 ? "..." : String.valueOf(1 + rank));
                        break;
                }
            } else {
                holder.rankLayout.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.GONE);
            }
        }
    }

    public void setShowRank(int showrank) {
        this.showRank = showrank;
    }

    /**
     * Rebuilds every view of a recycled row from gameInfo, so each branch sets visibility both
     * ways. rank is compared with getCount() - 1 for the split line, so callers must pass the
     * item's list position. After the common views, the button goes through exactly one of three
     * paths: gameType 1, booking, or bindDownloadStatus.
     */
    public void bindItem(GameItemHolder holder, final GameInfo gameInfo, final int rank, final int showrank) {
        // Origin statistics are attached only once per GameInfo. For a
        // machine-learning-recommended item, the from field is rewritten on the adapter's shared
        // object itself, so every item that later takes this object also carries that value.
        if (gameInfo.originSta == null) {
            if (originStatistics != null && gameInfo.isMLRecommend == 1)
                originStatistics.from = "ml_recommend";

            gameInfo.originSta = originStatistics;
        }
        // The cover uses a day or night placeholder, center crop, a 10 dp corner radius and the
        // 160 net format of the logo url. The request is tagged with the activity.
        holder.coverImage.setPlaceHolderResId(
                ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRadius(DensityUtils.dipToPx(activity, 10))
                .tagIgnored(activity)
                .setUriWithFormat(UriUtils.parseUrl(gameInfo.applogo), Config.NetFormat.FORMAT_160)
                .loadImage();

        holder.titleView.setText(gameInfo.getAppTitle());
        holder.titleView.getPaint().setFakeBoldText(true);
        holder.actionButton.setVisibility(View.VISIBLE);
        // The tag carries the GameInfo to the shared downloadClickListener, which reads it back
        // with getTag. This is what lets one listener serve every row.
        holder.actionButton.setTag(gameInfo);
        holder.actionButton.setOnClickListener(downloadClickListener);

        holder.smartDownloadView.setTag(gameInfo);
        holder.smartDownloadView.setOnClickListener(playClickListener);
        holder.smartDownloadView.setBackgroundDrawable(
                createButtonBackground(activity, activity.getResources().getColor(R.color.home_gdown_state_green)));

        bindRankBadge(holder, rank, showrank);

        // Clicks anywhere on the game area open the detail page. The builder reads tongjiPage,
        // searchKey, mAppBookChannel and originStatistics when the click happens, not at bind
        // time, so setter changes made after binding still apply.
        holder.rootView.findViewById(R.id.ly_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder
                        .create()
                        .setGameId(gameInfo.appid)
                        .setAstrictTeenagers(gameInfo.isTeenagers)
                        .setTongjiPage(tongjiPage)
                        .setResourceSearchStatisticKey(searchKey)
                        .setBookChannel(mAppBookChannel);

                if (originStatistics != null) {
                    builder.setDownloadStatisticPage(originStatistics.page)
                            .setDownloadStatisticPagepath(originStatistics.pagepath)
                            .setDownloadStatisticFrom(originStatistics.from)
                            .setDownloadStatisticCate(originStatistics.catename)
                            .setDownloadStatisticTag(originStatistics.tagname)
                            .setDownloadStatisticOrder(originStatistics.ordername)
                            .setDownloadStatisticTopic(originStatistics.topicname);
                }

                ActivityLauncher.openResourceDetail(activity, builder.build());
                reportClickStatistics();
            }
        });

        // When the crack description yields a value, it is stored on gameInfo.extract360. A null
        // result leaves any earlier value in place.
        if (gameInfo.appcrackdesc != null) {
            String extract360 = FormatUtils.parseExtract360(gameInfo.appcrackdesc.trim());
            if (extract360 != null) {
                gameInfo.extract360 = extract360;
            }
        }

        if (StringUtils.isNotEmpty(gameInfo.shortdesc)) {
            holder.shortDescText.setText(gameInfo.shortdesc);
        } else {
            holder.shortDescText.setText("");
        }
        // The movie layout needs a non-null page key other than the home variant and "search_0",
        // plus a movie file type. With the default empty page key, a movie item still qualifies.
        // Movie rows show the system text, a quality tag, the short description and the 52 by 62
        // dp cover, and game rows use the 60 dp square cover.
        if (tongjiPage != null && !tongjiPage.equals(StatisticsKeys.homeVariant) && !tongjiPage.equals("search_0") && DownFileType.isMovie(gameInfo.downFileType)) {
            holder.systemText.setText(gameInfo.system);
            setMovieQualityTag(holder.movieQualityTag, gameInfo);
            holder.shortDescText.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams1 = holder.coverImage.getLayoutParams();
            layoutParams1.height = movieCoverHeight;
            layoutParams1.width = movieCoverWidth;
            holder.coverImage.setLayoutParams(layoutParams1);
        } else {
            if (StringUtils.isNotEmpty(gameInfo.categoryname)) {
                holder.categoryText.setVisibility(View.VISIBLE);
                // Color.parseColor throws for a malformed or missing color string. Any exception
                // here falls back to a color derived from the category name.
                try {
                    holder.categoryText.setTextColor(Color.parseColor(gameInfo.categoryColor));
                } catch (Exception e) {
                    holder.categoryText.setTextColor(DrawableUtils.getCategoryColor(gameInfo.categoryname,
                            activity));
                }
                holder.categoryText.setText(gameInfo.categoryname);
            } else {
                holder.categoryText.setVisibility(View.GONE);
            }
            // Only category 2 shows the size, as appsize followed by "MB". Every other category
            // clears the text so a recycled row does not keep an old size.
            holder.systemText.setText(gameInfo.category == 2 ? gameInfo.appsize + "MB" : "");
            holder.movieQualityTag.setVisibility(View.GONE);
            holder.shortDescText.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams1 = holder.coverImage.getLayoutParams();
            layoutParams1.height = coverHeight;
            layoutParams1.width = coverWidth;
            holder.coverImage.setLayoutParams(layoutParams1);
        }
        if (StringUtils.isNotEmpty(gameInfo.appEname)) {
            holder.originalNameText.setVisibility(View.VISIBLE);
            holder.originalNameText.setText("原名：" + gameInfo.appEname);
        } else {
            holder.originalNameText.setVisibility(View.GONE);
        }

        List<String> tagList = gameInfo.getTagList();
        holder.modTag.setVisibility(GameInfo.isModGame(tagList) ? View.VISIBLE : View.GONE);

        // Resets to the description view. bindDownloadStatus may hide it again for active
        // downloads.
        setDescriptionVisible(holder, true);

        if (hideLastItemBottomSplit) {
            if (rank == getCount() - 1) {
                holder.splitLine.setVisibility(View.GONE);
            } else {
                holder.splitLine.setVisibility(View.VISIBLE);
            }
        }

        // Clears any compound drawable first, because only the gameType 1 branch adds one and a
        // recycled row could otherwise keep its icon.
        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // gameType 1 rows get a fixed orange stroke and text, custom padding and a trailing icon,
        // and never show download state. The download listener treats the same type differently as
        // well.
        if (gameInfo.gameType == 1) {
            holder.actionButton.setText(R.string.second_play);
            holder.actionButton.setTextColor(Color.parseColor("#FFFB9644"));
            holder.actionButton.setBackground(
                    DrawableUtils.createTransparentStrokeDrawable(
                            Color.parseColor("#FFFB9644"),
                            DensityUtils.dipToPx(activity, 1), DensityUtils.dipToPx(activity, 14)));
            holder.actionButton.setPadding(DensityUtils.dipToPx(activity, 8), 0, DensityUtils.dipToPx(activity, 10), 0);
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    activity.getResources().getDrawable(R.drawable.ic_h5_game_second_play),
                    null);
        } else if (gameInfo.appBook != null && gameInfo.appBook.canAppBook()) {
            // Bookable items hide the system text and show the booking button instead of download
            // state.
            holder.systemText.setText("");
            bindAppBookButton(holder, gameInfo.appBook);
        } else {
            bindDownloadStatus(holder, gameInfo);
        }
    }

    /**
     * Each click can send up to two events: one chosen by tongjiPage and one chosen by gamePage.
     * Keys that match none of the listed values send nothing.
     */
    protected void reportClickStatistics() {
        // 统计press 事件
        if (!StringUtils.isEmpty(this.tongjiPage)) {
            if (this.tongjiPage.equals("favorite_0")) {
                //个人中心 -> 游戏收藏 -> 点击app条目
                StatisticsManager.getInstance().sendEvent("click_personal_favor_tab_game_item");
            } else if (this.tongjiPage.equals(StatisticsKeys.homeVariant)) {
                //首页 -> 点击app条目
                StatisticsManager.getInstance().sendEvent("click_home_page_app_item_detail");
            } else if (this.tongjiPage.equals("tool_0_newest")) {
                //资源 -> 工具tab,最新tab -> 点击条目
                StatisticsManager.getInstance().sendEvent("click_resource_page_tab_tool_item_detail");
            }
        }

        if (!StringUtils.isEmpty(this.gamePage)) {
            if (this.gamePage.equals("search_result")) {
                //app搜索 -> app曝光列表 -> 点击app条目
                StatisticsManager.getInstance().sendEvent("click_app_search_item_detail");
            } else if (this.gamePage.equals("search_recommend")) {
                //app搜索 -> 无结果推荐app曝光列表 -> 点击app条目
                StatisticsManager.getInstance().sendEvent("click_app_search_no_result_recommend_app_item");
            } else if (this.gamePage.equals("search_key_word")) {
                //app搜索 -> 搜索结果列表 -> 点击app条目
                StatisticsManager.getInstance().sendEvent("click_app_search_key_word_result_item");
            } else if (this.gamePage.equals("special_detail")) {
                //游戏专区--专辑--专区列表--专区详情--游戏条目
                StatisticsManager.getInstance().sendEvent("click_game_page_tab_special_item_game_item_detail");
            } else if (this.gamePage.equals("game_cate")) {
                //点击游戏Tab 下的游戏Tab 游戏条目
                StatisticsManager.getInstance().sendEvent("click_game_page_tab_game_item_detail");
            } else if (this.gamePage.equals("emulator_cate")) {
                //	点击游戏Tab 下的模拟器Tab 下的 条目
                StatisticsManager.getInstance().sendEvent("click_game_page_tab_emulator_item_detail");
            }
        }
    }

    /**
     * 设置下载来源统计
     */
    @Deprecated
    public void setOriginStatisticsLegacy(String fromStatCode, String catename, String tagname, String ordername,
            String topicname) {
        // An empty fromStatCode leaves the current originStatistics, including null, unchanged.
        // Otherwise a fresh object replaces it, with page and pagepath set blank and null
        // arguments stored as empty strings.
        if (!StringUtils.isEmpty(fromStatCode)) {
            this.originStatistics = new DownloadOriginStatistics();
            this.originStatistics.from = StringUtils.nullToEmpty(fromStatCode);
            this.originStatistics.catename = StringUtils.nullToEmpty(catename);
            this.originStatistics.tagname = StringUtils.nullToEmpty(tagname);
            this.originStatistics.ordername = StringUtils.nullToEmpty(ordername);
            this.originStatistics.topicname = StringUtils.nullToEmpty(topicname);
            this.originStatistics.page = "";
            this.originStatistics.pagepath = "";
        }
    }

    /**
     * Always replaces originStatistics with a new object, turning every null argument into an
     * empty string. GameInfo items bound earlier keep the old object in originSta.
     */
    public void setOriginStatistics(String page, String catename, String tagname, String ordername, String topicname,
            String pagepath, String from) {
        this.originStatistics = new DownloadOriginStatistics();
        this.originStatistics.page = StringUtils.nullToEmpty(page);
        this.originStatistics.pagepath = StringUtils.nullToEmpty(pagepath);
        this.originStatistics.catename = StringUtils.nullToEmpty(catename);
        this.originStatistics.tagname = StringUtils.nullToEmpty(tagname);
        this.originStatistics.ordername = StringUtils.nullToEmpty(ordername);
        this.originStatistics.topicname = StringUtils.nullToEmpty(topicname);
        this.originStatistics.from = StringUtils.nullToEmpty(from);
    }

    /**
     * Shared by every row's action button. gameType 1 needs a login first: without one, the login
     * gate opens and the method returns before onDownloadClick. With a login but no account
     * security info, neither the phone dialog nor the game opens. Bookable items open the booking
     * dialog. All others get the page, game page and search key copied onto the GameInfo before a
     * download task starts through downloadHelper. Every branch except the login redirect ends in
     * onDownloadClick.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameInfo gameInfo = (GameInfo) v.getTag();
            if (gameInfo == null) {
                Logger.e(this, "download game error, game info is NULL");
            } else {
                if (gameInfo.gameType == 1) {
                    if (!UserManager.getInstance().isLogin()) {
                        ActivityLauncher.openLoginGate(activity);
                        return;
                    }
                    AccountSecurityInfo accountSecurityInfo = UserDataManager.getInstance().getAccountSecurityInfo();
                    if (accountSecurityInfo != null) {
                        if (!accountSecurityInfo.hasBindPhone()) {
                            BindingPhoneDialog.newInstance(activity).show();
                        } else {
                            GameH5Manager.getInstance().openGame(activity, gameInfo);
                        }
                    }
                } else {
                    if (gameInfo.appBook != null && gameInfo.appBook.canAppBook()) {
                        AppBookDialog.showBookDialog(activity, gameInfo.appid, gameInfo.appBook, mAppBookChannel);
                    } else {
                        // An empty key is not copied, so a keyword stored on the GameInfo by an
                        // earlier search stays in place.
                        if (StringUtils.isNotEmpty(searchKey)) {
                            gameInfo.searchGameKey = searchKey;
                        }
                        gameInfo.tongjiPage = tongjiPage;
                        gameInfo.gamePage = gamePage;
                        //创建下载监听
                        DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, gameInfo);
                        // 添加下载任务
                        downloadHelper.startDownload(gameInfo, listener);
                    }

                }
                onDownloadClick(gameInfo);
            }
        }
    };

    /**
     * Called after a click on the action button has been handled, for subclasses to follow up.
     */
    protected void onDownloadClick(@NonNull GameInfo info) {
    }

    public void setAppBookChannel(int channel) {
        this.mAppBookChannel = channel;
    }

    /**
     * 点击下载区域激活智能下载
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameInfo gameInfo = (GameInfo) v.getTag();
            if (gameInfo == null) {
                Logger.e(this, "download game error, game info is NULL");
            } else {
                SmartDownloadHandler.getInstance().showActivationDialog(activity, gameInfo);
            }
        }
    };

    /**
     * The page holding the list: shows the wait while a net-disk link resolves, and the captcha
     * panel (picture url, captcha id) when the net disk asks for one; show false hides it.
     */
    public interface GameDownloadListener {
        void showReadyDownload(boolean show);

        void showPatch(GameDownloadPatch.PatchInfo info, String imageUrl, String code, boolean show);
    }

    /**
     * View references for one row, filled from outside this class. The binding methods here use
     * every field except nickLabel and shortDescBackground, so those two are the only ones that
     * may be absent when a row is bound.
     */
    public static class GameItemHolder {

        public PaintView coverImage;
        public TextView titleView;
        /**
         * 激活智能下载
         */
        public TextView smartDownloadView;
        /**
         * 分割线
         */
        public View splitLine;
        public TextView shortDescText;
        public TextView systemText;
        public TextView categoryText;
        public TextView originalNameText;
        public View rootView;
        // 描述信息布局
        public View descriptionContainer;
        public StateProgressBar progressBar;
        public TextView statusText;
        public TextView speedText;
        public TextView percentText;
        public RelativeLayout rankLayout;
        public TextView rankText;
        public Button actionButton;
        public View noDescriptionView;
        public TextView movieQualityTag;
        public View modTag;
        public TextView nickLabel;
        public View shortDescBackground;
    }

    /**
     * Checks the version text for three quality keywords in a fixed order, and the first match
     * decides the label and background. A version containing more than one keyword takes the
     * earliest checked. With no match the tag is hidden.
     */
    private void setMovieQualityTag(TextView textView, GameInfo gameInfo) {
        String appversion = gameInfo.appversion;

        textView.setVisibility(View.VISIBLE);
        if (appversion.contains("高清")) {
            textView.setText("高清");
            textView.setBackgroundResource(R.drawable.bg_movie_type_gao_qing);
        } else if (appversion.contains("标清")) {
            textView.setText("标清");
            textView.setBackgroundResource(R.drawable.bg_movie_type_bd);
        } else if (appversion.contains("抢先")) {
            textView.setText("抢先");
            textView.setBackgroundResource(R.drawable.bg_movie_type_ts);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置顶部pagename
     *
     * @param page String
     */
    public void setTongjiPage(String page) {
        this.tongjiPage = page;
    }

    /**
     * 设置搜索关键词
     *
     * @param key 关键词
     */
    public void setSearchKey(String key) {
        this.searchKey = key;
    }
}
