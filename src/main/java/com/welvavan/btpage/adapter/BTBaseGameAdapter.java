/*
 * Binds game rows in a list to their views and turns each game's download, booking or H5 state
 * into the row's button, progress bar and hint text. bindItem is the entry point for a row: it
 * sets the row click, then calls bindTitle, bindCategory and bindButtons, and bindButtons falls
 * through to bindDownloadState only for downloadable games. bindDownloadState reads one
 * ResourceState and passes it through bindButtonState, bindProgressState and bindWifiState in that
 * order, each later step overwriting parts of the earlier ones. The colored button drawables are
 * built once in the constructor and shared by every row. The page name, book channel and origin
 * statistics set through the setters are read when buttons or rows are clicked.
 */
package com.welvavan.btpage.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.bbs.R;
import com.welvavan.btpage.component.IconSpan;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.DownloadOriginStatistics;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.game.book.AppBookInfo;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.framework.base.exception.DownloadStatusHelper;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.filter.game.GameResourceFilter;
import com.welvavan.ui.game.ResourceDownloadCallback;
import com.welvavan.ui.game.dialog.AppBookDialog;
import com.welvavan.ui.game.h5.running.GameH5Manager;
import com.welvavan.ui.settings.SettingsHelper;
import com.welvavan.utils.DownloadErrorMapper;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ImageLoadUtils;
import com.skin.theme.ThemeUtils;
import com.welvavan.widget.progressbar.StateProgressBar;

/**
 * Subclasses supply the item list, getView and the title width, and call initViewHolder once per
 * inflated row and bindItem on every bind.
 */
public abstract class BTBaseGameAdapter extends BaseAdapter {

    protected Activity activity;
    protected LayoutInflater inflater;
    /**
     * Starts downloads from the download button for games that are neither H5 nor bookable.
     */
    private ResourceDownloadCallback downloadManager;
    /**
     * Default origin attached to items that have none when bound, and copied into the detail page
     * parameters on row click; stays null until setOriginStatistics is called.
     */
    private DownloadOriginStatistics originStatistics;
    /**
     * Page name written onto a game just before its download starts and passed to the detail page.
     */
    private String tongjiPage;
    /**
     * Passed as the book channel to both the booking dialog and the detail page builder; stays 0
     * until setFromType is called.
     */
    private int fromType;
    /**
     * Label with a trailing icon, built once in initSecondPlayText and shown on the button of
     * every H5 game.
     */
    private Spanned secondPlayText;

    protected final int logoSize;
    protected final int cornerRadius;
    protected final int smallSpace;

    /**
     * Holds ThemeUtils.isDayMode() as read in the constructor; when true the first color of each
     * pair below is used.
     */
    protected boolean nightMode;

    /**
     * The five backgrounds are fixed at construction and the same instances are set on every row.
     */
    private final Drawable gradientBackground;
    private final Drawable greenBackground;
    private final Drawable yellowBackground;
    private final Drawable orangeBackground;
    private final Drawable grayBackground;

