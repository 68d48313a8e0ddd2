/*
 * Backs a ListView of pending app upgrades, mixing upgrade rows with section and toggle rows for
 * ignored upgrades. setData flattens the active list, the ignored list and TagItem markers into
 * one list, and getView renders it with one of two recycled layouts. Each upgrade row's button,
 * texts and progress bar are redrawn from the ResourcePool download state and the
 * SmartDownloadHandler wifi-wait queue on every bind. Clicks start downloads through ResourcePool
 * with a DownloadCallback that shows dialogs for identity, teen mode, storage, compatibility and
 * multi-version cases, or change ignore flags in UpgradeInfoMemCache on a background task that
 * then posts an event. The single expanded row and relativeMap are shared state read by every bind
 * and click.
 */
package com.welvavan.ui.download;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.controller.AppController;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.game.identity.IdentityInfo;
import com.welvavan.db.UpgradeInfoMemCache;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.utils.FormatUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.login.IdentityStore;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.filter2.DownloadListener2;
import com.welvavan.resource.filter2.DownloadListenerAdapter;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.game.GameResourceHelper;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.AppStorageUtils;
import com.welvavan.utils.DownloadErrorMapper;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.dialog.MultiUpgradeDialog;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.welvavan.widget.dialog.message.TitleDialog;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.welvavan.widget.textview.EmojiTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class UpgradeOrderAdapter extends BaseAdapter implements GameItemListener
{
    /**
     * Log tag for the Logger calls in this adapter and in DownloadCallback.
     */
    private static final String TAG = "GameUpgradeAdapter";

    /**
     * Host activity, used for inflation, resources, dialogs and launching screens;
     * DownloadCallback reaches it only through a weak reference to this adapter.
     */
    private Activity activity;
    /**
     * Flattened rows in display order, each either an UpgradeDbInfo or a TagItem marker; getView
     * dispatches on the runtime type of each entry.
     */
    private List<Object> dataList = new ArrayList<>();
    private IgnoreToggleListener ignoreListener;
    /**
     * App ids of expanded rows; the click handler clears it before adding, so it holds zero or one
     * id and expanding one row collapses any other.
     */
    private Set<Long> expandedAppIds = new HashSet<>();
    /**
     * Statistics page name copied onto each GameInfo before a download starts, so downloads are
     * attributed to the screen that owns this adapter.
     */
    private String statPage;

    /**
     * Upgrade entries grouped by package name, used to find sibling versions of one package when
     * ignoring an upgrade and passed to ResourcePool so it can check for multiple versions before
     * downloading.
     */
    private Map<String, List<UpgradeDbInfo>> relativeMap = new HashMap<String, List<UpgradeDbInfo>>();

    /**
     * Size of the ignored list from the last setData, shown in the toggle row text even while the
     * ignored entries themselves are hidden.
     */
    private int ignoredCount = 0;

    /**
     * Helper that starts downloads picked from the multi-version dialog; other download paths go
     * to ResourcePool directly.
     */
    private GameResourceHelper gameController;

    public UpgradeOrderAdapter(Activity parent, String tongjiPage)
    {
        activity = parent;
        statPage = tongjiPage;
        gameController = new GameResourceHelper();
    }

    public void setIgnoreListener(IgnoreToggleListener cb)
    {
        ignoreListener = cb;
    }

    /**
     * Rebuilds the row list and triggers a redraw. data must be non-null because it is added as
     * is. With 3 active and 2 ignored entries and toggle false the rows are
     * u1,u2,u3,Tag(-1),Tag(0),i1,i2,Tag(2), 8 in all; with toggle true they are u1,u2,u3,Tag(1), 4
     * in all. With an empty ignored list only the active entries appear and ignoredCount becomes
     * 0.
     */
    public void setData(List<UpgradeDbInfo> data, List<UpgradeDbInfo> dataIgnore, Map<String, List<UpgradeDbInfo>> relativeMap, boolean toggle)
    {
        // Counted before any branch so the toggle rows report the full ignored count whether or
        // not the ignored rows are shown.
        ignoredCount = dataIgnore == null ? 0 : dataIgnore.size();
        dataList.clear();
        dataList.addAll(data);

        if (!StringUtils.isEmpty(dataIgnore)) {
            if (!toggle) {
                // The split row (type -1) goes in only when there are active rows above the
                // ignored section; with none, the list starts directly at the header.
                if (!StringUtils.isEmpty(data)) {
                    dataList.add(new TagItem(-1));
                }
                dataList.add(new TagItem(0));
                dataList.addAll(dataIgnore);
                dataList.add(new TagItem(2));
            }
            else {
                // Collapsed mode shows just the toggle row, without the ignored entries or the
                // header.
                dataList.add(new TagItem(1));
            }
        }
        // Copies the map contents instead of keeping the caller's map, so later changes to the
        // argument do not reach click handlers until the next setData.
        this.relativeMap.clear();
        this.relativeMap.putAll(relativeMap);
        // setData is the single place, besides expand clicks and download starts, that asks the
        // ListView to rebind.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Returns 0 if dataList is null; setData keeps it non-null, so in practice this is the row
        // count built there.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id; ids are not stable across setData calls because rows
        // shift when the ignored section is toggled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Picks one of two layouts per row. The adapter does not override the view-type count, so
        // a recycled convertView may come from the other layout; the instanceof checks on its tag
        // make a mismatched view be re-inflated instead of cast.
        final Object data = getItem(position);

        if (data instanceof UpgradeDbInfo) {
            ItemHolder holder;
            if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
                holder = new ItemHolder();

                // Inflated without a parent, so root layout parameters from the XML are not
                // applied; the holder caches each child lookup once per inflated view.
                convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_upgrade_task, null);

                holder.upgradeContainer = (LinearLayout) convertView.findViewById(R.id.ll_upgrade_container);
                holder.upgradeRow = (RelativeLayout) convertView.findViewById(R.id.rly_upgrade_container);
                holder.avatarView = (PaintView) convertView.findViewById(R.id.avatar);
                holder.nickText = (EmojiTextView) convertView.findViewById(R.id.nick);
                holder.versionText = (TextView) convertView.findViewById(R.id.tv_version);
                holder.sizeText = (TextView) convertView.findViewById(R.id.size);
                holder.percentText = (TextView) convertView.findViewById(R.id.tv_percent);
                holder.progressSizeText = (TextView) convertView.findViewById(R.id.DownlistItemProgSize);
                holder.stateText = (TextView) convertView.findViewById(R.id.DownlistItemState);
                holder.progressBar = (StateProgressBar) convertView.findViewById(R.id.DownlistItemProgress);
                holder.actionButton = (Button) convertView.findViewById(R.id.btn_download);
                holder.descContainer = (LinearLayout) convertView.findViewById(R.id.ll_game_desc);
                holder.progressContainer = (RelativeLayout) convertView.findViewById(R.id.rly_progress);
                holder.releaseNotesView = (CheckedTextView) convertView.findViewById(R.id.tv_upgrade_info);
                holder.expandArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.optionsContainer = (LinearLayout) convertView.findViewById(R.id.ll_upgrade_options);
                holder.detailRow = (RelativeLayout) convertView.findViewById(R.id.rly_upgrade_detail);
                holder.openRow = (RelativeLayout) convertView.findViewById(R.id.rly_upgrade_open);
                holder.ignoreRow = (RelativeLayout) convertView.findViewById(R.id.rly_upgrade_ignore);
                holder.wifiDownloadContainer = (LinearLayout) convertView.findViewById(R.id.ll_wifi_noopsyche_download);

                // The holder stored as the tag is what later calls find again to reuse the view
                // without further findViewById calls.
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            bindUpgradeItem(holder, (UpgradeDbInfo) data);
        } else {
            TagHolder holder;

            if (convertView == null || !(convertView.getTag() instanceof TagHolder)) {
                holder = new TagHolder();

                // Tag rows share one layout whose three parts (split block, header, ignore toggle)
                // are shown or hidden per type in bindTagItem.
                convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_upgrade_tag, null);
                holder.splitBlock = convertView.findViewById(R.id.split_block_1);
                holder.tagContainer = convertView.findViewById(R.id.ll_tag);
                holder.ignoreContainer = convertView.findViewById(R.id.ll_ignore);
                holder.ignoreText = (TextView) convertView.findViewById(R.id.tv_ignore);
                holder.ignoreArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

                convertView.setTag(holder);
            } else {
                holder = (TagHolder) convertView.getTag();
            }

            bindTagItem(holder, (TagItem) data);
        }

        return convertView;
    }

    /**
     * Binds one upgrade row and wires its click handlers. Because views are recycled, every
     * visible property is set on every bind, even when unchanged. The expansion state is read from
     * expandedAppIds. Download state is applied last, and bindWifiState runs after
     * bindDownloadIfAllowed so the wifi-wait display can override the button and progress views
     * set by the download state.
     */
    private void bindUpgradeItem(ItemHolder holder, final UpgradeDbInfo data)
    {
        if (data != null) {
            ActivityLauncher.loadImageRounded(holder.avatarView, data.applogo,
                    ActivityLauncher.dipToPx(activity, 3));
            holder.nickText.setText(data.apptitle);
            // Shows installed version arrow new version; the installed name is looked up from the
            // package manager on each bind.
            holder.versionText.setText(AndroidApkPackage.getInstalledVersionName(activity, data.packname) + "->" + data.appversion);
            // Marking the text selected lets a marquee scroll it when it is too long for the row.
            holder.versionText.setSelected(true);
            holder.sizeText.setText(data.appsize + " MB");
            // The row's data is stored as the button tag because downloadClickListener is one
            // shared instance and reads the clicked item back from the view.
            holder.actionButton.setTag(data);
            holder.actionButton.setOnClickListener(downloadClickListener);
            holder.wifiDownloadContainer.setTag(data);
            holder.wifiDownloadContainer.setOnClickListener(wifiDownloadClickListener);
            holder.wifiDownloadContainer.setBackgroundDrawable(AbstractGameDownloadItemAdapter.createButtonBackground(activity,
                    activity.getResources().getColor(R.color.home_gdown_state_green)));

            // Toggles expansion of this row: a second click on the expanded row clears the set, a
            // click on another row replaces the id, so at most one row stays open.
            // notifyDataSetChanged rebinds every row so the previously open one collapses.
            holder.upgradeContainer.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    if (expandedAppIds.contains(data.appid)) {
                        expandedAppIds.clear();
                    } else {
                        expandedAppIds.clear();
                        expandedAppIds.add(data.appid);
                    }
                    notifyDataSetChanged();
                }});

            // Expanded rows show all release-note lines; collapsed ones are capped at two before
            // setSingleLine further narrows them below when notes exist.
            holder.releaseNotesView.setMaxLines(expandedAppIds.contains(data.appid) ? Integer.MAX_VALUE : 2);

            // The detail/open/ignore options appear only for rows that are both expanded and not
            // ignored, so ignored rows never offer a second ignore.
            if (data.ignore == 0 && expandedAppIds.contains(data.appid)) {
                holder.optionsContainer.setVisibility(View.VISIBLE);
            } else {
                holder.optionsContainer.setVisibility(View.GONE);
            }

            if (expandedAppIds.contains(data.appid)) {
                holder.expandArrow.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.ic_home_downcenter_option_close));
                if (!StringUtils.isEmptyText(data.releaseNotes)) {
                    // Html.fromHtml turns the stored notes from HTML into styled text; the
                    // expanded form puts the notes on a new line after the label.
                    holder.releaseNotesView.setText("新版特性：\n" + Html.fromHtml(data.releaseNotes.trim()));
                    holder.releaseNotesView.setSingleLine(false);
                } else {
                    holder.releaseNotesView.setText("新版特性："
                            + activity.getResources().getString(R.string.upgrade_desc_none));
                }
            } else {
                holder.expandArrow.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.ic_home_downcenter_option_open));
                if (!StringUtils.isEmptyText(data.releaseNotes)) {
                    holder.releaseNotesView.setText("新版特性：" + Html.fromHtml(data.releaseNotes.trim()));
                    holder.releaseNotesView.setSingleLine(true);
                } else {
                    holder.releaseNotesView.setText("新版特性："
                            + activity.getResources().getString(R.string.upgrade_desc_none));
                }
            }

            // One listener shared by the row body and the detail option, opening the detail screen
            // with fixed statistics page values and the teenager restriction flag taken from the
            // entry's GameInfo.
            View.OnClickListener itemJumpListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResourceActivityParameter activityParameter = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                            .setGameId(data.appid)
                            .setAstrictTeenagers(UpgradeDbInfo.getInfo(data).isTeenagers)
                            .setTongjiPage("gdetail_download_center")
                            .setDownloadStatisticPage("page_download_center")
                            .setDownloadStatisticPagepath("更新列表").build();

                    ActivityLauncher.openResourceDetail(activity, activityParameter);
                    reportDetailClick();
                }
            };
            holder.upgradeRow.setOnClickListener(itemJumpListener);
            holder.detailRow.setOnClickListener(itemJumpListener);

            holder.openRow.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    AndroidApkPackage.openApp(activity, data.packname);
                    reportOpenClick();
                }});

            // Ignoring goes through ignoreUpgrade so sibling versions of the same package are
            // updated too; the list refreshes later through the posted event, not here.
            holder.ignoreRow.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    ignoreUpgrade(data, true);
                    reportIgnoreClick(data);
                }});

            bindDownloadIfAllowed(holder, data);
            bindWifiState(holder, data);
        }
    }

    /**
     * Overrides the row when the game is queued in SmartDownloadHandler to wait for wifi: the wifi
     * button replaces the action button and a stopped progress bar shows what was already
     * downloaded. Otherwise it restores the button visibility, which a recycled view may still
     * have hidden.
     */
    private void bindWifiState(final ItemHolder holder, final UpgradeDbInfo data)
    {
        GameInfo gameInfo = UpgradeDbInfo.getInfo(data);
        if (SmartDownloadHandler.getInstance().containsGame(gameInfo)) {
            holder.wifiDownloadContainer.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space, so the wifi button placed over
            // it does not shift the rest of the row.
            holder.actionButton.setVisibility(View.INVISIBLE);

            holder.descContainer.setVisibility(View.GONE);
            holder.progressContainer.setVisibility(View.VISIBLE);
            holder.stateText.setText(R.string.download_waiting_wifi);

            ResourceState state = ResourcePool.getInstance().getGameState(gameInfo);

            // With a known total the bar shows real progress; with total 0 or less it resets to 0
            // of 100 and empty texts, so no division by zero reaches the formatters.
            if (state.getDownloadTotal() > 0) {
                holder.progressSizeText.setText(FormatUtils.formatProgressSize(state.getDownloadProgress(), state.getDownloadTotal()));
                holder.percentText.setText(FormatUtils.formatPercent(state.getDownloadProgress(), state.getDownloadTotal(), 2));
                Pair<Integer, Integer> points = FormatUtils.toProgressPair(state.getDownloadProgress(),
                        state.getDownloadTotal());
                holder.progressBar.setMax(points.second);
                holder.progressBar.setProgress(points.first);
                holder.progressBar.setStopped(true);
            }
            else {
                holder.progressSizeText.setText("");
                holder.percentText.setText("");
                holder.progressBar.setProgress(0);
                holder.progressBar.setMax(100);
            }
        }
        else {
            holder.wifiDownloadContainer.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always reports the ignore count; the detailed report with package, version, title and app id
     * is sent only when the first three are non-null, and the named event only in that case.
     */
    private void reportIgnoreClick(UpgradeDbInfo data)
    {
        Properties properties = StatisticsManager.createProperties("ignore-count");
        StatisticsManager.getInstance().reportCount(properties);

        if (data == null ||  data.packname == null ||
                data.appversion == null || data.apptitle == null)
            return;

        Properties detailProperties = StatisticsManager.createProperties("ignore");
        detailProperties.put("packagename", data.packname);
        detailProperties.put("versioncode", data.appversion);
        detailProperties.put("title", data.apptitle);
        detailProperties.put("appid", data.appid);
        StatisticsManager.getInstance().reportProperties(detailProperties);

        StatisticsManager.getInstance().reportEvent("click_download_manager_game_item_ignore_update");
    }

    private void reportOpenClick()
    {
        Properties properties = StatisticsManager.createProperties("open");
        StatisticsManager.getInstance().reportCount(properties);

        StatisticsManager.getInstance().reportEvent("click_download_manager_game_item_open");
    }

    private void reportDetailClick()
    {
        Properties properties = StatisticsManager.createProperties("detail-count");
        StatisticsManager.getInstance().reportCount(properties);
    }

    /**
     * Same pattern as reportIgnoreClick: the count is always sent, the detail properties only when
     * package, version and title are all present.
     */
    private void reportUpdateClick(UpgradeDbInfo data)
    {
        Properties properties = StatisticsManager.createProperties("update-count");
        StatisticsManager.getInstance().reportCount(properties);

        if (data == null || data.packname == null ||
                data.appversion == null || data.apptitle == null)
            return;

        Properties detailProperties = StatisticsManager.createProperties("update");
        detailProperties.put("packagename", data.packname);
        detailProperties.put("versioncode", data.appversion);
        detailProperties.put("title", data.apptitle);
        detailProperties.put("appid", data.appid);
        Logger.v(TAG, "properties json" + detailProperties);
        StatisticsManager.getInstance().reportProperties(detailProperties);
    }

    /**
     * Draws one of four marker rows: type 1 is the collapsed toggle, type 2 the expanded toggle,
     * type -1 the split block and any other value the section header. The counts in the toggle
     * texts come from ignoredCount.
     */
    private void bindTagItem(TagHolder holder, final TagItem data)
    {
        if (data.type == 1) {
            holder.splitBlock.setVisibility(View.GONE);
            holder.tagContainer.setVisibility(View.GONE);
            holder.ignoreContainer.setVisibility(View.VISIBLE);
            holder.ignoreText.setText(activity.getString(R.string.upgrade_showIgnore, ignoredCount));
            holder.ignoreArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_home_downcenter_upgrade_ignore_open));
        } else if (data.type == 2) {
            holder.splitBlock.setVisibility(View.GONE);
            holder.tagContainer.setVisibility(View.GONE);
            holder.ignoreContainer.setVisibility(View.VISIBLE);
            holder.ignoreText.setText(activity.getString(R.string.upgrade_hideIgnore, ignoredCount));
            holder.ignoreArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_home_downcenter_upgrade_ignore_close));
        } else if (data.type == -1) {
            holder.splitBlock.setVisibility(View.VISIBLE);
            holder.tagContainer.setVisibility(View.GONE);
            holder.ignoreContainer.setVisibility(View.GONE);
        } else {
            holder.splitBlock.setVisibility(View.GONE);
            holder.tagContainer.setVisibility(View.VISIBLE);
            holder.ignoreContainer.setVisibility(View.GONE);
        }
        // The listener is cleared for split and header rows so a recycled view does not keep a
        // toggle handler from an earlier binding. Type 1 passes false to onIgnoreChanged and type
        // 2 passes true.
        if (data.type == 1 || data.type == 2) {
            holder.ignoreContainer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ignoreListener != null) {
                                ignoreListener.onIgnoreChanged(data.type != 1);
                            }
                        }
                    }
            );
        } else {
            holder.ignoreContainer.setOnClickListener(null);
        }
    }

    /**
     * Download state is drawn only when SettingsFlags.isAlwaysSupported() is true; otherwise the
     * button keeps whatever text and style its last binding left.
     */
    private void bindDownloadIfAllowed(ItemHolder holder, UpgradeDbInfo info)
    {
        if (SettingsFlags.isAlwaysSupported()) {
            bindDownloadStatus(holder, info);
        }
    }

    /**
     * Maps the current ResourceState of the game to the row's button label and clickability and to
     * either the description or the progress view. Branches that end in an installable or idle
     * state call bindInstalledState afterwards, so the installed package can turn the label into
     * update or open.
     */
    private void bindDownloadStatus(ItemHolder holder, UpgradeDbInfo info)
    {
        GameInfo gameInfo = UpgradeDbInfo.getInfo(info);
        // Free-CDN downloads get different progress drawables and a different state text colour,
        // and the running-download branch below prefixes the speed with a tip text.
        boolean isFreeCdnDownload = GameInfo.isFreeCdnDownload(gameInfo.cdnUrls3);
        if (isFreeCdnDownload) {
            holder.progressBar.setStateDrawables(ThemeUtils.getAttrDrawable(activity, R.attr.homeGdownProgressFreeCdnRun),
                    ThemeUtils.getAttrDrawable(activity, R.attr.homeGdownProgressStop));
            holder.stateText.setTextColor(activity.getResources().getColor(R.color.home_gdetail_down_yellow));
        }
        else {
            holder.progressBar.setStateDrawables(ThemeUtils.getAttrDrawable(activity, R.attr.homeGdownProgressRun),
                    ThemeUtils.getAttrDrawable(activity, R.attr.homeGdownProgressStop));
            holder.stateText.setTextColor(activity.getResources().getColor(R.color.text_color_tertiary_new));
        }

        ResourceState state = ResourcePool.getInstance().getGameState(gameInfo);
        String downProgress = "";
        String downPercent = "";
        // Size and percent strings stay empty until the total is known, so waiting rows show no
        // numbers.
        if (state.getDownloadTotal() > 0) {
            downProgress = FormatUtils.formatProgressSize(state.getDownloadProgress(), state.getDownloadTotal());
            downPercent = FormatUtils.formatPercent(state.getDownloadProgress(), state.getDownloadTotal(), 2);
        }

        // INIT means nothing has been downloaded yet, so the row offers an update, adjusted by
        // bindInstalledState.
        if (state.getState() == ResourceState.State.INIT) {
            showDescriptionView(holder);
            styleActionButton(holder.actionButton, R.string.update, true);
            bindInstalledState(holder, info);
        } else if (state.getState() == ResourceState.State.WAITING
                || state.getState() == ResourceState.State.PREPARE
                || state.getState() == ResourceState.State.DOWNLOAD_START
                || state.getState() == ResourceState.State.CONNECTING) {
            showProgressView(holder);
            styleActionButton(holder.actionButton, R.string.waiting, false);
            updateProgressView(holder, downProgress, downPercent,
                    activity.getResources().getString(R.string.waiting),
                    0, 100, false);
        } else if (state.getState() == ResourceState.State.CONNECTING_FAILURE) {
            showProgressView(holder);
            styleActionButton(holder.actionButton, R.string.waiting, false);
            if (state.getDownloadTotal() > 0) {
                updateProgressView(holder, downProgress, downPercent,
                        activity.getResources().getString(R.string.download_network_connecting_failure),
                        state.getDownloadProgress(), state.getDownloadTotal(), false);
            } else {
                updateProgressView(holder, "", "",
                        activity.getResources().getString(R.string.download_network_connecting_failure),
                        0, 100, false);
            }


        } else if (state.getState() == ResourceState.State.FILE_DELETE
                || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {
            showDescriptionView(holder);
            styleActionButton(holder.actionButton, R.string.download, true);
            bindInstalledState(holder, info);
        } else if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            showProgressView(holder);
            styleActionButton(holder.actionButton, R.string.resume, true);
            // The error code is mapped to a string resource id that becomes the state text; the
            // bar is drawn stopped and the button offers resume.
            int status = DownloadErrorMapper.getDownloadErrorResId(state.getError());

            updateProgressView(holder, "", "",
                    activity.getResources().getString(status),
                    state.getDownloadProgress(), state.getDownloadTotal(), true);
        } else if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
            showProgressView(holder);
            styleActionButton(holder.actionButton, R.string.resume, true);
            updateProgressView(holder, downProgress, downPercent,
                    activity.getResources().getString(R.string.download_paused),
                    state.getDownloadProgress(), state.getDownloadTotal(), true);
        } else if (state.getState() == ResourceState.State.UNZIP_NOT_START) {
            showDescriptionView(holder);
            styleActionButton(holder.actionButton, R.string.unzip, true);
        } else if (state.getState() == ResourceState.State.UNZIP_START) {
            showDescriptionView(holder);
            styleActionButton(holder.actionButton, R.string.download_unzip_starting, false);
        } else if (state.getState() == ResourceState.State.UNZIP_PROGRESSING) {
            showProgressView(holder);
            styleActionButton(holder.actionButton, R.string.download_unzipping_2, false);
            // Unzip percent is computed here instead of by FormatUtils; for 37 of 200 entries the
            // ratio is 0.185 and the text is 18%, and a zero total gives 0% instead of dividing by
            // zero.
            float unzipRatio = state.getUnzipTotal() == 0 ? 0 : (float)state.getUnzipProgress() / state.getUnzipTotal();
            String percent = ((int) (unzipRatio * 100)) + "%";
            updateProgressView(holder, "", percent, activity.getResources().getString(R.string.download_unzipping),
                    state.getUnzipProgress(), state.getUnzipTotal(), false);
        } else if (state.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
            showDescriptionView(holder);
            styleActionButton(holder.actionButton, R.string.installing, false);
        } else if (state.getState() == ResourceState.State.READ_SUCCESS) {
            showProgressView(holder);
            styleActionButton(holder.actionButton, R.string.waiting, false);
            updateProgressView(holder, downProgress, downPercent,
                    activity.getResources().getString(R.string.download_read_success),
                    state.getDownloadProgress(), state.getDownloadTotal(), false);
        } else if (state.getState() == ResourceState.State.SUCCESS) {
            showDescriptionView(holder);
            // A finished download offers install for app-type files and open for others, both
            // possibly replaced by bindInstalledState.
            if (GameInfo.isAppType(info.downFileType)) {
                styleActionButton(holder.actionButton, R.string.install, true);
            } else {
                styleActionButton(holder.actionButton, R.string.open, true);
            }
            bindInstalledState(holder, info);
        } else {
            // Remaining states are treated as running: with a known total the button offers pause
            // and the state text shows speed per second; without one the row looks like the
            // waiting state.
            if (state.getDownloadTotal() > 0) {
                showProgressView(holder);
                styleActionButton(holder.actionButton, R.string.pause, true);
                String speed = FormatUtils.formatSize(state.getSpeed()) + "/s";
                String stateStr;
                if (isFreeCdnDownload) {
                    stateStr = activity.getString(R.string.free_cdn_download_tip) + " " + speed;
                }
                else {
                    stateStr = speed;
                }
                updateProgressView(holder, downProgress, downPercent, stateStr,
                        state.getDownloadProgress(), state.getDownloadTotal(), false);
            } else {
                showProgressView(holder);
                styleActionButton(holder.actionButton, R.string.waiting, false);
                updateProgressView(holder, downProgress, downPercent,
                        activity.getResources().getString(R.string.waiting),
                        0, 100, false);
            }
        }
    }

    /**
     * Writes all progress texts and the bar in one place; progress and max are longs converted by
     * FormatUtils.toProgressPair into the Integer pair the bar takes as progress (first) and max
     * (second).
     */
    private void updateProgressView(ItemHolder holder,
                                    String downProgress, String downPercent, String stateStr,
                                    long progress, long max, boolean stop)
    {
        Pair<Integer, Integer> points = FormatUtils.toProgressPair(progress, max);
        holder.progressSizeText.setText(downProgress);
        holder.percentText.setText(downPercent);
        holder.stateText.setText(stateStr);
        holder.progressBar.setMax(points.second);
        holder.progressBar.setProgress(points.first);
        holder.progressBar.setStopped(stop);
    }

    /**
     * The description and progress containers are mutually exclusive; each bind calls one of these
     * two helpers to pick which shows.
     */
    private void showDescriptionView(ItemHolder holder)
    {
        holder.descContainer.setVisibility(View.VISIBLE);
        holder.progressContainer.setVisibility(View.GONE);
    }

    private void showProgressView(ItemHolder holder)
    {
        holder.descContainer.setVisibility(View.GONE);
        holder.progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the package is not installed, leaving the label set by the caller;
     * otherwise an installed version older than versionCode shows update and any other shows open.
     */
    private void bindInstalledState(ItemHolder holder, UpgradeDbInfo info)
    {
        if (AndroidApkPackage.isInstalled(activity, info.packname)) {
            if (AndroidApkPackage.needsUpgrade(activity, info.packname, info.versionCode)) {
                styleActionButton(holder.actionButton, R.string.update, true);
            } else {
                styleActionButton(holder.actionButton, R.string.open, true);
            }
        }
    }

    /**
     * Sets the label and clickability and colours both the background and the text by label.
     * Non-clickable buttons are always grey; clickable ones are grey for waiting and unzipping,
     * green for download and open, yellow for pause, resume, update, install and unzip, and green
     * for any other label.
     */
    private void styleActionButton(Button actionButton, int txt, boolean clickable)
    {
        actionButton.setText(txt);
        actionButton.setClickable(clickable);

        int colorAttr = R.color.home_gdown_state_green;
        if (clickable) {
            if (txt == R.string.waiting
                    || txt == R.string.download_unzipping_2) {
                colorAttr = R.color.home_gdown_state_grey;
            } else if (txt == R.string.download
                    || txt == R.string.open) {
                colorAttr = R.color.home_gdown_state_green;
            } else if (txt == R.string.pause
                    || txt == R.string.resume
                    || txt == R.string.update
                    || txt == R.string.install
                    || txt == R.string.unzip) {
                colorAttr = R.color.home_gdown_state_yellow;
            }
        } else {
            colorAttr = R.color.home_gdown_state_grey;
        }

        actionButton.setBackgroundDrawable(AbstractGameDownloadItemAdapter.createButtonBackground(activity,
                activity.getResources().getColor(colorAttr)));
        actionButton.setTextColor(activity.getResources().getColor(colorAttr));
    }

    /**
     * Starts the version picked in the multi-version dialog through GameResourceHelper with a
     * listener it builds, instead of through ResourcePool, then rebinds so the row shows the new
     * state.
     */
    private void startUpgradeDownload(UpgradeDbInfo data)
    {
        reportUpdateClick(data);

        GameInfo gameInfo = UpgradeDbInfo.getInfo(data);
        gameInfo.tongjiPage = statPage;
        DownloadListener2 gameListener = GameResourceHelper.createDownloadListener(activity, gameInfo);
        gameController.startDownloadWithCompatibility(gameInfo, false, gameListener);
        notifyDataSetChanged();
    }

    /**
     * Public entry for starting an update without the multi-version and compatibility checks; only
     * the wifi check stays on. It does nothing unless SettingsFlags.isAlwaysSupported() is true,
     * and reports the update event and counts on every call.
     */
    public void startUpdate(UpgradeDbInfo data)
    {
        if (SettingsFlags.isAlwaysSupported()) {
            DownloadTaskParams params = DownloadTaskParams.Builder.newBuilder()
                    .setGameInfo(UpgradeDbInfo.getInfo(data))
                    .setCheckMultiUpgrade(false)
                    .setCheckCompatible(false)
                    .setCheckWifi(true)
                    .setCheckVirus(false)
                    .build();

            ResourcePool.getInstance().download(params, new DownloadCallback(this, UpgradeDbInfo.getInfo(data)));

            StatisticsManager.getInstance().reportEvent("click_download_manager_game_item_update");
            reportUpdateClick(data);
        }
    }

    /**
     * Shared handler for every row's action button, reading the row's entry from the tag set in
     * bindUpgradeItem. It requests the download with all checks on, passing relativeMap so
     * ResourcePool can offer a version choice through onRelatedUpgrades.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final UpgradeDbInfo data = (UpgradeDbInfo) v.getTag();
            if (data == null)
                return;

            GameInfo gameInfo = UpgradeDbInfo.getInfo(data);
            gameInfo.tongjiPage = statPage;

            if (SettingsFlags.isAlwaysSupported()) {
                DownloadTaskParams params = DownloadTaskParams.Builder.newBuilder()
                        .setGameInfo(gameInfo)
                        .setCheckMultiUpgrade(true)
                        .setCheckCompatible(true)
                        .setCheckWifi(true)
                        .setCheckVirus(false)
                        .setRelativeMap(relativeMap)
                        .build();

                ResourcePool.getInstance().download(params, new DownloadCallback(UpgradeOrderAdapter.this, gameInfo));

                // Resumed downloads are not counted again as update clicks, so only the first
                // start of an update is reported.
                if (!gameInfo.resume) {
                    reportUpdateClick(data);
                    StatisticsManager.getInstance().reportEvent("click_download_manager_game_item_update");
                }

                // Starting an upgrade that is marked ignored clears its ignore flag; only this
                // entry is changed, since no sibling list is passed.
                if(UpgradeInfoMemCache.getInstance().isIgnored(data)){
                    updateIgnoreInDb(data, null, false);
                }

            }
        }
    };

    /**
     * Opens the activation dialog for a game waiting for wifi; does nothing if the row has no
     * entry or the game is no longer in the SmartDownloadHandler queue.
     */
    private View.OnClickListener wifiDownloadClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final UpgradeDbInfo data = (UpgradeDbInfo) v.getTag();
            if (data == null)
                return;

            GameInfo gameInfo = SmartDownloadHandler.getInstance().findByAppId(data.appid);
            if (gameInfo == null)
                return;
            SmartDownloadHandler.getInstance().showActivationDialog(activity, gameInfo);
        }
    };

    /**
     * Receives the choice from the dialog opened by DownloadCallback.onRelatedUpgrades. It
     * dismisses the dialog, collects every offered entry with a different app id as siblings,
     * starts the chosen one and clears the ignore flag on all of them. A null dialog skips all of
     * this.
     */
    MultiUpgradeDialog.MultiUpgradeDialogAdapter.ItemActionListener multiUpgradeListener
            = new MultiUpgradeDialog.MultiUpgradeDialogAdapter.ItemActionListener() {
        @Override
        public void onItemAction(Object object, List<Object> objectList, MultiUpgradeDialog dialog)
        {
            if (dialog != null) {
                dialog.dismiss();
                if (object != null && object instanceof UpgradeDbInfo) {
                    UpgradeDbInfo selectInfo = (UpgradeDbInfo) object;
                    List<UpgradeDbInfo> otherInfoList = new ArrayList<>();
                    if (objectList != null) {
                        for (Object other: objectList) {
                            if (other instanceof UpgradeDbInfo) {
                                UpgradeDbInfo info = (UpgradeDbInfo) other;
                                // Entries are compared by app id, so every other version of the
                                // package ends up in the sibling list even if the same object
                                // appears twice.
                                if (info.appid != selectInfo.appid) {
                                    otherInfoList.add(info);
                                }
                            }
                        }
                    }

                    startUpgradeDownload(selectInfo);
                    updateIgnoreInDb(selectInfo, otherInfoList, false);
                }
            }
        }
    };

    /**
     * Registers theme attributes for the row views by id so the skin setter can restyle list items
     * when the theme changes.
     */
    @Override
    public void applySkin(ListViewSkinSetter setter)
    {
        setter.setBrightness(R.id.avatar, R.attr.valBrightness)
                .setBackgroundSelector(R.id.ll_upgrade_container, R.attr.listSelector)
                .setTextColor(R.id.nick, R.attr.textColorSixthNew)
                .setBackgroundSelector(R.id.rly_upgrade_detail, R.attr.listSelector)
                .setBackgroundSelector(R.id.rly_upgrade_open, R.attr.listSelector)
                .setBackgroundSelector(R.id.rly_upgrade_ignore, R.attr.listSelector)
                .setBackgroundColor(R.id.item_split_top, R.attr.splitColor)
                .setBackgroundColor(R.id.item_split_bottom, R.attr.splitColor)
                .setBackgroundColor(R.id.ll_upgrade_bg, R.attr.backgroundRingSetting);
    }

    /**
     * Marks the entry ignored. When relativeMap holds more than one entry for its package, all of
     * them with a different app id are marked too; e.g. versions with app ids 10, 11 and 12,
     * ignoring 11, passes 10 and 12 as siblings. With one or no entry only the selected one
     * changes.
     */
    private void ignoreUpgrade(UpgradeDbInfo data, boolean manual)
    {
        if (relativeMap.containsKey(data.packname)) {
            List<UpgradeDbInfo> infoList = relativeMap.get(data.packname);
            if (infoList != null && infoList.size() > 1) {
                List<UpgradeDbInfo> otherInfoList = new ArrayList<>();
                for (Object other: infoList) {
                    if (other instanceof UpgradeDbInfo) {
                        UpgradeDbInfo info = (UpgradeDbInfo) other;
                        if (info.appid != data.appid) {
                            otherInfoList.add(info);
                        }
                    }
                }
                updateIgnoreInDb(data, otherInfoList, true);
                return;
            }
        }
        updateIgnoreInDb(data, null, true);
    }

    /**
     * Runs the flag changes on a background task and then posts an event, which the log names as a
     * reload of the upgrade list. Siblings are written first with the last setIgnore argument
     * false, and the selected entry last with it true.
     */
    private void updateIgnoreInDb(final UpgradeDbInfo selectInfo, final List<UpgradeDbInfo> otherInfoList, final boolean ignore)
    {
        AsyncTaskCenter.getInstance().execute3(new Runnable()
        {
            @Override
            public void run()
            {
                if (otherInfoList != null) {
                    for (UpgradeDbInfo info: otherInfoList) {
                        UpgradeInfoMemCache.getInstance().setIgnore(info, ignore, false);
                    }
                }

                UpgradeInfoMemCache.getInstance().setIgnore(selectInfo, ignore, true);
            }
        }, new AsyncTaskCenter.Callback() {
            @Override
            public void onCallback()
            {
                Logger.v(TAG, "send EVENT_RELOAD_UPGRADE");
                // Posted on the UI thread after the background work, so listeners see the updated
                // flags when they reload.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 772);
            }
        });
    }

    /**
     * Implemented by the owner of the list to change whether ignored upgrades are shown; the
     * adapter only forwards toggle clicks, and the owner is expected to call setData again.
     */
    public interface IgnoreToggleListener
    {
        void onIgnoreChanged(boolean show);
    }

    /**
     * Marker row in dataList; type -1 is the split block, 0 the ignored-section header, 1 the
     * collapsed toggle and 2 the expanded toggle, as drawn by bindTagItem.
     */
    static class TagItem
    {
        int type;

        TagItem(int type)
        {
            this.type =type;
        }
    }

    /**
     * Cached child views of one upgrade row layout, filled once per inflation in getView.
     */
    static class ItemHolder
    {
        public LinearLayout upgradeContainer;
        public RelativeLayout upgradeRow;
        public PaintView avatarView;
        public EmojiTextView nickText;
        public TextView versionText;
        public TextView sizeText;
        public TextView percentText;
        public TextView progressSizeText;
        public TextView stateText;
        public StateProgressBar progressBar;
        public Button actionButton;
        public LinearLayout wifiDownloadContainer;
        public LinearLayout descContainer;
        public RelativeLayout progressContainer;

        public CheckedTextView releaseNotesView;
        public ImageView expandArrow;
        public LinearLayout optionsContainer;
        public RelativeLayout detailRow;
        public RelativeLayout openRow;
        public RelativeLayout ignoreRow;
    }

    /**
     * Cached child views of the tag row layout; all three sections exist in every tag view and
     * bindTagItem shows only the one its type needs.
     */
    static class TagHolder
    {
        public View splitBlock;
        public View tagContainer;
        public View ignoreContainer;
        public TextView ignoreText;
        public ImageView ignoreArrow;
    }

    /**
     * Receives ResourcePool download callbacks for one game. It holds the adapter only through a
     * weak reference so a pending download does not keep the adapter and its activity alive; most
     * callbacks do nothing once the adapter has been collected.
     */
    private static class DownloadCallback extends DownloadListenerAdapter {

        private WeakReference<UpgradeOrderAdapter> adapterRef;
        private GameInfo gameInfo;

        private DownloadCallback(UpgradeOrderAdapter adapter, GameInfo gameInfo)
        {
            this.adapterRef = new WeakReference<>(adapter);
            this.gameInfo = gameInfo;
        }

        /**
         * Gate checked before a download. It reports an event, then looks at the stored identity:
         * unverified users get a real-name dialog and a false result, verified minors get a
         * blocking dialog and a false result. All other cases, including missing identity info or
         * a collected adapter, return true.
         */
        @Override
        public boolean isAllowed()
        {
            if (adapterRef.get() != null) {
                final Activity activity = adapterRef.get().activity;
                StatisticsManager.getInstance().reportEvent("click_nonage_user_real_name");
                final IdentityInfo info = IdentityStore.getInstance().getIdentityInfo();
                if (info != null) {
                    if (info.isIdentify == 0) {
                        final TitleDialog dialog = new TitleDialog(activity);
                        dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
                        dialog.centerMessage();
                        dialog.setMessage("为响应国家出版的\n" +
                                "【防止未成年人沉迷网络游戏通知】\n" +
                                "你需要进行实名认证方可正常使用");
                        dialog.setConfirmText("实名认证");
                        dialog.showDialog();
                        dialog.setCallback(new TitleDialog.ConfirmCallback(){
                            @Override
                            public void onConfirm()
                            {
                                // Users with isBind equal to 1 go straight to authentication;
                                // others are sent to phone binding first.
                                if (info.isBind == 1) {
                                    ActivityLauncher.openAuthentication(activity, false);
                                    dialog.cancel();
                                } else {
                                    ActivityLauncher.openBindingPhone(activity, 6);
                                }
                            }});
                        // Returning false stops the download; the dialog stays open for the user
                        // to act on.
                        return false;
                    } else if (info.isIdentify == 1 && info.isAdult == 0){
                        final ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
                        dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
                        dialog.setMessage("根据相关政策要求、为保护未成年身心健康成长，该游戏不提供下载服务");
                        dialog.centerMessage();
                        dialog.setLeftChoiceText(activity.getString(R.string.cancel));
                        dialog.setLeftChoiceColor(Color.parseColor("#969696"));
                        dialog.setRightChoiceText("查看");
                        dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                            @Override
                            public void onLeftChoice()
                            {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCenterChoice()
                            {
                            }

                            @Override
                            public void onRightChoice()
                            {
                                ActivityLauncher.openAuthentication(activity, true);
                                dialog.cancel();
                            }
                        });
                        dialog.showDialog();
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Shown when teen mode blocks downloads; the right choice opens the teen mode screen so it
         * can be turned off.
         */
        @Override
        public void onOfflineNotAllowed()
        {
            if (adapterRef.get() != null) {
                final Activity activity = adapterRef.get().activity;
                final ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
                dialog.setTitle(R.string.dialog_title_nick_change_comfirm);
                dialog.setMessage("当前处于青少年模式，暂不提供应用下载");
                dialog.centerMessage();
                dialog.setLeftChoiceText(activity.getString(R.string.confirm));
                dialog.setLeftChoiceColor(Color.parseColor("#969696"));
                dialog.setRightChoiceText("关闭青少年模式");
                dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                    @Override
                    public void onLeftChoice()
                    {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCenterChoice()
                    {
                    }

                    @Override
                    public void onRightChoice()
                    {
                        ActivityLauncher.openJuvenileModel(activity, true);
                        dialog.cancel();
                    }
                });
                dialog.showDialog();
            }
        }

        /**
         * Opens the downloaded file for install or launch; the activity passed is null once the
         * adapter has been collected, and the install event is reported either way.
         */
        @Override
        public void onFileReady(GameInfo info, File file)
        {
            Activity activity = adapterRef.get() == null ? null : adapterRef.get().activity;
            GameResourceHelper.openGameFile(activity, file, info);
            StatisticsManager.getInstance().reportEvent("click_download_manager_game_item_install");
        }

        @Override
        public void onNetworkUnavailable(GameInfo info)
        {
            if (adapterRef.get() != null) {
                Activity activity = adapterRef.get().activity;
                ToastUtil.showShortToastIn(activity, "当前没有网络，请稍后重试!");
            }
        }

        /**
         * Logs the download path and the needed and available sizes before telling the user to
         * free space.
         */
        @Override
        public void onSpaceInsufficient(GameInfo info, long needSpace, long availableSpace)
        {

            if (adapterRef.get() != null) {
                Activity activity = adapterRef.get().activity;
                Logger.i(TAG, "downloads path " + AppController.getInstance().getDownloadPath());
                Logger.w(TAG, "手机空间不足，无法下载  need space: "
                        + needSpace + "  availableSpace  :" + availableSpace);
                ToastUtil.showShortToastIn(activity, "空间不足了，请清理空间再下载");
            }
        }

        /**
         * Asks whether to download despite the incompatibility; confirming re-requests the same
         * download with only the compatibility check turned off and a new callback.
         */
        @Override
        public void onIncompatibleSdk(GameInfo info)
        {
            if (adapterRef.get() != null) {
                Activity activity = adapterRef.get().activity;
                final ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
                dialog.setTitleText("温馨提示");
                dialog.setMessage(activity.getResources().getString(R.string.download_incompatibility_tip));
                dialog.setLeftChoiceText("取消");
                dialog.setRightChoiceText("确定");
                dialog.setLeftChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorTertiaryNew));
                dialog.setRightChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorDialogTitle));
                dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                    @Override
                    public void onLeftChoice() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCenterChoice() {
                    }

                    @Override
                    public void onRightChoice() {
                        dialog.dismiss();
                        DownloadTaskParams params = DownloadTaskParams.Builder.newBuilder()
                                .setGameInfo(gameInfo)
                                .setCheckMultiUpgrade(true)
                                .setCheckCompatible(false)
                                .setCheckWifi(true)
                                .setCheckVirus(false)
                                .setRelativeMap(adapterRef.get().relativeMap)
                                .build();

                        ResourcePool.getInstance().download(params, new DownloadCallback(
                                adapterRef.get(), gameInfo));
                    }
                });
                dialog.showDialog();
            }
        }

        @Override
        public void onStorageUnavailable(GameInfo info)
        {
            // The base adapter's handling runs first, then a permission message is shown if the
            // adapter is still alive.
            super.onStorageUnavailable(info);
            if (adapterRef.get() != null) {
                Activity activity = adapterRef.get().activity;
                AppStorageUtils.showMessage(activity,
                        activity.getString(R.string.download_not_rw_permission_tip), 1);
            }
        }

        /**
         * Shows every candidate version in a MultiUpgradeDialog; the user's pick comes back
         * through the adapter's multiUpgradeListener, which starts that version and clears the
         * ignore flags.
         */
        @Override
        public void onRelatedUpgrades(GameInfo info,List<UpgradeDbInfo> infoList)
        {
            if (adapterRef.get() != null) {
                Activity activity = adapterRef.get().activity;
                List<Object> objectList = new ArrayList<>();
                objectList.addAll(infoList);
                MultiUpgradeDialog dialogMenu = new MultiUpgradeDialog(activity,
                        adapterRef.get().multiUpgradeListener, ThemeUtils.isNightMode());
                dialogMenu.addItems(objectList);
                dialogMenu.show(null, "有多个版本，请选择");
            }
        }

        /**
         * The last three callbacks each hand a permission problem to the matching
         * GameResourceHelper dialog, but only while the adapter is still alive.
         */
        @Override
        public void onInstallPermissionMissing(GameInfo info)
        {
            if (adapterRef.get() != null) {
                Activity activity = adapterRef.get().activity;
                GameResourceHelper.showUnknownSourceDialog(activity, info);
            }
        }

        @Override
        public void onObbDirNoAccess(GameInfo info)
        {
            if (adapterRef.get() != null) {
                Activity activity = adapterRef.get().activity;
                GameResourceHelper.showObbPermissionDialog(activity, info);
            }
        }

        @Override
        public void onDataDirNoAccess(GameInfo info)
        {
            if (adapterRef.get() != null) {
                Activity activity = adapterRef.get().activity;
                GameResourceHelper.showDataPermissionDialog(activity, info);
            }
        }

    }

}
