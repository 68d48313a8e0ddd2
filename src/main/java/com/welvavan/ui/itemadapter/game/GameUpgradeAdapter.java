/*
 * Shows a list of apps that can be upgraded. Each row is either an UpgradeInfo or an
 * UpgradeTagItem marker, and the markers draw a split block, a section header, or a row that shows
 * or hides ignored updates. updateData builds the flat items list. getView picks one of two
 * layouts by the runtime class of each item and binds upgrade rows from the download database
 * record and the matching ResTaskManager task. A click on a row's button goes through
 * itemClickListener: nothing happens if the game is already downloading, a finished file is
 * installed, and otherwise the click may pass a no-wifi confirmation before startUpgrade starts,
 * resumes or rebuilds a task or opens a version chooser. expandedAppIds and relativeInfoMap are
 * shared by binding, upgrading and ignoring, and ignore changes are written through
 * AsyncTaskCenter before a reload event is posted.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.controller.AppController;
import com.welvavan.controller.resource.ResTaskManager;
import com.welvavan.controller.resource.bean.ResTaskFactory;
import com.welvavan.controller.resource.bean.ResTaskInfo;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.db.UpgradeInfoMemCache;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ActivityLauncher;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.UpgradeInfo;
import com.welvavan.ui.game.GameDownloader;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.dialog.MultiUpgradeDialog;
import com.welvavan.widget.progressbar.ProgressBarRect;
import com.welvavan.widget.textview.EmojiTextView;
import com.skin.theme.ThemeUtils;
import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Also acts as a GameItemListener, so applySkin can map row view ids to theme attributes when the
 * skin changes.
 */
public class GameUpgradeAdapter extends BaseAdapter implements GameItemListener {

    private static final String TAG = "GameUpgradeAdapter";

    /**
     * Marker row stored in items next to UpgradeInfo entries. In bindTagItem, type -1 shows only
     * the split block, 1 is the show-ignored toggle with a down arrow, 2 is the hide-ignored
     * toggle with an up arrow, and 0 or any other value shows the section header.
     */
    static class UpgradeTagItem {
        int type;

        UpgradeTagItem(int _type) {
            type = _type;
        }
    }

    /**
     * Views of one listitem_upgrade_tag row. The holder is kept as the view's tag, and getView
     * reuses a recycled view only when its tag is this class.
     */
    static class TagViewHolder {
        public View splitBlock;
        public View tagLayout;
        public View ignoreRow;
        public TextView ignoreText;
        public ImageView arrowImage;
    }

    /**
     * Views of one listitem_upgrade_task row. Each binding path in bindDownloadState and
     * bindTaskProgress makes one of descLayout and progressLayout visible and hides the other.
     */
    static class UpgradeViewHolder {

        public PaintView avatarImage;
        public EmojiTextView nickText;
        public TextView versionText;
        public TextView sizeText;
        public LinearLayout containerLayout;

        public LinearLayout descLayout;
        public RelativeLayout progressLayout;

        public TextView progressSizeText;
        public TextView stateText;
        public Button actionButton;
        public ProgressBarRect progressBar;

        public CheckedTextView infoText;
        public ImageView arrowImage;

        public LinearLayout optionsLayout;
        public RelativeLayout detailLayout;
        public RelativeLayout openLayout;
        public RelativeLayout ignoreLayout;

    }

    /**
     * Rows in display order. getView sends everything that is not an UpgradeInfo to the
     * UpgradeTagItem cast, so this list must hold only those two classes.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Appids of rows whose release notes are expanded. This is kept outside the views because rows
     * are recycled, so bindUpgradeItem restores expansion from here. updateData does not clear it,
     * so expansion survives a reload.
     */
    private Set<Long> expandedAppIds = new HashSet<>();
    /**
     * Maps a package name to every upgrade entry for that package. A list with more than one entry
     * makes startUpgrade open the version chooser and makes ignoreVersions include the other
     * entries. updateData replaces the whole map.
     */
    private Map<String, List<UpgradeInfo>> relativeInfoMap = new HashMap<>();
    private Activity context;
    private UpgradeToggleListener toggleListener;
    /**
     * Page name copied into GameInfo.tongjiPage by startDownload before the download is handed to
     * GameDownloader.
     */
    private String statPage;
    private GameDownloader gameDownloader;
    /**
     * Size of the ignored list from the last updateData. The toggle rows show this count even when
     * the ignored entries themselves are collapsed.
     */
    private int ignoredCount = 0;

    public GameUpgradeAdapter(Activity context, String tongjiPage) {
        this.context = context;
        this.statPage = tongjiPage;
        this.gameDownloader = new GameDownloader(context);
    }

    public void setToggleListener(UpgradeToggleListener cb) {
        this.toggleListener = cb;
    }