    /**
     * Shared by every row's download button, which carries its GameInfo as the view tag set in
     * bindButtons.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameInfo appInfo = (GameInfo) v.getTag();
            // A button with no tag logs and does nothing.
            if (appInfo == null) {
                com.welvavan.logger.Logger.error(this, "download game error, game info is NULL");
                return;
            }

            // The hook runs before every branch below, so subclasses see the click even when the
            // user is sent to login or phone binding instead.
            onDownloadClicked(appInfo);

            // H5 games are launched directly but need a logged-in user with a bound phone; each
            // missing step stops the click after showing the matching screen.
            if (appInfo.gameTypeIsH5()) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    ActivityLauncher.startLogin(activity);
                    return;
                }

                AccountSecurityInfo securityInfo =
                        com.welvavan.manager.userinfo.UserInfoManager.getInstance().getSecurityInfo();
                // With no security info loaded yet the click is dropped without any message.
                if (securityInfo == null) {
                    return;
                }
                if (!securityInfo.hasBindPhone()) {
                    new com.welvavan.widget.dialog.BindingPhoneDialog(activity).show();
                    return;
                }
                GameH5Manager.getInstance().launchGame(activity, appInfo);
            } else {
                AppBookInfo appBook = appInfo.appBook;
                // Bookable games open the booking dialog instead of downloading.
                if (appBook != null && appBook.canAppBook()) {
                    AppBookDialog.showBookDialog(activity, appInfo.appid, appInfo.appBook, fromType);
                } else {
                    // The page name is stored on the game before the download filter is built from
                    // it.
                    appInfo.tongjiPage = tongjiPage;
                    GameResourceFilter downloadFilter = ResourceDownloadCallback.createFilter(activity, appInfo);
                    downloadManager.startDownload(appInfo, downloadFilter);
                }
            }
        }
    };

    /**
     * Used by the wifi tip button, which bindWifiState shows in place of the download button while
     * a game waits for wifi.
     */
    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameInfo info = (GameInfo) v.getTag();
            if (info == null) {
                com.welvavan.logger.Logger.error(this, "download game error, game info is NULL");
                return;
            }
            SmartDownloadHandler.getInstance().showActivationDialog(activity, info);
        }
    };

    /**
     * Hook for subclasses, called after the detail page has been started from a row click.
     */
    protected void onItemClicked(GameInfo app) {

    }

    /**
     * Hook for subclasses, called on every download button click that has a game tag.
     */
    protected void onDownloadClicked(GameInfo appInfo) {

    }

    /**
     * Full pixel width given to a title with no label; titles with a label get at most two thirds
     * of it.
     */
    abstract int getTitleMaxWidth();

    public BTBaseGameAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        downloadManager = new ResourceDownloadCallback();

        // Sizes are converted from dp once, so a 20dp logo is 60px on a density of 3.
        logoSize = DensityUtils.dipToPx(activity, 20);
        cornerRadius = DensityUtils.dipToPx(activity, 16);
        smallSpace = DensityUtils.dipToPx(activity, 10);

        nightMode = ThemeUtils.isDayMode();
        gradientBackground = nightMode ?
                DrawableUtils.createGradientDrawable(new int[]{Color.parseColor("#E2FEC1"), Color.parseColor("#FFFFFF")}, 0) :
                DrawableUtils.createGradientDrawable(new int[]{Color.parseColor("#405628"), Color.parseColor("#3E3E3E")}, 0);
        greenBackground = nightMode ?
                DrawableUtils.createRoundDrawable(activity, Color.parseColor("#00C383"), cornerRadius) :
                DrawableUtils.createRoundDrawable(activity, Color.parseColor("#22A65B"), cornerRadius);
        yellowBackground = nightMode ?
                DrawableUtils.createRoundDrawable(activity, Color.parseColor("#EFBC0A"), cornerRadius) :
                DrawableUtils.createRoundDrawable(activity, Color.parseColor("#E4BA25"), cornerRadius);
        orangeBackground = nightMode ?
                DrawableUtils.createRoundDrawable(activity, Color.parseColor("#F39445"), cornerRadius) :
                DrawableUtils.createRoundDrawable(activity, Color.parseColor("#E99324"), cornerRadius);
        grayBackground = nightMode ?
                DrawableUtils.createRoundDrawable(activity, Color.parseColor("#CFD1D0"), cornerRadius) :
                DrawableUtils.createRoundDrawable(activity, Color.parseColor("#575958"), cornerRadius);

        // Needs the activity context for the drawable and string, so it runs last in the
        // constructor.
        initSecondPlayText(activity);
    }

    public void setTongjiPage(String tongjiPage) {
        this.tongjiPage = tongjiPage;
    }

    /**
     * Titles of BT SDK games are split into a name and a label; when the label part is empty, or
     * for other games, the whole title is shown plainly.
     */
    protected void bindTitle(ViewHolder holder, GameInfo app, int position) {
        bindLogo(holder, app, position);

        final String title = app.getAppTitle();
        if (app.appIsBtSdkGame()) {
            Pair<String, String> filterPair = FormatUtils.splitTitle(title);
            if (StringUtils.isEmpty(filterPair.second)) {
                bindPlainTitle(holder, title);
            } else {
                bindTitleWithLabel(holder, filterPair.first, filterPair.second);
            }
        } else {
            bindPlainTitle(holder, title);
        }
    }

    /**
     * The logo URL is kept as a view tag so that a recycled row already showing the same logo is
     * not reloaded; a new URL replaces the tag and starts a load with the theme's placeholder and
     * error images.
     */
    protected final void bindLogo(ViewHolder holder, GameInfo app, int position) {
        if (!StringUtils.isEqual((String) holder.logoView.getTag(R.id.bt_base_game_adapter_app_logo_url),
                app.applogo)) {
            holder.logoView.setTag(R.id.bt_base_game_adapter_app_logo_url, app.applogo);
            ImageLoadUtils.loadImage(holder.logoView, app.applogo, Config.NetFormat.FORMAT_240, logoSize,
                    ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal,
                    ThemeUtils.isDayMode() ? R.drawable.err_holder_normal : R.drawable.err_holder_night_normal);
        }
    }

    /**
     * Width is set back to the full title width on each bind, because a recycled row may still
     * carry the narrower width set by bindTitleWithLabel.
     */
    private void bindPlainTitle(ViewHolder holder, String title) {
        ConstraintLayout.LayoutParams titleLP =
                (ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams();
        titleLP.width = getTitleMaxWidth();
        holder.titleView.setLayoutParams(titleLP);

        holder.titleView.setText(title);
        holder.labelView.setVisibility(View.GONE);
    }

    /**
     * The title takes its measured text width, capped so the label still fits beside it.
     */
    private void bindTitleWithLabel(ViewHolder holder, String title, String label) {
        holder.titleView.setText(title);
        // pixel
        int labeledTitleMaxWidth = (int) (getTitleMaxWidth() * 2.0f / 3);
        // Measures the title with the view's own paint so the width matches what the view will
        // draw.
        int realTitleWidth = (int) Layout.getDesiredWidth(title, 0, title.length(),
                holder.titleView.getPaint());
        ConstraintLayout.LayoutParams titleLP =
                (ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams();
        titleLP.width = Math.min(realTitleWidth, labeledTitleMaxWidth);
        holder.titleView.setLayoutParams(titleLP);

        // set label background according to the night mode
        final Drawable labelBackground = nightMode ?
                DrawableUtils.createRoundDrawable(activity, Color.parseColor("#FFA735"), 3) :
                DrawableUtils.createRoundDrawable(activity, Color.parseColor("#E68231"), 3);
        holder.labelView.setBackground(labelBackground);
        holder.labelView.setText(label);
        holder.labelView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or clears the byte progress text; the percent view is always emptied here, so callers
     * that want a percentage set it afterwards.
     */
    @SuppressLint("SetTextI18n")
    private void showProgressText(ViewHolder holder, @NonNull ResourceState state,
            boolean show) {
        if (show) {
            holder.progressTextView.setVisibility(View.VISIBLE);
            holder.percentView.setVisibility(View.VISIBLE);
            String tips = FormatUtils.formatProgressText(state.getProgress(), state.getTotal());
            holder.progressTextView.setText(tips);
            holder.percentView.setText("");
        } else {
            // INVISIBLE rather than GONE keeps the space of both texts so the progress row does
            // not shift.
            holder.progressTextView.setVisibility(View.INVISIBLE);
            holder.percentView.setVisibility(View.INVISIBLE);
            holder.progressTextView.setText("");
            holder.percentView.setText("");
        }
    }

    /**
     * FormatUtils.scaleProgress turns the long values into an int pair used as progress and max,
     * since the bar takes ints; the flag goes to setStopped, and callers pass true for idle,
     * waiting, paused and error rows and false for reading, READ_SUCCESS and unzipping.
     */
    private void setProgressBar(StateProgressBar progressBar, long progress, long max,
            boolean isFirstDraw) {
        Pair<Integer, Integer> pair = FormatUtils.scaleProgress(progress, max);
        progressBar.setMax(pair.second);
        progressBar.setProgress(pair.first);
        progressBar.setStopped(isFirstDraw);
    }

    /**
     * Builds the H5 button label: the string plus one space, with the icon span covering that last
     * space so the icon appears after the text.
     */
    private void initSecondPlayText(Context context) {
        Drawable d = context.getDrawable(R.drawable.ic_bt_h5_game_second_play);
        // Bounds must be set before the drawable goes into a span, otherwise it has no size to
        // draw.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

        IconSpan span = new IconSpan(d);
        String firstPlay = context.getResources().getString(R.string.second_play);
        SpannableString sb = new SpannableString(firstPlay + " ");
        sb.setSpan(span, sb.length() - 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        secondPlayText = sb;
    }

    /**
     * Fills the progress area for a failed download; each branch hides the description and the
     * byte text and picks the hint from the error code.
     */
    private void bindDownloadError(ViewHolder holder, @NonNull ResourceState state) {
        setDescriptionVisible(holder, false);

        // Errors with their own message show that message and reset the bar to empty.
        if (DownloadStatusHelper.isDisplayableError(state.getErrorCode())) {
            holder.hintView.setText(DownloadErrorMapper.getDownloadErrorResId(state.getErrorCode()));
            // no progress text
            showProgressText(holder, state, false);
            setProgressBar(holder.progressBar, 0, 100, true);
        } else if (DownloadStatusHelper.isInterrupted(state.getErrorCode())) {
            // do not show error
            holder.hintView.setText(R.string.download_interrupt);
            showProgressText(holder, state, false);
            setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);
        } else {
            // Codes 64, 63 and 71 get their own messages; every other code asks the user to delete
            // and restart, and the bar is reset to empty.
            if (state.getErrorCode() == 64) {
                holder.hintView.setText(R.string.download_err_invalid_file);
            } else if (state.getErrorCode() == 63
                    || state.getErrorCode() == 71) {
                holder.hintView.setText(R.string.download_err_minsdk_not_satisfy);
            } else {
                holder.hintView.setText(R.string.download_err_delete_and_restart);
            }

            // no progress text
            showProgressText(holder, state, false);
            setProgressBar(holder.progressBar, 0, 100, true);
        }
    }

    /**
     * Both button setters write text, clickability and background together so a recycled button
     * keeps nothing from its last state; non-clickable buttons still keep the shared click
     * listener.
     */
    private void setButton(Button button, int contentId, Drawable background, boolean clickable) {
        button.setText(contentId);
        button.setClickable(clickable);
        button.setBackground(background);
    }

    private void setButtonText(Button button, String contentText, Drawable background,
            boolean clickable) {
        button.setText(contentText);
        button.setClickable(clickable);
        button.setBackground(background);
    }

    /**
     * Run after a state has set its own button, so an installed package overrides it: Update when
     * the installed version needs updating for app.versionCode, otherwise Open; an absent package
     * leaves the button as it was.
     */
    private void bindInstalledState(ViewHolder holder, GameInfo app) {
        boolean packageNameExists = AndroidApkPackage.isInstalled(activity, app.packname);
        if (packageNameExists) {
            boolean updateAvailable =
                    AndroidApkPackage.needsUpdate(activity, app.packname, app.versionCode);
            if (updateAvailable) {
                setButton(holder.downloadButton, R.string.update, yellowBackground, true);
            } else {
                setButton(holder.downloadButton, R.string.open, greenBackground, true);
            }
        }
    }

    /**
     * Picks the download button's text, color and clickability from the state; gray buttons are
     * the ones that cannot be clicked.
     */
    private void bindButtonState(ViewHolder holder, @NonNull ResourceState state, GameInfo app) {

        // INIT shows the description and a Download button, which bindInstalledState may turn into
        // Open or Update.
        if (state.getState() == ResourceState.State.INIT) {
            setDescriptionVisible(holder, true);
            setButton(holder.downloadButton, R.string.download, greenBackground, true);
            bindInstalledState(holder, app);
        } else {
            switch (state.getState()) {
                case PREPARE:
                case WAITING:
                case CONNECTING:
                case READ_SUCCESS:
                case DOWNLOAD_START:
                    holder.hintView.setText("");
                    // gray background for non-opening state
                    setButton(holder.downloadButton, R.string.waiting, grayBackground, false);
                    break;
                case READING:
                    // While reading, the button shows the percent done, e.g. 40 of 200 units gives
                    // the text for 20%.
                    String percentText = FormatUtils.formatPercent(state.getProgress(), state.getTotal(), 0);
                    setButtonText(holder.downloadButton, percentText, greenBackground, true);
                    break;
                case DOWNLOAD_PAUSE:
                    setButton(holder.downloadButton, R.string.resume, greenBackground, true);
                    break;
                case UNZIP_NOT_START: // 未解压
                    setButton(holder.downloadButton, R.string.unzip, greenBackground, true);
                    bindInstalledState(holder, app);
                    break;
                case UNZIP_START: // 开始解压
                case UNZIP_PROGRESSING: // 正在解压
                    setButton(holder.downloadButton, R.string.download_unzipping_2, grayBackground, false);
                    break;
                case CONNECTING_FAILURE:
                // Retry for errors marked retryable or displayable, Resume for interruptions,
                // Retry for all other codes.
                case DOWNLOAD_ERROR:
                    if (DownloadStatusHelper.isRetryError(state.getErrorCode())
                            || DownloadStatusHelper.isDisplayableError(state.getErrorCode())) {
                        setButton(holder.downloadButton, R.string.retry, yellowBackground, true);
                    } else if (DownloadStatusHelper.isInterrupted(state.getErrorCode())) {
                        setButton(holder.downloadButton, R.string.resume, greenBackground, true);
                    } else {
                        setButton(holder.downloadButton, R.string.retry, yellowBackground, true);
                    }
                    break;
                case FILE_DELETE:
                case FILE_DELETE_DOWNLOAD_COMPLETE:
                    setButton(holder.downloadButton, R.string.download, greenBackground, true);
                    bindInstalledState(holder, app);
                    break;
                case INSTALLING_TO_VIRTUAL_APP:
                    setButton(holder.downloadButton, R.string.installing, yellowBackground, false);
                    break;
                case SUCCESS:
                    // A finished download of an app file type needs installing; other file types
                    // can be opened straight away.
                    if (GameInfo.isAppType(app.downFileType)) {
                        setButton(holder.downloadButton, R.string.install, yellowBackground, true);
                    } else {
                        setButton(holder.downloadButton, R.string.open, greenBackground, true);
                    }
                    bindInstalledState(holder, app);
                    break;
            }
        }
    }

    /**
     * Fills the hint, percent and progress bar for the state; it runs after bindButtonState and
     * may change the description visibility that step set.
     */
    private void bindProgressState(ViewHolder holder, @NonNull ResourceState state, GameInfo app) {
        // Free CDN downloads use their own running bar drawable and a different hint color; the
        // stopped drawable is the same for both.
        final boolean isFreeCdnApp = GameInfo.isFreeCdnDownload(app.cdnUrls3);
        if (isFreeCdnApp) {
            holder.progressBar.setStateDrawables(
                    ThemeUtils.resolveAttr(activity, R.attr.homeGdownProgressFreeCdnRun),
                    ThemeUtils.resolveAttr(activity, R.attr.homeGdownProgressStop));
            holder.hintView.setTextColor(
                    activity.getResources().getColor(R.color.home_gdetail_down_yellow));
        } else {
            holder.progressBar.setStateDrawables(
                    ThemeUtils.resolveAttr(activity, R.attr.homeGdownProgressRun),
                    ThemeUtils.resolveAttr(activity, R.attr.homeGdownProgressStop));
            holder.hintView.setTextColor(
                    activity.getResources().getColor(R.color.text_color_tertiary_new));
        }

        // Download errors go to bindDownloadError; CONNECTING_FAILURE is handled in the switch
        // below.
        if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            // 下载失败
            bindDownloadError(holder, state);
        } else {
            switch (state.getState()) {
                case WAITING: // 等待任务可开始
                case PREPARE:  // 任务准备开始状态
                case DOWNLOAD_START:  // 任务开始状态
                    setDescriptionVisible(holder, false);
                    // A total of 0 means the size is not known yet, so no byte text is shown and
                    // the bar is drawn empty.
                    if (state.getTotal() == 0) {
                        holder.hintView.setText(R.string.download_task_waiting);
                        showProgressText(holder, state, false);
                        setProgressBar(holder.progressBar, 0, 100, true);
                    } else {
                        // start state, default waiting
                        holder.hintView.setText(R.string.download_task_waiting);
                        showProgressText(holder, state, true);
                        setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);
                    }
                    break;
                case CONNECTING: // 正在建立网络连接
                    setDescriptionVisible(holder, false);
                    holder.hintView.setText(R.string.download_network_connecting);
                    // The byte text and a partly filled bar are shown only once the total size is
                    // known.
                    if (state.getTotal() > 0) {
                        showProgressText(holder, state, true);
                        setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);
                    } else {
                        showProgressText(holder, state, false);
                        setProgressBar(holder.progressBar, 0, 100, true);
                    }
                    break;
                case CONNECTING_FAILURE:// 网络连接失败
                    setDescriptionVisible(holder, false);
                    holder.hintView.setText(R.string.download_network_connecting_failure);
                    if (state.getTotal() > 0) {
                        showProgressText(holder, state, true);
                        setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);
                    } else {
                        showProgressText(holder, state, false);
                        setProgressBar(holder.progressBar, 0, 100, true);
                    }
                    break;
                case READ_SUCCESS:      // 读取文件成功状态，等待下载
                    setDescriptionVisible(holder, false);
                    holder.hintView.setText(R.string.download_read_success);
                    showProgressText(holder, state, false);
                    // Byte text is hidden here, but the bar is still drawn from the current
                    // progress.
                    setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), false);
                    break;
                case DOWNLOAD_PAUSE:
                    setDescriptionVisible(holder, false);
                    holder.hintView.setText(R.string.download_paused);
                    showProgressText(holder, state, true);
                    setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);
                    break;
                // Not yet unzipped: the description returns and the bar is reset; the button comes
                // from bindButtonState.
                case UNZIP_NOT_START: // 未解压
                    setDescriptionVisible(holder, true);
                    setProgressBar(holder.progressBar, 0, 100, true);
                    break;
                case UNZIP_START: // 开始解压
                    setDescriptionVisible(holder, false);
                    holder.hintView.setText(R.string.download_unzip_starting);
                    holder.percentView.setVisibility(View.VISIBLE);
                    // Unzip start shows 0% in the percent view, which showProgressText never sets.
                    holder.percentView.setText("0%");
                    setProgressBar(holder.progressBar, 0, 100, true);
                    break;
                case UNZIP_PROGRESSING: // 正在解压
                    setDescriptionVisible(holder, false);
                    holder.percentView.setVisibility(View.VISIBLE);
                    // With no unzip total yet nothing is updated; otherwise e.g. 30 of 120 gives
                    // 25%, the float cast keeping the division from truncating to 0 before the
                    // multiply.
                    if (state.getUnzipTotal() > 0) {
                        int percent = (int) ((float) state.getUnzipProgress() / state.getUnzipTotal() * 100);
                        String percentTx = percent + "%";
                        holder.hintView.setText(R.string.download_unzipping);
                        holder.percentView.setText(percentTx);
                        setProgressBar(holder.progressBar, state.getUnzipProgress(), state.getUnzipTotal(), false);
                    }
                    break;
                case FILE_DELETE:
                case FILE_DELETE_DOWNLOAD_COMPLETE:
                    setDescriptionVisible(holder, true);
                    setProgressBar(holder.progressBar, 0, 100, true);
                    break;
                // The bar is left as it was while installing into the virtual app.
                case INSTALLING_TO_VIRTUAL_APP: // 正在安装到虚拟机
                    setDescriptionVisible(holder, true);
                    break;
                case SUCCESS: // 下载成功
                    setDescriptionVisible(holder, true);
                    setProgressBar(holder.progressBar, 0, 100, true);
                    break;
                case INIT:
                    setDescriptionVisible(holder, true);
                    setProgressBar(holder.progressBar, 0, 100, true);
                    break;

                // Covers READING and every state not listed above.
                default: // 下载中
                    setDescriptionVisible(holder, false);
                    // With a known total the hint shows FormatUtils.formatSize(speed) plus "/s",
                    // led by the free CDN tip for free CDN games.
                    if (state.getTotal() > 0) {
                        String speedTx = FormatUtils.formatSize(state.getSpeed()) + "/s";
                        if (isFreeCdnApp) {
                            speedTx = activity.getString(R.string.free_cdn_download_tip) + " " + speedTx;
                        }
                        holder.hintView.setText(speedTx);
                        showProgressText(holder, state, true);
                        setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), false);
                    } else {
                        // distinguish waiting to start and start
                        holder.hintView.setText(R.string.download_task_waiting);
                        showProgressText(holder, state, false);
                        setProgressBar(holder.progressBar, 0, 100, true);
                    }
                    break;
            }
        }
    }

    /**
     * Runs last so that a game queued to download on wifi overrides the hint, description and
     * progress set before it and swaps the download button for the wifi tip button.
     */
    private void bindWifiState(ViewHolder holder, @NonNull ResourceState state, GameInfo app) {
        boolean isWifiState = SmartDownloadHandler.getInstance().containsGame(app);
        if (isWifiState) {
            if (state.getTotal() > 0) {
                showProgressText(holder, state, true);
                setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);
            } else {
                showProgressText(holder, state, false);
                setProgressBar(holder.progressBar, 0, 100, true);
            }
            holder.hintView.setText(R.string.download_waiting_wifi);
            setDescriptionVisible(holder, false);

            holder.wifiTipButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.wifiTipButton.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always sets the category; the welfare description and its background appear only when the
     * game has non-empty welfare text.
     */
    protected void bindCategory(ViewHolder holder, GameInfo app, int position) {
        holder.categoryView.setText(app.getCategoryname());

        // only set ui for welfare games
        if (StringUtils.isEmpty(app.appWelfareDesc)) {
            holder.shortDescBackground.setVisibility(View.GONE);
            holder.shortDescView.setVisibility(View.GONE);
        } else {
            holder.shortDescBackground.setVisibility(View.VISIBLE);
            holder.shortDescView.setVisibility(View.VISIBLE);
            holder.shortDescView.setText(app.appWelfareDesc);
        }
    }

    /**
     * Hides the wifi tip button and shows the download button on every bind, leaving bindWifiState
     * to swap them back when needed.
     */
    protected void bindButtons(ViewHolder holder, GameInfo app, int position) {
        holder.wifiTipButton.setTag(app);
        holder.wifiTipButton.setOnClickListener(openClickListener);
        holder.wifiTipButton.setBackground(greenBackground);
        holder.wifiTipButton.setVisibility(View.GONE);

        holder.downloadButton.setTag(app);
        holder.downloadButton.setOnClickListener(downloadClickListener);
        holder.downloadButton.setVisibility(View.VISIBLE);

        // H5 games show the second play label and bookable games the booked or book label; only
        // the remaining games read download state.
        if (app.gameTypeIsH5()) {
            holder.downloadButton.setText(secondPlayText);
            holder.downloadButton.setBackground(orangeBackground);
        } else {
            if (app.appBook != null && app.appBook.canAppBook()) {
                boolean isUserBooked = app.appBook.isUserBooked();
                // Booked games get the gray background and stay clickable, so a second click opens
                // the booking dialog again.
                holder.downloadButton.setText(activity.getString(isUserBooked ? R.string.home_new_game_booked : R.string.home_new_game_book));
                holder.downloadButton.setBackground(isUserBooked ? grayBackground : orangeBackground);
            } else {
                bindDownloadState(holder, app, position);
            }
        }
    }

    /**
     * Binds one row; the description is shown before bindButtons so rows that never reach the
     * download states still show it.
     */
    protected void bindItem(ViewHolder holder, GameInfo app, int position) {
        // Only items without an origin get the adapter's default, so an origin set elsewhere on
        // the item is kept.
        if (app.originSta == null) {
            app.originSta = originStatistics;
        }

        // A new listener is set on each bind and holds this row's game, so a recycled row opens
        // the game it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceActivityParameter.ResourceActivityParameterBuilder builder =
                        ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                        .setGameId(app.appid).setAstrictTeenagers(app.isTeenagers)
                        .setTongjiPage(tongjiPage)
                        .setBookChannel(fromType);
                // Origin fields are copied only when setOriginStatistics has been called on this
                // adapter.
                if (originStatistics != null) {
                    builder.setDownloadStatisticPage(originStatistics.page)
                            .setDownloadStatisticPagepath(originStatistics.pagepath)
                            .setDownloadStatisticFrom(originStatistics.from)
                            .setDownloadStatisticCate(originStatistics.catename)
                            .setDownloadStatisticTag(originStatistics.tagname)
                            .setDownloadStatisticOrder(originStatistics.ordername)
                            .setDownloadStatisticTopic(originStatistics.topicname);
                }

                ResourceActivityParameter parameter = builder.build();
                ActivityLauncher.startResourceDetail(activity, parameter);
                onItemClicked(app);
            }
        });

        bindTitle(holder, app, position);

        setDescriptionVisible(holder, true);
        bindCategory(holder, app, position);

        bindButtons(holder, app, position);
    }

    /**
     * All download UI is skipped when downloading is turned off in settings; the three bind steps
     * share the one state read from the pool.
     */
    protected void bindDownloadState(ViewHolder holder, GameInfo app, int position) {
        if (SettingsHelper.isDownloadEnabled()) {
            ResourceState state = ResourcePool.getInstance().getGameState(app);
            bindButtonState(holder, state, app);
            bindProgressState(holder, state, app);
            bindWifiState(holder, state, app);
        }
    }

    /**
     * Looks for the first item with the given id, updates its book status and refreshes the whole
     * list once; other items are not visited.
     */
    public void updateBookStatus(long appId, int userBookStatus) {
        for (int i = 0; i < getCount(); i++) {
            Object item = getItem(i);
            if (!(item instanceof GameInfo))
                continue;

            GameInfo info = (GameInfo) item;
            if (info.appid == appId) {
                // update book status
                info.appBook.setUserBookStatus(userBookStatus);
                // refresh
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The description and progress areas take the same space: showing one removes the other from
     * layout.
     */
    protected void setDescriptionVisible(ViewHolder holder, boolean visible) {
        if (visible) {
            holder.descContainer.setVisibility(View.VISIBLE);
            holder.progressContainer.setVisibility(View.GONE);
        } else {
            holder.descContainer.setVisibility(View.GONE);
            holder.progressContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every row view once per inflated row; the welfare background is set here since it
     * never changes per item.
     */
    protected void initViewHolder(ViewHolder holder, View convertView) {
        holder.itemView = convertView;
        holder.logoView = (PaintView) convertView.findViewById(R.id.iv_app_logo);
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_app_name);
        holder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
        holder.descContainer = (ConstraintLayout) convertView.findViewById(R.id.cl_description_container);
        holder.categoryView = (TextView) convertView.findViewById(R.id.tv_category);
        holder.shortDescBackground = convertView.findViewById(R.id.bg_short_desc);
        holder.shortDescView = (TextView) convertView.findViewById(R.id.tv_short_desc);
        holder.progressContainer = (ConstraintLayout) convertView.findViewById(R.id.cl_progress_container);
        holder.hintView = (TextView) convertView.findViewById(R.id.tv_hint);
        holder.percentView = (TextView) convertView.findViewById(R.id.tv_percent);
        holder.progressBar = (StateProgressBar) convertView.findViewById(R.id.spb_progress);
        holder.progressTextView = (TextView) convertView.findViewById(R.id.tv_progress);
        holder.wifiTipButton = (Button) convertView.findViewById(R.id.btn_wifi_down_smart_tip);
        holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download);
        holder.shortDescBackground.setBackground(gradientBackground);
    }

    /**
     * Asks the home module to check the booking of every bookable game in the list, one call per
     * game.
     */
    public void submitBookedGames() {
        for (int i = 0; i < getCount(); i++) {
            Object item = getItem(i);
            if (!(item instanceof GameInfo))
                continue;

            GameInfo info = (GameInfo) item;
            AppBookInfo appBook = info.appBook;
            if (appBook == null || !appBook.canAppBook()) {
                continue;
            }

            com.welvavan.module.home.HomeModule.getInstance().checkAppBook(info.appid);
        }
    }

    /**
     * Rebinds the rows now on screen without a full list refresh, reusing their views.
     */
    public void refreshVisibleItems(@NonNull ListView listView) {
        // ignore header views
        final int headerCount = listView.getHeaderViewsCount();
        final int first = listView.getFirstVisiblePosition();
        final int last = listView.getLastVisiblePosition();

        // out of range, do not refresh any items
        if (last <= headerCount - 1) {
            return;
        }

        // start from the first visible non-header position
        int pos = Math.max(first, headerCount);
        for (; pos <= last; pos++) {
            View convertView = listView.getChildAt(pos - first);
            // Only rows whose tag is a ViewHolder are rebound, so other children of the list are
            // skipped.
            if (convertView.getTag() instanceof ViewHolder) {
                // list view already add header views as the first,
                // so we should minus headerCount when refresh data
                getView(pos - headerCount, convertView, listView);
            }
        }
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    /**
     * Replaces the default origin with a new object, turning null arguments into empty strings;
     * items that already took the previous object in bindItem keep it.
     */
    public void setOriginStatistics(String clickedCategory, String categoryName, String tagName,
            String order, String topicName, String pagePath, String from) {
        originStatistics = new DownloadOriginStatistics();
        originStatistics.page = StringUtils.emptyIfNull(clickedCategory);
        originStatistics.pagepath = StringUtils.emptyIfNull(pagePath);
        originStatistics.catename = StringUtils.emptyIfNull(categoryName);
        originStatistics.tagname = StringUtils.emptyIfNull(tagName);
        originStatistics.ordername = StringUtils.emptyIfNull(order);
        originStatistics.topicname = StringUtils.emptyIfNull(topicName);
        originStatistics.from = StringUtils.emptyIfNull(from);
    }

    /**
     * Views of one row, filled by initViewHolder and reused whenever the row is bound again.
     */
    protected static class ViewHolder {

        public View itemView;

        public PaintView logoView;
        public TextView titleView;
        public TextView labelView;

        /**
         * The description container and the progress container are never both visible;
         * setDescriptionVisible switches between them.
         */
        public ConstraintLayout descContainer;
        public TextView categoryView;
        public View shortDescBackground;
        public TextView shortDescView;

        public ConstraintLayout progressContainer;
        public TextView hintView;
        public TextView percentView;
        public StateProgressBar progressBar;
        public TextView progressTextView;

        /**
         * Only one of these two buttons is visible at a time, chosen in bindButtons and
         * bindWifiState.
         */
        public Button wifiTipButton;
        public Button downloadButton;
    }
}