    /**
     * Rebuilds items: upgrades come first, and a non-empty ignored list adds marker rows. With
     * ingore false, the ignored entries sit between a header (0) and a hide toggle (2), with a
     * split (-1) before them only if data is non-empty. With ingore true, only the show toggle (1)
     * is added. Example: 3 upgrades and 2 ignored give 3+1+1+2+1 = 8 rows with ingore false, and
     * 3+1 = 4 rows with ingore true. data and relativeInfo must be non-null, because addAll and
     * putAll are called on them.
     */
    public void updateData(List<UpgradeInfo> data, List<UpgradeInfo> dataIgnore,
            Map<String, List<UpgradeInfo>> relativeInfo, boolean ingore) {

        ignoredCount = dataIgnore == null ? 0 : dataIgnore.size();

        items.clear();
        items.addAll(data);

        if (!StringUtils.isEmptyList(dataIgnore)) {
            if (!ingore) {
                if (!StringUtils.isEmptyList(data)) {
                    items.add(new UpgradeTagItem(-1));
                }
                items.add(new UpgradeTagItem(0));
                items.addAll(dataIgnore);
                items.add(new UpgradeTagItem(2));
            } else {
                items.add(new UpgradeTagItem(1));
            }

        }

        // The map is cleared before it is refilled, so packages from an earlier call do not stay
        // behind and trigger the chooser.
        relativeInfoMap.clear();
        relativeInfoMap.putAll(relativeInfo);

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever updateData reorders or adds
        // marker rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Object data = getItem(position);
        if (data instanceof UpgradeInfo) {
            final UpgradeViewHolder vh;

            if (convertView != null && convertView.getTag() instanceof UpgradeViewHolder) {
                vh = (UpgradeViewHolder) convertView.getTag();
            } else {

                vh = new UpgradeViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_upgrade_task, null);

                vh.containerLayout = (LinearLayout) convertView.findViewById(R.id.ll_upgrade_container);

                vh.avatarImage = (PaintView) convertView.findViewById(R.id.avatar);

                vh.nickText = (EmojiTextView) convertView.findViewById(R.id.nick);
                vh.versionText = (TextView) convertView.findViewById(R.id.tv_version);
                vh.sizeText = (TextView) convertView.findViewById(R.id.size);

                vh.progressSizeText = (TextView) convertView.findViewById(R.id.DownlistItemProgSize);
                vh.stateText = (TextView) convertView.findViewById(R.id.DownlistItemState);
                vh.progressBar = (ProgressBarRect) convertView.findViewById(R.id.DownlistItemProgress);

                vh.actionButton = (Button) convertView.findViewById(R.id.btn_download);

                vh.descLayout = (LinearLayout) convertView.findViewById(R.id.ll_game_desc);
                vh.progressLayout = (RelativeLayout) convertView.findViewById(R.id.rly_progress);

                vh.infoText = (CheckedTextView) convertView.findViewById(R.id.tv_upgrade_info);

                vh.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow);

                vh.optionsLayout = (LinearLayout) convertView.findViewById(R.id.ll_upgrade_options);
                vh.detailLayout = (RelativeLayout) convertView.findViewById(R.id.rly_upgrade_detail);
                vh.openLayout = (RelativeLayout) convertView.findViewById(R.id.rly_upgrade_open);
                vh.ignoreLayout = (RelativeLayout) convertView.findViewById(R.id.rly_upgrade_ignore);

                // Storing the holder lets later binds of this view skip the findViewById lookups.
                convertView.setTag(vh);
            }

            bindUpgradeItem(vh, (UpgradeInfo) data);

        } else {

            TagViewHolder tagHolder;

            if (convertView != null && convertView.getTag() instanceof TagViewHolder) {

                tagHolder = (TagViewHolder) convertView.getTag();

            } else {

                tagHolder = new TagViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_upgrade_tag, null);

                tagHolder.splitBlock = convertView.findViewById(R.id.split_block_1);
                tagHolder.tagLayout = convertView.findViewById(R.id.ll_tag);
                tagHolder.ignoreRow = convertView.findViewById(R.id.ll_ignore);

                tagHolder.ignoreText = (TextView) convertView.findViewById(R.id.tv_ignore);

                tagHolder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow);

                convertView.setTag(tagHolder);

            }

            bindTagItem(tagHolder, (UpgradeTagItem) data);

        }

        return convertView;
    }

    /**
     * One listener shared by every action button. The row's UpgradeInfo comes from the button tag
     * set in bindUpgradeItem. The checks run in order: an active download makes the click do
     * nothing, a completed task is installed, and otherwise the paused state decides whether the
     * wifi prompt can appear before startUpgrade.
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            UpgradeInfo data = (UpgradeInfo) v.getTag();
            if (data == null) {
                return;
            }
            if (gameDownloader.isDownloading(UpgradeInfo.getInfo(data))) {

                return;
            }

            if (tryInstallCompleted(data)) {
                return;
            }

            // True only for a paused or error-retry task. Only in that case can
            // confirmWifiDownload stop the click and ask first.
            boolean isUserPausing = isPaused(data);

            if (confirmWifiDownload(data, isUserPausing)) {
                startUpgrade(data);
            }

        }
    };

    /**
     * Sets the texts, creates the click handlers again on every bind because the views are
     * recycled, restores the expansion state from expandedAppIds, and leaves the button and
     * progress area to bindDownloadState.
     */
    private void bindUpgradeItem(final UpgradeViewHolder vh, final UpgradeInfo data) {

        if (data == null) {
            return;
        }

        // The placeholder is chosen for the current day or night theme before the logo loads.
        vh.avatarImage.setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                : R.drawable.place_holder_night_normal);
        ActivityLauncher.loadImage(vh.avatarImage, data.applogo);

        // Title cut to 10 characters by FormatUtils.ellipsize.
        vh.nickText.setText(FormatUtils.ellipsize(data.apptitle, 10));
        // Shows the value AndroidApkPackage.getAppLabel returns for the package, then an arrow,
        // then the offered appversion. Selecting the view lets a marquee ellipsize scroll, if the
        // layout sets one.
        vh.versionText.setText(AndroidApkPackage.getAppLabel(context, data.packname) + "->" + data.appversion);
        vh.versionText.setSelected(true);
        vh.sizeText.setText(data.appsize + " MB");

        vh.actionButton.setTag(data);
        vh.actionButton.setOnClickListener(itemClickListener);

        // Tapping the row flips the checked state of infoText, and checked means expanded.
        // Expanded shows every line and the up arrow, and shows the options row only when ignore
        // is 0, so ignored entries never show options. The appid is added to or removed from
        // expandedAppIds so the state survives recycling.
        vh.containerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                vh.infoText.toggle();

                if (vh.infoText.isChecked()) {
                    vh.infoText.setMaxLines(Integer.MAX_VALUE);
                    vh.optionsLayout.setVisibility(data.ignore == 0 ? View.VISIBLE : View.GONE);
                    vh.arrowImage.setImageDrawable(ThemeUtils.getDrawable(context, R.attr.backgroundArrowUp));

                    expandedAppIds.add(data.appid);
                } else {
                    vh.infoText.setMaxLines(2);
                    vh.optionsLayout.setVisibility(View.GONE);
                    vh.arrowImage.setImageDrawable(ThemeUtils.getDrawable(context, R.attr.backgroundArrowDown));

                    expandedAppIds.remove(data.appid);
                }
            }
        });

        // Repeats the click handler's rules from expandedAppIds, because a recycled view may still
        // carry another row's state. Example: if appid 42 is expanded and its row is rebound, the
        // text is checked and unlimited, and the options row stays hidden if that entry has ignore
        // 1.
        vh.infoText.setChecked(expandedAppIds.contains(data.appid));
        vh.infoText.setMaxLines(expandedAppIds.contains(data.appid) ? Integer.MAX_VALUE : 2);
        if (data.ignore == 0 && expandedAppIds.contains(data.appid)) {
            vh.optionsLayout.setVisibility(View.VISIBLE);
        } else {
            vh.optionsLayout.setVisibility(View.GONE);
        }

        if (expandedAppIds.contains(data.appid)) {
            vh.arrowImage.setImageResource(ThemeUtils.getResourceId(context, R.attr.backgroundArrowUp));
        } else {
            vh.arrowImage.setImageResource(ThemeUtils.getResourceId(context, R.attr.backgroundArrowDown));
        }

        // The notes are trimmed and parsed as HTML. Adding the result to a String uses its
        // toString, so the shown text has the markup's characters but not its styling.
        if (!StringUtils.isEmpty(data.releaseNotes)) {
            vh.infoText.setText("新版特性：" + Html.fromHtml(data.releaseNotes.trim()));
        } else {
            vh.infoText.setText("新版特性："
                    + context.getResources().getString(R.string.upgrade_desc_none));
        }

        vh.detailLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.openGameDetail(context, data.appid);
                countDetail();
            }
        });

        vh.openLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroidApkPackage.launchApp(context, data.packname);
                countOpen();
            }
        });

        // Marks this entry, and any other entries for the same package, as ignored through
        // ignoreVersions, then records the statistics.
        vh.ignoreLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ignoreVersions(data, true);
                countIgnore(data);
            }
        });

        // Runs after setOnClickListener, which makes the button clickable. styleButton's
        // setClickable(false) for busy states therefore comes last and takes effect.
        bindDownloadState(vh, data);

    }

    /**
     * The ignore-count counter goes up on every call. The detailed event is recorded only when
     * packname, appversion and apptitle are all non-null, because Properties, a Hashtable, throws
     * on null values.
     */
    private void countIgnore(UpgradeInfo data) {
        Properties p = StatisticsManager.createProperties("ignore-count");
        StatisticsManager.getInstance().increaseCount(p);
        if (data == null || data.packname == null || data.appversion == null || data.apptitle == null) {
            return;
        }
        p = StatisticsManager.createProperties("ignore");
        p.put("packagename", data.packname);
        p.put("versioncode", data.appversion);
        p.put("title", data.apptitle);
        p.put("appid", data.appid);
        StatisticsManager.getInstance().recordEvent(p);
    }

    private void countOpen() {
        Properties p = StatisticsManager.createProperties("open");
        StatisticsManager.getInstance().increaseCount(p);
    }

    private void countDetail() {
        Properties p = StatisticsManager.createProperties("detail-count");
        StatisticsManager.getInstance().increaseCount(p);
    }

    /**
     * Same pattern as countIgnore. It is called from startDownload and from the new-task branch of
     * startUpgrade.
     */
    private void countUpdate(UpgradeInfo data) {
        Properties p = StatisticsManager.createProperties("update-count");
        StatisticsManager.getInstance().increaseCount(p);
        if (data == null || data.packname == null || data.appversion == null || data.apptitle == null) {
            return;
        }
        p = StatisticsManager.createProperties("update");
        p.put("packagename", data.packname);
        p.put("versioncode", data.appversion);
        p.put("title", data.apptitle);
        p.put("appid", data.appid);
        StatisticsManager.getInstance().recordEvent(p);
    }

    /**
     * Sets visibility by tag type. Example: type 1 hides the split and header, shows the ignore
     * row with the upgrade_showIgnore text formatted with ignoredCount, and sets a down arrow.
     */
    private void bindTagItem(final TagViewHolder vh, final UpgradeTagItem data) {
        if (data.type == 1) {

            vh.splitBlock.setVisibility(View.GONE);
            vh.tagLayout.setVisibility(View.GONE);

            vh.ignoreRow.setVisibility(View.VISIBLE);
            vh.ignoreText.setText(context.getString(R.string.upgrade_showIgnore, ignoredCount));
            vh.arrowImage.setImageResource(ThemeUtils.getResourceId(context, R.attr.backgroundArrowDown));

        } else if (data.type == 2) {

            vh.splitBlock.setVisibility(View.GONE);
            vh.tagLayout.setVisibility(View.GONE);

            vh.ignoreRow.setVisibility(View.VISIBLE);
            vh.ignoreText.setText(context.getString(R.string.upgrade_hideIgnore, ignoredCount));
            vh.arrowImage.setImageResource(ThemeUtils.getResourceId(context, R.attr.backgroundArrowUp));

        } else if (data.type == -1) {

            vh.splitBlock.setVisibility(View.VISIBLE);
            vh.tagLayout.setVisibility(View.GONE);

            vh.ignoreRow.setVisibility(View.GONE);

        } else {

            vh.splitBlock.setVisibility(View.GONE);
            vh.tagLayout.setVisibility(View.VISIBLE);

            vh.ignoreRow.setVisibility(View.GONE);

        }

        // A tap on the show row (1) passes false and a tap on the hide row (2) passes true, which
        // matches updateData's ingore flag, where false lists the ignored entries. Other types
        // clear the listener, because a recycled tag view may still hold one.
        if (data.type == 1 || data.type == 2) {
            vh.ignoreRow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (toggleListener != null) {
                        toggleListener.onToggle(data.type != 1);
                    }
                }
            });
        } else {
            vh.ignoreRow.setOnClickListener(null);
        }

    }

    /**
     * With no database record for the appid, the row shows the description and "更新", and
     * bindInstalledState may then change that label. Otherwise the task is looked up by the
     * record's downloadingUrl and the row's downFileType.
     */
    private void bindDownloadState(final UpgradeViewHolder vh, final UpgradeInfo info) {

        ResDbInfo resDbInfo = DownloadDbHelper.getInstance().queryRecord(info.appid);
        if (resDbInfo == null) {
            vh.descLayout.setVisibility(View.VISIBLE);
            vh.progressLayout.setVisibility(View.GONE);
            styleButton(vh.actionButton, "更新", true);
            bindInstalledState(vh, info);
            return;
        }

        ResTaskInfo taskinfo = ResTaskManager.getInstance().getTask(resDbInfo.downloadingUrl,
                info.downFileType);
        bindTaskProgress(vh, taskinfo, info);

    }

    private void bindTaskProgress(final UpgradeViewHolder vh, ResTaskInfo taskinfo,
            final UpgradeInfo info) {
        // Stays as the connecting text unless a record with a non-zero total is found. The zero
        // check keeps formatPercent from being called with a zero maximum.
        String percentStr = "正在连接...";
        if (taskinfo != null) {
            DownloadRecord record = taskinfo.downloadRecord;
            if (taskinfo.downloadRecord != null) {
                int progress = (int) record.progress;
                int max = (int) record.total;
                if (record.total != 0) {
                    percentStr = FormatUtils.formatPercent(progress, max);
                }

                // The task's file has been removed. The button is restyled only when the package
                // is installed, with "更新" or "打开" depending on needsUpdate.
                if (taskinfo.state == ResTaskInfo.State.FILE_DELETE.ordinal()) {
                    Logger.info(TAG, "reloadProgress when file not exists!");
                    vh.descLayout.setVisibility(View.VISIBLE);
                    vh.progressLayout.setVisibility(View.GONE);
                    if (AndroidApkPackage.isInstalled(context, info.packname)) {
                        if (AndroidApkPackage.needsUpdate(context, info.packname, info.versionCode)) {
                            styleButton(vh.actionButton, "更新", true);
                        } else {
                            styleButton(vh.actionButton, "打开", true);
                        }
                    }
                } else if (taskinfo.state == ResTaskInfo.State.XOR_DECODE_START.ordinal()) {
                    Logger.info(TAG, "reloadProgress when apk data packet decode starting");
                    styleButton(vh.actionButton, "解码中", false);
                    vh.descLayout.setVisibility(View.VISIBLE);
                    vh.progressLayout.setVisibility(View.GONE);
                } else if (taskinfo.state == ResTaskInfo.State.XOR_ERROR.ordinal()) {
                    Logger.info(TAG, "reloadProgress when apk data packet not decode");
                    styleButton(vh.actionButton, "解码", true);
                    vh.descLayout.setVisibility(View.VISIBLE);
                    vh.sizeText.setText("Apk解码失败");
                    vh.progressLayout.setVisibility(View.GONE);
                } else if (taskinfo.state == ResTaskInfo.State.DOWNLOAD_ERROR.ordinal()) {
                    Logger.error(TAG, "reloadProgress when error = " + record.error + ", total = "
                            + record.total + ", progress = " + record.progress);

                    vh.descLayout.setVisibility(View.GONE);
                    vh.progressLayout.setVisibility(View.VISIBLE);

                    // The size text is left empty. The message depends on whether
                    // DownloadErrorChecker treats the error code as an interruption, and the bar
                    // is drawn stopped.
                    setProgressInfo(
                            vh,
                            "",
                            DownloadErrorChecker.isInterrupted(record.error) ? "不小心中断啦，请继续下载" : "不小心出错啦，请重新下载",
                            (int) record.total, (int) record.progress, true);

                    styleButton(vh.actionButton, "继续", true);
                } else if (taskinfo.state == ResTaskInfo.State.DOWNLOAD_PAUSE.ordinal()) {
                    Logger.error(TAG, "reloadProgress when pause ");

                    vh.descLayout.setVisibility(View.GONE);
                    vh.progressLayout.setVisibility(View.VISIBLE);

                    styleButton(vh.actionButton, "继续", true);

                    // A paused download shows the percentage, the stopped bar and a red "继续"
                    // button, so the next click resumes through startUpgrade.
                    setProgressInfo(vh, percentStr, "已暂停", (int) record.total, (int) record.progress, true);
                } else if (taskinfo.state == ResTaskInfo.State.UNZIP_NOT_START.ordinal()) {
                    Logger.error(TAG, "reloadProgress when unzip not start ");
                    styleButton(vh.actionButton, "解压安装", true);
                    vh.descLayout.setVisibility(View.VISIBLE);
                    vh.progressLayout.setVisibility(View.GONE);
                } else if (taskinfo.state == ResTaskInfo.State.UNZIP_START.ordinal()) {
                    Logger.error(TAG, "reloadProgress when unzip not start ");
                    styleButton(vh.actionButton, "解压开始", false);
                    vh.descLayout.setVisibility(View.VISIBLE);
                    vh.progressLayout.setVisibility(View.GONE);
                } else if (taskinfo.state == ResTaskInfo.State.UNZIP_PROGRESSING.ordinal()) {
                    Logger.error(TAG, "reloadProgress when unzip start ");
                    // Unzip progress is computed as a float fraction and truncated. Example: 3 of
                    // 8 gives 0.375, then 37, then the label "解压37%". A zero length gives NaN or
                    // Infinity, and casting those to int gives 0 or Integer.MAX_VALUE.
                    float per = (float) taskinfo.unzipRecord.progress / (float) taskinfo.unzipRecord.length;
                    percentStr = (int) (per * 100f) + "";
                    String unzipstr = "解压" + percentStr + "%";
                    styleButton(vh.actionButton, unzipstr, false);
                    vh.descLayout.setVisibility(View.VISIBLE);
                    vh.progressLayout.setVisibility(View.GONE);
                } else if (taskinfo.state == ResTaskInfo.State.SUCC.ordinal()) {
                    Logger.error(TAG, "reloadProgress when COMPLETION ");
                    // File types 0 and 5 get "安装" and others get "打开". An installed package for
                    // which needsUpdate is false is then relabeled "打开".
                    if (taskinfo.fileType == 0 || taskinfo.fileType == 5) {
                        styleButton(vh.actionButton, "安装", true);
                    } else {
                        styleButton(vh.actionButton, "打开", true);
                    }

                    if (AndroidApkPackage.isInstalled(context, info.packname)) {
                        if (!AndroidApkPackage.needsUpdate(context, info.packname, info.versionCode)) {
                            styleButton(vh.actionButton, "打开", true);
                        }
                    }

                    vh.descLayout.setVisibility(View.VISIBLE);
                    vh.progressLayout.setVisibility(View.GONE);
                } else {
                    // Any state not matched above counts as active downloading: the button shows
                    // "暂停" and the bar runs.
                    Logger.error(TAG, "reloadProgress when DOWNLOADING ");

                    vh.descLayout.setVisibility(View.GONE);
                    vh.progressLayout.setVisibility(View.VISIBLE);

                    styleButton(vh.actionButton, "暂停", true);

                    setProgressInfo(vh, percentStr, "下载中", (int) record.total, (int) record.progress, false);
                }
            } else {
                // A task with no download record yet shows a waiting bar at 0 of 100.
                vh.descLayout.setVisibility(View.GONE);
                vh.progressLayout.setVisibility(View.VISIBLE);

                styleButton(vh.actionButton, "等待中", false);

                setProgressInfo(vh, percentStr, "等待中", 100, 0, false);
            }
        } else {
            styleButton(vh.actionButton, "更新", true);

            vh.descLayout.setVisibility(View.VISIBLE);
            vh.progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The size text goes on the left and txt is the state label. The bar's max and progress are
     * the record's total and progress, and paused draws it as stopped.
     */
    private void setProgressInfo(final UpgradeViewHolder vh, String size, String txt, int max, int progress, boolean paused) {
        vh.progressSizeText.setText(size);
        vh.stateText.setText(txt);

        vh.progressBar.setMax(max);
        vh.progressBar.setProgress(progress);
        vh.progressBar.setStopped(paused);
    }

    /**
     * Changes the label only for an installed package: needsUpdate true gives "更新" and false gives
     * "打开". An uninstalled package keeps the caller's label.
     */
    private void bindInstalledState(final UpgradeViewHolder vh, UpgradeInfo info) {
        if (AndroidApkPackage.isInstalled(context, info.packname)) {
            if (AndroidApkPackage.needsUpdate(context, info.packname, info.versionCode)) {
                styleButton(vh.actionButton, "更新", true);
            } else {
                styleButton(vh.actionButton, "打开", true);
            }
        }
    }

    /**
     * Enabled buttons start with the green default. "下载", "暂停", "等待中" and "解码" turn grey, "打开"
     * stays green, and "继续", "升级", "安装" and "解压安装" turn red. Any other enabled label, such as
     * "更新", keeps green. Disabled buttons are grey. Matching uses exact strings, so a new label
     * needs an entry here to get a colour other than the default.
     */
    private void styleButton(Button button, String state, boolean enable) {
        button.setText(state);
        button.setClickable(enable);

        int drawableRes = R.attr.drawableDownButtonGreen;
        int textColorRes = R.attr.colorDownButtonGreen;

        if (enable) {
            if (state.equals("下载") || state.equals("暂停") || state.equals("等待中") || state.equals("解码")) {
                drawableRes = R.attr.drawableDownButtonGrey;
                textColorRes = R.attr.colorDownButtonGrey;
            } else if (state.equals("打开")) {
                drawableRes = R.attr.drawableDownButtonGreen;
                textColorRes = R.attr.colorDownButtonGreen;
            } else if (state.equals("继续") || state.equals("升级") || state.equals("安装") || state.equals("解压安装")) {
                drawableRes = R.attr.drawableDownButtonRed;
                textColorRes = R.attr.colorDownButtonRed;
            }
        } else {
            drawableRes = R.attr.drawableDownButtonGrey;
            textColorRes = R.attr.colorDownButtonGrey;
        }

        button.setBackgroundDrawable(ThemeUtils.getDrawable(context, drawableRes));
        button.setTextColor(ThemeUtils.getColorStateList(context, textColorRes));

    }

    /**
     * Stops early with a toast when there is no network. Without a record, a package with several
     * versions opens the chooser, and otherwise the download starts directly. With a record, the
     * existing task may be dropped when stale, resumed, re-added, or replaced by a new task. A
     * task already in SUCC is left as it is.
     */
    private void startUpgrade(final UpgradeInfo info) {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            ActivityLauncher.showToast(context, "当前没有网络，请稍后重试!");
            return;
        }

        ResDbInfo resInfo = DownloadDbHelper.getInstance().queryRecord(info.appid);

        // No earlier download exists for this appid. If more than one version is listed for the
        // package, the chooser's callback starts the download instead.
        if (resInfo == null) {
            if (relativeInfoMap.containsKey(info.packname)) {
                List<UpgradeInfo> infoList = relativeInfoMap.get(info.packname);
                if (infoList != null && infoList.size() > 1) {
                    List<Object> objList = new ArrayList<>();
                    objList.addAll(infoList);
                    MultiUpgradeDialog dialogMenu = new MultiUpgradeDialog(context, multiDialogCallback,
                            ThemeUtils.isNightMode());
                    dialogMenu.addItems(objList);
                    dialogMenu.show(null, "有多个版本，请选择");
                    return;
                }
            }

            startDownload(info);

            // Only when the cache reports that it added this info is the entry's ignore flag
            // cleared in the background, and that write then posts the reload event.
            if (UpgradeInfoMemCache.getInstance().insertIfAbsent(info)) {
                saveIgnoreState(info, null, false);
            }

        } else {
            String downRecordUrl = resInfo.downloadingUrl;
            ResTaskInfo taskinfo = ResTaskManager.getInstance().getTask(downRecordUrl, info.downFileType);

            // Copied onto info so that tryInstallCompleted can later match the record's URL
            // against info.downloadingUrl.
            info.downloadingUrl = downRecordUrl;
            // 版本更新了 清空之前下载的内容
            if (info.versionCode != resInfo.versionCode
                    && !downRecordUrl.equals(info.dataDownUrl)
                    && !downRecordUrl.equals(info.cdnUrl)) {

                if (taskinfo != null) {
                    ResTaskManager.getInstance().removeTask(taskinfo);
                    taskinfo = null;
                }
                DownloadDbHelper.getInstance().deleteRecord(info.appid);
            }

            if (taskinfo != null) {
                if (taskinfo.state != ResTaskInfo.State.SUCC.ordinal()) {
                    if (taskinfo.state == ResTaskInfo.State.WAITING.ordinal()
                            || taskinfo.state == ResTaskInfo.State.PREPARE.ordinal()
                            || taskinfo.state == ResTaskInfo.State.DOWNLOAD_START.ordinal()
                            || taskinfo.state == ResTaskInfo.State.DOWNLOAD_PROGRESS.ordinal()) {
                        // Tasks that are waiting, preparing or downloading are handed back to
                        // resumeTask.
                        ResTaskManager.getInstance().resumeTask(taskinfo);
                    } else {
                        // Other states that are not finished, such as paused or error, are
                        // re-added only if canResumeDownload allows it for the current network
                        // state. The task first gets fresh metadata from info and dataDownUrl from
                        // the stored record.
                        if (gameDownloader.canResumeDownload(UpgradeInfo.getInfo(info),
                                AppController.getInstance().getNetworkState())) {

                            taskinfo.appTitle = info.getAppTitle();
                            taskinfo.reserve4 = info.reserve4;
                            taskinfo.reserve1 = info.reserve1;
                            taskinfo.reserve6 = info.reserve6;
                            taskinfo.dataDownUrl = resInfo.dataDownUrl;
                            ResTaskManager.getInstance().addTask(taskinfo);
                        }
                    }
                }
            } else {
                if (resInfo == null) {
                    resInfo = ResDbInfo.getDbInfo(UpgradeInfo.getInfo(info));
                }
                // Choosing the URL for a new task: a non-empty dataDownUrl wins and is also stored
                // on the record. Otherwise a changed version whose stored URL matches neither new
                // URL takes cdnUrl, and anything else keeps the stored URL. Example: empty
                // dataDownUrl, record version 10 at A, info version 11 with cdnUrl C gives C. The
                // same version gives A.
                if (gameDownloader.canStartDownload(UpgradeInfo.getInfo(info))) {
                    ResTaskInfo resTaskInfo = ResTaskFactory.create();

                    if (!StringUtils.isEmpty(info.dataDownUrl)) {
                        resTaskInfo.url = info.dataDownUrl;
                        resTaskInfo.dataDownUrl = info.dataDownUrl;
                        resInfo.dataDownUrl = info.dataDownUrl;
                    } else if (resInfo.versionCode != info.versionCode) {
                        if (!downRecordUrl.equals(info.dataDownUrl)
                                && !downRecordUrl.equals(info.cdnUrl)) {
                            resTaskInfo.url = info.cdnUrl;
                        } else {
                            resTaskInfo.url = downRecordUrl;
                        }
                    } else {
                        resTaskInfo.url = downRecordUrl;
                    }

                    resTaskInfo.filename = UpgradeInfo.getFileName(info);
                    // businessType 14 forces fileType 14. Every other business type uses
                    // downFileType.
                    if (info.businessType == 14) {
                        resTaskInfo.fileType = 14;
                    } else {
                        resTaskInfo.fileType = info.downFileType;
                    }
                    resTaskInfo.reserve4 = info.reserve4;
                    resTaskInfo.appTitle = info.getAppTitle();
                    resTaskInfo.reserve1 = info.reserve1;
                    resTaskInfo.reserve6 = info.reserve6;

                    ResTaskManager.getInstance().addTask(resTaskInfo);

                    // The record is updated with the task URL and the new version before saving,
                    // because bindDownloadState and later clicks look up the task by these values.
                    // If the record was deleted above, this writes it back from the local object.
                    resInfo.downloadingUrl = resTaskInfo.url;
                    resInfo.versionCode = info.versionCode;

                    DownloadDbHelper.getInstance().saveRecord(resInfo);
                    countUpdate(info);
                }
            }
        }
    }

    /**
     * Called when a version is picked in the chooser. A null dialog ends it early. A choice with
     * no cdnUrl shows a toast and stops. Otherwise every other listed entry with a different appid
     * is collected, the download of the choice starts, and all of them have ignore cleared. The
     * chosen one gets the last setIgnore argument true, and the others get false.
     */
    MultiUpgradeDialog.MultiUpgradeDialogAdapter.ItemActionListener multiDialogCallback =
            new MultiUpgradeDialog.MultiUpgradeDialogAdapter.ItemActionListener() {

        @Override
        public void onItemAction(Object object, List<Object> objList, MultiUpgradeDialog dialog) {

            if (dialog == null) {
                return;
            }
            dialog.dismiss();

            if (object != null && object instanceof UpgradeInfo) {
                UpgradeInfo selectInfo = (UpgradeInfo) object;
                if (StringUtils.isEmpty(selectInfo.cdnUrl)) {
                    ActivityLauncher.showToast(context, "该资源已经下架");
                    return;
                }

                List<UpgradeInfo> otherInfoList = new ArrayList<>();

                if (objList != null) {
                    for (Object obj : objList) {
                        if (obj instanceof UpgradeInfo) {
                            UpgradeInfo info = (UpgradeInfo) obj;
                            if (info.appid != selectInfo.appid) {
                                otherInfoList.add(info);
                            }
                        }
                    }
                }

                startDownload(selectInfo);
                saveIgnoreState(selectInfo, otherInfoList, false);
            }
        }

    };

    /**
     * Returns true to go ahead at once. Only a paused or error-retry task while wifi is off shows
     * the dialog and returns false. Confirming calls startUpgrade directly, skipping the checks in
     * itemClickListener, and cancelling only dismisses. Example: a paused task on mobile data
     * prompts, while a task that was never started on mobile data goes ahead without asking.
     */
    private boolean confirmWifiDownload(final UpgradeInfo info, boolean isPausing) {
        if (isPausing && !NetworkUtils.isWifiConnected(context)) {
            String tipMsg = "当前没有wifi，是否继续下载？";
            String txt = "下载";
            final Dialog dialog = new Dialog(context, ThemeUtils.getAlertStyle());
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
            TextView msgTextview = (TextView) layout.findViewById(R.id.alert_msg);
            msgTextview.setText(tipMsg);
            TextView cancle = (TextView) layout.findViewById(R.id.tv_cancel);
            final TextView commit = (TextView) layout.findViewById(R.id.tv_confirm);
            commit.setText(txt);

            dialog.setContentView(layout);
            dialog.show();

            cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            commit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    startUpgrade(info);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * The task is keyed by dataDownUrl when that is non-empty, and by downloadingUrl otherwise. It
     * returns true for DOWNLOAD_PAUSE or DOWNLOAD_ERROR_RETRY, and false when there is no record
     * or no task. The && operators bind tighter than ||, so each alternative carries its own null
     * check.
     */
    public boolean isPaused(UpgradeInfo info) {
        boolean isPausing = false;
        ResDbInfo resInfo = DownloadDbHelper.getInstance().queryRecord(info.appid);
        if (resInfo != null) {
            String finalUrl = StringUtils.isEmpty(resInfo.dataDownUrl) ? resInfo.downloadingUrl
                    : resInfo.dataDownUrl;
            ResTaskInfo taskinfo = ResTaskManager.getInstance().getTask(finalUrl, info.downFileType);
            if (taskinfo != null && taskinfo.state == ResTaskInfo.State.DOWNLOAD_PAUSE.ordinal()
                    || taskinfo != null
                    && taskinfo.state == ResTaskInfo.State.DOWNLOAD_ERROR_RETRY.ordinal()) {
                isPausing = true;
            }
        }
        return isPausing;
    }

    /**
     * Returns true when the click is used up by a completed task. The URL key is chosen as in
     * isPaused. A version mismatch whose stored URL does not match the new URLs returns false, so
     * the click goes on to startUpgrade, which discards the stale record.
     */
    private boolean tryInstallCompleted(final UpgradeInfo info) {
        ResDbInfo resInfo = DownloadDbHelper.getInstance().queryRecord(info.appid);
        if (resInfo != null) {
            String finalUrl = "";
            if (!StringUtils.isEmpty(resInfo.dataDownUrl)) {
                finalUrl = resInfo.dataDownUrl;
                if (resInfo.versionCode != info.versionCode && !finalUrl.equals(info.dataDownUrl)) {
                    return false;
                }
            } else {
                finalUrl = resInfo.downloadingUrl;
                if (resInfo.versionCode != info.versionCode && !finalUrl.equals(info.cdnUrl)
                        && !finalUrl.equals(info.downloadingUrl)) {
                    return false;
                }
            }
            // Once the task is in SUCC, this returns true whether or not a file was found to
            // install, so the click goes no further.
            ResTaskInfo taskinfo = ResTaskManager.getInstance().getTask(finalUrl, info.downFileType);
            if (taskinfo != null && taskinfo.state == ResTaskInfo.State.SUCC.ordinal()) {
                File f = null;
                if (taskinfo.fileType == 5) {
                    // no stored file path yet: re-add the task so it fills one in
                    if (StringUtils.isEmpty(taskinfo.filePath)) {
                        taskinfo.appTitle = info.getAppTitle();
                        taskinfo.reserve4 = info.getFinalFileName();
                        taskinfo.reserve1 = info.getEncodeType();
                        taskinfo.dataDownUrl = info.dataDownUrl;
                        ResTaskManager.getInstance().addTask(taskinfo);
                        return false;
                    }
                    f = new File(taskinfo.filePath);
                } else {
                    // File types other than 5 find the file from the download record's directory
                    // and name.
                    f = new File(taskinfo.downloadRecord.dir, taskinfo.downloadRecord.name);
                }

                // Installation goes ahead only when the record reports COMPLETION and the file
                // exists on disk.
                if (taskinfo.downloadRecord != null
                        && taskinfo.downloadRecord.state == DownloadRecord.State.COMPLETION.state
                        && f.exists()) {
                    gameDownloader.installFile(context, f, UpgradeInfo.getInfo(info));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * An empty cdnUrl shows a toast and does nothing else. Otherwise it counts the update, tags
     * the GameInfo with the statistics page, starts the download with cdnUrl, and refreshes the
     * list so rows are rebound to the new task state.
     */
    private void startDownload(final UpgradeInfo info) {

        if (StringUtils.isEmpty(info.cdnUrl)) {
            ActivityLauncher.showToast(context, "该资源已经下架");
            return;
        }
        countUpdate(info);
        GameInfo gameInfo = UpgradeInfo.getInfo(info);
        gameInfo.tongjiPage = statPage;
        gameDownloader.startDownload(gameInfo, info.cdnUrl);

        notifyDataSetChanged();
    }

    /**
     * Creates and saves a task for info without a network check, version-change handling or
     * statistics. The URL is dataDownUrl when that is non-empty and cdnUrl otherwise. A missing
     * record is built from info, and nothing happens unless canStartDownload allows it. Unlike
     * startUpgrade, it does not copy dataDownUrl onto the record.
     */
    public void prepareTask(UpgradeInfo info) {

        ResDbInfo resInfo = DownloadDbHelper.getInstance().queryRecord(info.appid);

        if (resInfo == null) {
            resInfo = ResDbInfo.getDbInfo(UpgradeInfo.getInfo(info));
        }

        if (gameDownloader.canStartDownload(UpgradeInfo.getInfo(info))) {
            ResTaskInfo resTaskInfo = ResTaskFactory.create();

            if (!StringUtils.isEmpty(info.dataDownUrl)) {
                resTaskInfo.url = info.dataDownUrl;
                resTaskInfo.dataDownUrl = info.dataDownUrl;
            } else {
                resTaskInfo.url = info.cdnUrl;
            }

            resTaskInfo.filename = UpgradeInfo.getFileName(info);
            if (info.businessType == 14) {
                resTaskInfo.fileType = 14;
            } else {
                resTaskInfo.fileType = info.downFileType;
            }
            resTaskInfo.reserve4 = info.reserve4;
            resTaskInfo.appTitle = info.getAppTitle();
            resTaskInfo.reserve1 = info.reserve1;
            resTaskInfo.reserve6 = info.reserve6;

            ResTaskManager.getInstance().addTask(resTaskInfo);

            resInfo.downloadingUrl = resTaskInfo.url;
            resInfo.versionCode = info.versionCode;

            DownloadDbHelper.getInstance().saveRecord(resInfo);
        }
    }

    /**
     * Maps view ids from both row layouts to theme attributes so the skin setter can restyle rows.
     * Renaming an id in a layout requires the same change here.
     */
    @Override
    public void applySkin(ListViewSkinSetter builder) {
        builder.attrBrightness(R.id.avatar, R.attr.valBrightness)
                .attrBackground(R.id.ll_upgrade_container, R.attr.listSelector)
                .attrTextColor(R.id.nick, android.R.attr.textColorPrimary)
                .attrTextColor(R.id.DownlistItemState, android.R.attr.textColorSecondary)
                .attrTextColor(R.id.DownlistItemProgSize, android.R.attr.textColorSecondary)

                .attrTextColor(R.id.tv_detail, android.R.attr.textColorSecondary)
                .attrTextColor(R.id.tv_open, android.R.attr.textColorSecondary)
                .attrTextColor(R.id.tv_ignore, android.R.attr.textColorSecondary)

                .attrBackground(R.id.rly_upgrade_detail, R.attr.listSelector)
                .attrBackground(R.id.rly_upgrade_open, R.attr.listSelector)
                .attrBackground(R.id.rly_upgrade_ignore, R.attr.listSelector)

                .attrBackgroundColor(R.id.item_split_top, R.attr.splitColor)
                .attrBackgroundColor(R.id.item_split_mid, R.attr.splitColor)
                .attrBackgroundColor(R.id.item_split_bottom, R.attr.splitColor)
                .attrBackgroundColor(R.id.ll_upgrade_bg, R.attr.splitColorDim)

        ;
    }

    /**
     * When the package has more than one entry, every entry with a different appid is passed along
     * so the whole package is ignored together. Example: for appids 7 and 9, ignoring 7 also sends
     * 9. A single entry is saved alone.
     */
    private void ignoreVersions(UpgradeInfo data, boolean ignore) {

        if (relativeInfoMap.containsKey(data.packname)) {
            List<UpgradeInfo> infoList = relativeInfoMap.get(data.packname);
            if (infoList != null && infoList.size() > 1) {
                List<UpgradeInfo> otherInfoList = new ArrayList<>();
                for (Object obj : infoList) {
                    if (obj instanceof UpgradeInfo) {
                        UpgradeInfo info = (UpgradeInfo) obj;
                        if (info.appid != data.appid) {
                            otherInfoList.add(info);
                        }
                    }
                }
                saveIgnoreState(data, otherInfoList, true);
                return;
            }
        }

        saveIgnoreState(data, null, true);

    }

    /**
     * Hands the cache writes to AsyncTaskCenter. The other entries are written first with the last
     * argument false, and the selected entry last with true. The callback then posts the reload
     * event through notifyEventUiThread. The adapter does not change items here; rows change only
     * when updateData is called again.
     */
    private void saveIgnoreState(final UpgradeInfo selectInfo, final List<UpgradeInfo> otherInfoList,
            final boolean ignore) {
        AsyncTaskCenter.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (otherInfoList != null) {
                    for (UpgradeInfo info : otherInfoList) {
                        UpgradeInfoMemCache.getInstance().setIgnore(info, ignore, false);
                    }
                }
                UpgradeInfoMemCache.getInstance().setIgnore(selectInfo, ignore, true);
            }
        }, new AsyncTaskCenter.Callback() {

            @Override
            public void onCallback() {
                Logger.error(TAG, "send EVENT_RELOAD_UPGRADE");
                // 772: reload-upgrade event
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 772);
            }
        });
    }

    /**
     * Receives the flag from a toggle row click, as described in bindTagItem.
     */
    public interface UpgradeToggleListener {
        public void onToggle(boolean show);
    }

}
