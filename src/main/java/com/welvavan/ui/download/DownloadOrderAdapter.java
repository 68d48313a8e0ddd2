/*
 * Backs the download-center list. refreshItems flattens group tags, smart-download game tasks
 * (GameInfo), stored records that have no order (ResDbInfo) and download orders (Order) into
 * displayItems, and getView renders them with two row layouts. An order row binds only when
 * setDownloadRecords has supplied a record whose contains() accepts the order's last link URL. For
 * such rows, bindGameStatus turns the ResourcePool state into the progress bar, the state text and
 * the action button. Deletions go through deleteTaskRecord, which cancels the stream, deletes the
 * DB row and can delete extra directories, and through deleteChecked, which also prunes the
 * in-memory lists and posts event 270.
 */
package com.welvavan.ui.download;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.app.R;
import com.welvavan.compressor.utils.xapk.XapkUtils;
import com.welvavan.compressor.utils.zip.ZipPaths;
import com.welvavan.controller.stream.channel.HpkPaths;
import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.game.DownloadOriginStatistics;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.game.identity.IdentityInfo;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.framework.base.utils.StringHelper;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.login.IdentityStore;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.area.GroupTagInfo;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.filter2.DownloadListener2;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.ResourcePool;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.game.GameResourceHelper;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DownloadErrorMapper;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.welvavan.widget.textview.EmojiTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implementing GameItemListener means applySkin is called with a ListViewSkinSetter, which
 * re-themes row child views by their ids.
 */
public class DownloadOrderAdapter extends BaseAdapter implements GameItemListener
{

    /**
     * Created once in the constructor from the activity and used to inflate both the tag row
     * layout and the data row layout.
     */
    private LayoutInflater mInflater = null;
    /**
     * Holds the app ids whose option panel (gameDownloadSetting) is shown. Every expand click
     * clears the set before adding an id, so it holds at most one id. Expanding one row therefore
     * collapses any other row on the next notifyDataSetChanged.
     */
    private HashSet<Long> expandedAppIds = new HashSet<>();

    /**
     * Log tag used by deleteTaskRecord.
     */
    private static final String TAG = "DownloadTaskItemAdapter";

    /**
     * Work queue read by deleteChecked. deleteFinished and the single-order delete dialog each
     * clear it before filling it, and deleteChecked clears it after use. Because it is a HashSet,
     * a record matched by two finished orders is queued once, according to ResDbInfo's equals and
     * hashCode.
     */
    private HashSet<ResDbInfo> pendingDeleteRecords = new HashSet<>();

    // data
    private List<Object> displayItems = new ArrayList<>();

    /**
     * All known DB records, replaced by setDownloadRecords. bindOrderItem, itemClickListener and
     * deleteFinished use it to find the record for an Order by its last link URL. The first record
     * whose contains() accepts the URL wins.
     */
    private List<ResDbInfo> downloadRecords = new ArrayList<>();
    /**
     * Union of the downloading and finished orders. deleteChecked searches it to find the order
     * that belongs to a deleted record.
     */
    private List<Order> allOrders = new ArrayList<>();

    /**
     * downloadingOrders, finishedOrders and emptyDownloadTasks are kept apart from displayItems so
     * that bindTagItem can compute the per-group counts.
     */
    private List<Order> downloadingOrders = new ArrayList<>();
    private List<Order> finishedOrders = new ArrayList<>();
    private List<ResDbInfo> emptyDownloadTasks = new ArrayList<>();

    /**
     * Used for inflating, reading resources and colours, building dialogs and launching screens.
     * The adapter holds it for its whole lifetime.
     */
    private Activity activity;
    /**
     * Starts every download or restart triggered from a row, always with a listener built by
     * GameResourceHelper.createDownloadListener.
     */
    private GameResourceHelper downloadController;

    // avatar sizes in px
    private int movieCoverWidth;
    /**
     * The cover sizes are converted from dp to px once in the constructor. bindOrderItem swaps the
     * avatar's layout params between the movie size and the game size.
     */
    private int movieCoverHeight;
    private int gameCoverWidth;
    private int gameCoverHeight;

    /**
     * One listener shared by every row's download button. It branches on the button tag:
     * bindResDbItem tags the button with a ResDbInfo, and bindOrderItem tags it with an Order.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof ResDbInfo) {
                ResDbInfo info = (ResDbInfo) tag;
                // A record-only row has no order yet, so the record is turned into a GameInfo and
                // the download starts at once. No click statistic is recorded on this path.
                GameInfo game = ResDbInfo.getInfo(info);
                // start download game immediately
                DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, game);
                downloadController.startDownloadWithCompatibility(game, false, listener);
            } else if (tag instanceof Order) {
                Order order = (Order) tag;
                // This repeats bindOrderItem's URL match, because the button carries only the
                // Order and not its record.
                ResDbInfo ori = null;
                for(ResDbInfo tmp : downloadRecords) {
                    if(tmp.contains(order.getLastLink().getUrl())) {
                        ori = tmp;
                        break;
                    }
                }
                // If no record matches the order's URL, the click does nothing.
                if (ori != null) {
                    GameInfo game = ResDbInfo.getInfo(ori);
                    DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, game);
                    // start download game immediately
                    downloadController.startDownloadWithCompatibility(game, false, listener);

                    // The game.resume flag is read after the download call and decides which click
                    // event is recorded: pause when true, download otherwise.
                    if (game.resume) {
                        DownloadOrderAdapter.this.reportPauseClick();
                    } else {
                        DownloadOrderAdapter.this.reportDownloadClick();
                    }
                }

            }

        }
    };

    /**
     * The adapter starts with every list empty, so getCount is 0 until refreshItems runs.
     */
    public DownloadOrderAdapter(Activity activity) {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        downloadController = new GameResourceHelper();

        // The movie cover is 52x62 dp and the game cover is 50x50 dp, stored in px for the current
        // screen density.
        movieCoverWidth = DensityUtils.dipToPx(activity, 52);
        movieCoverHeight = DensityUtils.dipToPx(activity, 62);
        gameCoverWidth = DensityUtils.dipToPx(activity, 50);
        gameCoverHeight = DensityUtils.dipToPx(activity, 50);
    }

    /**
     * Always rebuilds displayItems from scratch. The backing lists are cleared only when refresh
     * is true; with refresh false, the new orders and records are appended to the earlier ones,
     * and displayItems shows the whole accumulated lists. emptyTaskGameInfo is placed into
     * displayItems only and is not kept in any backing list. Example: 1 game task, no records, 2
     * downloading orders and 3 finished orders give [in-progress tag, game, o1, o2, completed tag,
     * f1, f2, f3], which is 8 rows.
     */
    public void refreshItems(List<GameInfo> emptyTaskGameInfo, List<ResDbInfo> emptyRecords, List<Order> downloadingOrders,
                             List<Order> fOrders, boolean refresh) {

        if (refresh) {
            allOrders.clear();
            emptyDownloadTasks.clear();
            this.downloadingOrders.clear();
            finishedOrders.clear();
        }
        displayItems.clear();

        // bindTagItem compares these exact titles to decide how to bind a tag row, so the strings
        // here and there must stay identical.
        GroupTagInfo downloadingTag = new GroupTagInfo("进行中");
        GroupTagInfo downloadedTag = new GroupTagInfo("已完成");

        // When nothing is in progress, the in-progress tag is left out entirely. The list is then
        // either empty or the completed tag followed by the finished orders.
        if (StringHelper.isEmpty(emptyTaskGameInfo) && StringHelper.isEmpty(emptyRecords)
                && StringHelper.isEmpty(downloadingOrders)) {
            if (!StringHelper.isEmpty(fOrders)) {
                finishedOrders.addAll(fOrders);
                allOrders.addAll(fOrders);
                // displayItems was just cleared, so inserting at index 0 and then at index 1 is
                // the same as appending in order.
                displayItems.add(0, downloadedTag);
                displayItems.addAll(1, this.finishedOrders);
            }
        } else {
            // When anything is in progress, the order is: the in-progress tag, then game tasks,
            // then record-only tasks, then downloading orders, then the completed group if there
            // is one.
            displayItems.add(0, downloadingTag);

            if (!StringHelper.isEmpty(emptyTaskGameInfo)) {
                displayItems.addAll(emptyTaskGameInfo);
            }
            if (!StringHelper.isEmpty(emptyRecords)) {
                this.emptyDownloadTasks.addAll(emptyRecords);
                displayItems.addAll(emptyRecords);
            }
            if (!StringHelper.isEmpty(downloadingOrders)) {
                this.downloadingOrders.addAll(downloadingOrders);
                allOrders.addAll(downloadingOrders);
                displayItems.addAll(this.downloadingOrders);
            }
            if (!StringHelper.isEmpty(fOrders)) {
                finishedOrders.addAll(fOrders);
                allOrders.addAll(fOrders);
                displayItems.add(downloadedTag);
                displayItems.addAll(this.finishedOrders);
            }
        }
        // Tells the ListView to re-query getCount and getView, and tag rows then recompute their
        // counts from the lists filled above.
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the lookup table used to match orders to records. It must hold a record for each
     * displayed order, or those order rows bind nothing beyond their button visibility.
     */
    public void setDownloadRecords(List<ResDbInfo> resDbInfos) {
        this.downloadRecords.clear();
        this.downloadRecords.addAll(resDbInfos);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 for an empty list and otherwise the number of rows, tag rows included.
        return StringHelper.isEmpty(displayItems) ? 0 : displayItems.size();
    }

    @Override
    public Object getItem(int pos) {
        // The position comes from the ListView and lies within getCount, so get(pos) stays in
        // range.
        return displayItems.get(pos);
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types: 0 for group tag rows and 1 for every data row. The ListView
        // only passes back a convertView of the same type, so the holder cast in getView matches
        // the row type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        // GameInfo, ResDbInfo and Order rows all report type 1 and share one layout.
        return (obj instanceof GroupTagInfo ? 0 : 1);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id. Ids therefore change whenever refreshItems reorders the
        // rows.
        return position;
    }

    /**
     * The holder is stored in the view's tag, so findViewById runs only when a row is first
     * inflated. A recycled data row may have shown a different kind of item, so each bind method
     * sets the visibilities it relies on itself.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object data = getItem(position);
        int type = getItemViewType(position);

        // A tag row caches its three views in a TagItemHolder and is bound by bindTagItem.
        if (type == 0) { // item_download_task_tag
            TagItemHolder holder = null;
            GroupTagInfo info = (GroupTagInfo) data;
            if (convertView == null) {
                holder = new TagItemHolder();
                convertView = mInflater.inflate(R.layout.item_download_task_tag, null);
                holder.downType = (TextView) convertView.findViewById(R.id.tv_downtype);
                holder.taskCount = (TextView) convertView.findViewById(R.id.tv_task_count);
                holder.clearRecord = (LinearLayout)convertView.findViewById(R.id.ll_clear_record);
                convertView.setTag(holder);
            } else {
                holder = (TagItemHolder) convertView.getTag();
            }
            bindTagItem(holder, info);

        } else if (type == 1) {

            // A data row caches every child view in a DownloadItemHolder on first inflation, and
            // later binds reuse them.
            DownloadItemHolder holder = null;
            if (convertView == null) {
                holder = new DownloadItemHolder();
                convertView = mInflater.inflate(R.layout.listitem_down_task, null);
                holder.avatar = (PaintView) convertView.findViewById(R.id.avatar);
                holder.nick = (EmojiTextView) convertView.findViewById(R.id.nick);
                holder.movieClear = (TextView) convertView.findViewById(R.id.tv_movie_clear);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                holder.version = (TextView) convertView.findViewById(R.id.tv_version);
                holder.category = (TextView) convertView.findViewById(R.id.tv_movie_category);
                holder.actor = (TextView) convertView.findViewById(R.id.tv_movie_actor);

                holder.progSize = (TextView) convertView.findViewById(R.id.DownlistItemProgSize);
                holder.percent = (TextView) convertView.findViewById(R.id.tv_percent);
                holder.state = (TextView) convertView.findViewById(R.id.DownlistItemState);
                holder.progress = (StateProgressBar) convertView.findViewById(R.id.DownlistItemProgress);
                holder.downloadButton = (Button)convertView.findViewById(R.id.btn_download);
                holder.noopsycheDownload = (TextView)convertView.findViewById(R.id.tv_wifi_noopsyche_download);
                holder.gameDesc = (LinearLayout)convertView.findViewById(R.id.ll_game_desc);
                holder.movieDesc = (LinearLayout)convertView.findViewById(R.id.ll_movie_desc);

                holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.rly_progress);
                holder.gameDownloadSetting = (LinearLayout)convertView.findViewById(R.id.ll_game_download_setting);
                holder.arrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
                holder.gameDetail = (LinearLayout)convertView.findViewById(R.id.ll_download_game_detail);
                holder.gameReload = (LinearLayout)convertView.findViewById(R.id.ll_download_game_reload);
                holder.gameDelete = (LinearLayout)convertView.findViewById(R.id.ll_download_game_delete);
                holder.gameTransfer = (LinearLayout)convertView.findViewById(R.id.ll_game_transfer);
                convertView.setTag(holder);
            } else {
                holder = (DownloadItemHolder) convertView.getTag();
            }
            // The green background for the smart-download button is rebuilt on every bind, whether
            // or not that button ends up visible.
            holder.noopsycheDownload.setBackgroundDrawable(AbstractGameDownloadItemAdapter.createButtonBackground(activity, activity.getResources().getColor(R.color.home_gdown_state_green)));

            // Binding is chosen by the item's runtime class. Any other class would leave the
            // recycled row as it was.
            if (data instanceof Order) {
                Order order = (Order) data;
                bindOrderItem(convertView, holder, order);
            } else if (data instanceof GameInfo) {
                // download task
                GameInfo info = (GameInfo) data;
                bindGameItem(convertView, holder, info);
            } else if (data instanceof ResDbInfo) {
                // download records
                ResDbInfo record = (ResDbInfo) data;
                bindResDbItem(convertView, holder, record);
            }
        }
        return convertView;
    }

    // bind tag
    private void bindTagItem(TagItemHolder holder, GroupTagInfo tagInfo) {
        // The tag text is the group title itself. For the in-progress group, the count is
        // SmartDownloadHandler's pending count plus downloadingOrders plus emptyDownloadTasks. For
        // example, 2 pending, 3 downloading and 1 empty record give "(6)".
        holder.downType.setText(tagInfo.getType());
        if (tagInfo.getType().equals("进行中")) {
            // The clear-record link belongs only to the completed group.
            holder.clearRecord.setVisibility(View.GONE);
            // The count text is set only when at least one of the three sources is non-empty.
            if (!StringHelper.isEmpty(SmartDownloadHandler.getInstance().getPendingList())
                    || !StringHelper.isEmpty(emptyDownloadTasks)
                    || !StringHelper.isEmpty(downloadingOrders)) {
                int count = SmartDownloadHandler.getInstance().getPendingCount() + downloadingOrders.size() + emptyDownloadTasks.size();
                holder.taskCount.setText("(" + count + ")");
            }

        } else {
            // The completed group shows the clear link and the finished count only when
            // finishedOrders has entries. For example, 4 finished orders give "(4)".
            if (tagInfo.getType().equals("已完成") && !StringHelper.isEmpty(finishedOrders)) {
                holder.clearRecord.setVisibility(View.VISIBLE);
                holder.taskCount.setText("(" + finishedOrders.size() + ")");
            }
            // The click listener is attached to the clear link of every tag row that is not the
            // in-progress group.
            holder.clearRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Asks before clearing every finished record. The extra checkbox starts
                    // checked, so by default confirming also deletes local files, and its state is
                    // passed on to deleteFinished.
                    final ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
                    dialog.setTitleVisible(false);
                    dialog.setMessage(activity.getString(R.string.clear_download_record));
                    dialog.setLeftChoiceText(activity.getString(R.string.cancel));
                    dialog.setRightChoiceText(activity.getString(R.string.confirm));
                    dialog.alignMessageLeft();
                    dialog.setAdditionalChecked(true);
                    dialog.setAdditionalChoiceText("同时删除本地文件");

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
                            // deleteFinished queues every record that matches a finished order and
                            // then runs deleteChecked.
                            deleteFinished(dialog.isAdditionalChecked());
                        }
                    });
                    dialog.showDialog();
                }
            });
        }
    }

    // bind gameInfo
    private void bindGameItem(View convertView, DownloadItemHolder holder, final GameInfo info) {
        // A GameInfo row is a smart-download task. It always shows the progress layout, with the
        // smart-download button in place of the download button and a fixed waiting-for-wifi state
        // text. The download button is made INVISIBLE rather than GONE, so it keeps its space in
        // the row.
        showProgressLayout(holder);
        holder.noopsycheDownload.setVisibility(View.VISIBLE);
        holder.downloadButton.setVisibility(View.INVISIBLE);

        // avatar
        ActivityLauncher.loadImageRounded(holder.avatar, info.applogo, ActivityLauncher.dipToPx(activity, 5));
        // Game tasks never show the movie quality badge; hiding it clears any badge a recycled
        // movie row left.
        holder.movieClear.setVisibility(View.GONE);

        holder.nick.setText(info.getAppTitle());
        holder.state.setText(R.string.download_waiting_wifi);
        // The record is looked up by appid and may be null. deleteTaskRecord does nothing when
        // given null.
        final ResDbInfo resDbInfo = DownloadDbHelper.getInstance().getDbInfo(info.appid);
        // Which branch runs depends on whether any bytes of the game are already known to
        // ResourcePool (downloadTotal > 0).
        ResourceState state = ResourcePool.getInstance().getGameState(info);

        // With a known total, the byte counts are shown as text, and the bar is filled from
        // FormatUtils.getProgressPair. The bar is marked stopped because the task is waiting
        // rather than running.
        if (state.getDownloadTotal() > 0) {
            setProgressTextVisible(holder, state, true);
            Pair<Integer, Integer> downloadProgress = FormatUtils.getProgressPair(state.getDownloadProgress(),
                    state.getDownloadTotal());
            holder.progress.setMax(downloadProgress.second);
            holder.progress.setProgress(downloadProgress.first);
            holder.progress.setStopped(true);

            // Reload has three paths. In juvenile mode with a category other than 2, it is a plain
            // restart. When identity info exists with isIdentify 0 and isOnlineOrAdvert 0, it is
            // also a plain restart. Otherwise it is a full reset: the record and its local files
            // are deleted, the game leaves the smart-download queue, origin statistics are
            // attached, the download restarts, and the afresh event is recorded.
            holder.gameReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (AppPreferences.getInstance().isJuvenileModel() && info.category != 2) {
                        // juvenile model
                        DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, info);
                        downloadController.startDownloadWithCompatibility(info, false, listener);
                        return;
                    }

                    IdentityInfo identityInfo = IdentityStore.getInstance().getIdentityInfo();
                    if(identityInfo != null && identityInfo.isIdentify == 0 && info.isOnlineOrAdvert ==0 ) {
                        DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, info);
                        downloadController.startDownloadWithCompatibility(info, false, listener);
                    } else {
                        // delete and download
                        deleteTaskRecord(resDbInfo, true);
                        // Removes the game from SmartDownloadHandler, whose pending count feeds
                        // the in-progress tag count.
                        SmartDownloadHandler.getInstance().removeGame(info);
                        info.originSta = buildOriginStatistics();
                        DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, info);
                        downloadController.startDownloadWithCompatibility(info, false, listener);
                        reportAfreshDownloadClick();
                    }

                }
            });

            // The confirm dialog's checkbox starts checked. On confirm, the record is deleted
            // (local files too if still checked), the game leaves the smart-download queue, event
            // 270 is posted with the current network type, and the list is redrawn.
            holder.gameDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int color = ThemeUtils.getColor(activity,R.attr.textColorDialogTitle);
                    final ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
                    dialog.setTitleText("温馨提示");
                    dialog.setTitleColor(color);
                    dialog.setMessage(activity.getResources().getString(R.string.remove_download_task_tip));
                    dialog.setLeftChoiceText("取消");
                    dialog.setLeftChoiceColor(ThemeUtils.getColor(activity,R.attr.textColorTertiaryNew));
                    dialog.setRightChoiceText("确定");
                    dialog.setRightChoiceColor(color);
                    dialog.alignMessageLeft();
                    dialog.setAdditionalChecked(true);
                    dialog.setAdditionalChoiceText("同时删除本地文件");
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
                            deleteTaskRecord(resDbInfo, dialog.isAdditionalChecked());
                            SmartDownloadHandler.getInstance().removeGame(info);
                            EventNotifyCenter.notifyEvent(NetworkEvents.class, 270, NetworkUtils.getNetworkType(activity));
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    dialog.showDialog();

                    // The delete statistic is recorded when the dialog opens, whatever the user
                    // then chooses.
                    reportDeleteClick();
                }
            });
        } else {
            // With nothing downloaded yet, the progress texts are hidden and the bar is reset to 0
            // of 100.
            setProgressTextVisible(holder, state, false);
            holder.progress.setMax(100);
            holder.progress.setProgress(0);

            // Uses the same juvenile and identity checks as above, but the fallback path deletes
            // no record. It removes the game from the smart-download queue and posts event 270
            // before restarting.
            holder.gameReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (AppPreferences.getInstance().isJuvenileModel() && info.category != 2) {
                        // juvenile model
                        DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, info);
                        downloadController.startDownloadWithCompatibility(info, false, listener);
                        return;
                    }

                    IdentityInfo identityInfo = IdentityStore.getInstance().getIdentityInfo();
                    if(identityInfo != null && identityInfo.isIdentify == 0 && info.isOnlineOrAdvert ==0 ) {
                        DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, info);
                        downloadController.startDownloadWithCompatibility(info, false, listener);
                    } else {
                        SmartDownloadHandler.getInstance().removeGame(info);
                        EventNotifyCenter.notifyEvent(NetworkEvents.class, 270, NetworkUtils.getNetworkType(activity));
                        info.originSta = buildOriginStatistics();
                        DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, info);
                        downloadController.startDownloadWithCompatibility(info, false, listener);
                        reportAfreshDownloadClick();
                    }
                }
            });

            // showConfirmDialog dismisses the dialog after every choice. On confirm, only the DB
            // row is deleted by appid, deleteTaskRecord is not called, the game leaves the
            // smart-download queue, and event 270 is posted. The list itself is not redrawn here.
            holder.gameDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = activity.getResources().getString(R.string.remove_download_task_tip);
                    showConfirmDialog(text, new ThreeChoiceDialog.ChoiceCallback() {
                        @Override
                        public void onLeftChoice() {
                        }

                        @Override
                        public void onCenterChoice() {
                        }

                        @Override
                        public void onRightChoice() {

                            DownloadDbHelper.getInstance().deleteByAppId(info.appid);

                            SmartDownloadHandler.getInstance().removeGame(info);
                            EventNotifyCenter.notifyEvent(NetworkEvents.class, 270, NetworkUtils.getNetworkType(activity));
                        }
                    });
                }
            });
        }

        // The close icon and the visible option panel mark the one expanded row. Every other row
        // gets the open icon and a hidden panel.
        holder.arrow.setImageDrawable(expandedAppIds.contains(info.appid) ?
                activity.getResources().getDrawable(R.drawable.ic_home_downcenter_option_close):
                activity.getResources().getDrawable(R.drawable.ic_home_downcenter_option_open));
        holder.gameDownloadSetting.setVisibility(expandedAppIds.contains(info.appid) ? View.VISIBLE : View.GONE);
        // A game task has no finished file, so the transfer action is always hidden for it.
        holder.gameTransfer.setVisibility(View.GONE);

        holder.gameDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for this appid, with fixed statistic page names for the
                // download center.
                ResourceActivityParameter parameter =ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                        .setGameId(info.appid)
                        .setTongjiPage("gdetail_download_center")
                        .setDownloadStatisticPage("page_download_center")
                        .setDownloadStatisticPagepath("下载列表").build();
                ActivityLauncher.openResourceDetail(activity,parameter);
                reportDetailClick();
            }
        });

        holder.noopsycheDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the smart-download button lets SmartDownloadHandler show its activation
                // dialog for this game.
                SmartDownloadHandler.getInstance().showActivationDialog(activity, info);
            }
        });

        // Tapping the info area toggles this row. Clearing the set first keeps at most one row
        // expanded, and tapping the expanded row collapses all rows.
        View infoView = convertView.findViewById(R.id.ly_game);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expandedAppIds.contains(info.appid)) {
                    expandedAppIds.clear();
                } else {
                    expandedAppIds.clear();
                    expandedAppIds.add(info.appid);
                }
                notifyDataSetChanged();
            }
        });
    }

    // bind Task
    private void bindResDbItem(View convertView, DownloadItemHolder holder, final ResDbInfo info) {
        // A record-only row is a task with no order. It always shows a paused state with zero
        // progress and the record's size. For example, appsize 35 gives "0MB/35MB" and "0.00%".
        holder.noopsycheDownload.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);

        holder.progSize.setVisibility(View.VISIBLE);
        holder.percent.setVisibility(View.VISIBLE);

        // avatar
        ActivityLauncher.loadImageRounded(holder.avatar, info.applogo, ActivityLauncher.dipToPx(activity, 5));
        holder.movieClear.setVisibility(View.GONE);

        holder.nick.setText(info.apptitle);
        holder.state.setText(R.string.download_paused);
        holder.progSize.setText("0MB" + "/" + info.appsize + "MB");
        holder.percent.setText("0.00%");
        holder.progress.setMax(100);
        holder.progress.setProgress(0);

        // The tag is what routes itemClickListener to its ResDbInfo branch.
        holder.downloadButton.setTag(info);
        holder.downloadButton.setOnClickListener(itemClickListener);

        // Same single-expansion display rule as the other row kinds.
        if(expandedAppIds.contains(info.appid)){
            holder.arrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_home_downcenter_option_close));
            holder.gameDownloadSetting.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_home_downcenter_option_open));
            holder.gameDownloadSetting.setVisibility(View.GONE);
        }

        // Record-only rows have no file yet, so transfer stays hidden.
        holder.gameTransfer.setVisibility(View.GONE);

        holder.gameDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceActivityParameter parameter =ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                        .setGameId(info.appid)
                        .setTongjiPage("gdetail_download_center")
                        .setDownloadStatisticPage("page_download_center")
                        .setDownloadStatisticPagepath("下载列表").build();
                ActivityLauncher.openResourceDetail(activity,parameter);
                reportDetailClick();
            }
        });

        // The GameInfo is built from the record on each click. It uses the same juvenile and
        // identity checks as the other rows, but the fallback path deletes nothing and only
        // attaches origin statistics before restarting.
        holder.gameReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameInfo gameInfo = ResDbInfo.getInfo(info);

                if (AppPreferences.getInstance().isJuvenileModel() && gameInfo.category != 2) {
                    // juvenile model
                    DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, gameInfo);
                    downloadController.startDownloadWithCompatibility(gameInfo, false, listener);
                    return;
                }

                IdentityInfo identityInfo = IdentityStore.getInstance().getIdentityInfo();
                if(identityInfo != null && identityInfo.isIdentify == 0 && gameInfo.isOnlineOrAdvert ==0 ) {
                    DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, gameInfo);
                    downloadController.startDownloadWithCompatibility(gameInfo, false, listener);
                } else {
                    gameInfo.originSta = buildOriginStatistics();
                    DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, gameInfo);
                    downloadController.startDownloadWithCompatibility(gameInfo, false, listener);
                    reportAfreshDownloadClick();
                }

            }
        });

        // On confirm, the DB row is deleted. The record is also removed from emptyDownloadTasks,
        // which lowers the in-progress count, and from displayItems, so the row disappears at
        // once. Event 270 is posted after the redraw.
        holder.gameDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = activity.getResources().getString(R.string.remove_download_task_tip);
                showConfirmDialog(text, new ThreeChoiceDialog.ChoiceCallback() {
                    @Override
                    public void onLeftChoice() {

                    }

                    @Override
                    public void onCenterChoice() {

                    }

                    @Override
                    public void onRightChoice() {

                        DownloadDbHelper.getInstance().deleteByAppId(info.appid);
                        emptyDownloadTasks.remove(info);
                        displayItems.remove(info);
                        notifyDataSetChanged();
                        EventNotifyCenter.notifyEvent(NetworkEvents.class, 270, NetworkUtils.getNetworkType(activity));
                    }
                });
            }
        });

        View infoView = convertView.findViewById(R.id.ly_game);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expandedAppIds.contains(info.appid)) {
                    expandedAppIds.clear();
                } else {
                    expandedAppIds.clear();
                    expandedAppIds.add(info.appid);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds a new object on each call, marked with the download center's page and page path. Only
     * the reload paths attach it, and only when the plain-restart checks fail.
     */
    private DownloadOriginStatistics buildOriginStatistics(){
        DownloadOriginStatistics origin = new DownloadOriginStatistics();
        origin.page = "page_download_center";
        origin.pagepath = "下载列表";
        return origin;
    }

    // bind Download order
    private void bindOrderItem(View convertView, DownloadItemHolder holder, final Order order) {
        // An order row swaps the smart-download button for the download button and shows the
        // progress texts before the record lookup, so these set even when no record matches.
        holder.noopsycheDownload.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);

        holder.progSize.setVisibility(View.VISIBLE);
        holder.percent.setVisibility(View.VISIBLE);

        ResDbInfo ori = null;

        // The matching record supplies the title, logo, size, version and type that the Order does
        // not carry.
        for(ResDbInfo tmp : downloadRecords) {
            if(tmp.contains(order.getLastLink().getUrl())) {
                ori = tmp;
                break;
            }
        }

        // Everything below binds only when a record was found.
        if (ori != null) {
            final ResDbInfo dbInfo = ori;

            // images
            ActivityLauncher.loadImageRounded(holder.avatar, ori.applogo, ActivityLauncher.dipToPx(activity, 3));

            final GameInfo gameInfo = ResDbInfo.getInfo(ori);
            // Movies get the quality badge and the taller movie cover size; everything else gets
            // the square game size. The layout params are set on every bind because a recycled row
            // may have held the other kind.
            if (isMovie(gameInfo)) {
                holder.movieClear.setVisibility(View.VISIBLE);
                setMovieTag(holder.movieClear, gameInfo);
                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
                para.height = movieCoverHeight;
                para.width = movieCoverWidth;
                holder.avatar.setLayoutParams(para);
            } else {
                holder.movieClear.setVisibility(View.GONE);
                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
                para.height = gameCoverHeight;
                para.width = gameCoverWidth;
                holder.avatar.setLayoutParams(para);
            }

            holder.nick.setText(ori.apptitle);
            holder.size.setText(ori.appsize + " MB");

            // The version string is cut by FormatUtils.truncateText with a limit of 12 before the
            // label prefix is added.
            holder.version.setText("版本：" + FormatUtils.truncateText(ori.appversion, 12));
            holder.category.setText(ori.system);
            holder.actor.setText(gameInfo.shortdesc);

            // The Order is the tag, so itemClickListener looks up the record again by URL when the
            // button is clicked.
            holder.downloadButton.setTag(order);
            holder.downloadButton.setOnClickListener(itemClickListener);
            holder.gameDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a history-version entry, the detail id comes from
                    // GameInfo.getAppIdWhenIsHistory; otherwise it is the record's appid. The
                    // teenager flag is passed on to the detail screen.
                    GameInfo info = ResDbInfo.getInfo(dbInfo);
                    long gid;
                    if (info.isHistoryVersionFlag()) {
                        gid = GameInfo.getAppIdWhenIsHistory(info);
                    } else {
                        gid = dbInfo.appid;
                    }
                    ResourceActivityParameter parameter =ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                            .setGameId(gid)
                            .setAstrictTeenagers(info.isTeenagers)
                            .setTongjiPage("gdetail_download_center")
                            .setDownloadStatisticPage("page_download_center")
                            .setDownloadStatisticPagepath("下载列表").build();
                    ActivityLauncher.openResourceDetail(activity,parameter);
                    reportDetailClick();
                }
            });

            // Uses the same checks as the game-task reload. The fallback path deletes the record
            // together with local files before restarting with origin statistics.
            holder.gameReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppPreferences.getInstance().isJuvenileModel() && gameInfo.category != 2) {
                        // juvenile model
                        DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, gameInfo);
                        downloadController.startDownloadWithCompatibility(gameInfo, false, listener);
                        return;
                    }

                    IdentityInfo identityInfo = IdentityStore.getInstance().getIdentityInfo();
                    if(identityInfo != null && identityInfo.isIdentify == 0 && gameInfo.isOnlineOrAdvert ==0 ) {
                        DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, gameInfo);
                        downloadController.startDownloadWithCompatibility(gameInfo, false, listener);
                    } else {
                        // delete and download
                        deleteTaskRecord(dbInfo, true);
                        gameInfo.originSta = buildOriginStatistics();
                        DownloadListener2 listener = GameResourceHelper.createDownloadListener(activity, gameInfo);
                        downloadController.startDownloadWithCompatibility(gameInfo, false, listener);
                        reportAfreshDownloadClick();
                    }

                }
            });

            // The checkbox starts checked, so by default confirming also removes local files. The
            // choice is passed to deleteChecked.
            holder.gameDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int color = ThemeUtils.getColor(activity,R.attr.textColorDialogTitle);
                    final ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
                    dialog.setTitleText("温馨提示");
                    dialog.setTitleColor(color);
                    dialog.setMessage(activity.getResources().getString(R.string.remove_download_task_tip));
                    dialog.setLeftChoiceText("取消");
                    dialog.setLeftChoiceColor(ThemeUtils.getColor(activity,R.attr.textColorTertiaryNew));
                    dialog.setRightChoiceText("确定");
                    dialog.setRightChoiceColor(color);
                    dialog.alignMessageLeft();
                    dialog.setAdditionalChoiceText("同时删除本地文件");

                    dialog.setAdditionalChecked(true);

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
                            // Reuses deleteChecked for one record, so the order also leaves
                            // allOrders, downloadingOrders and displayItems.
                            pendingDeleteRecords.clear();
                            pendingDeleteRecords.add(dbInfo);
                            deleteChecked(dialog.isAdditionalChecked());
                            dialog.dismiss();
                        }
                    });
                    dialog.showDialog();
                    reportDeleteClick();
                }
            });


            // Transfer needs the file named in the current ResourcePool state to exist on disk;
            // otherwise a notice is shown. HPK files get a ".hpk" suffix on the name. Each
            // FileType maps to a fixed numeric code on the SelectRecode; APK_OR_RPK and HPK also
            // carry the package name. Types not listed here get no file type set.
            holder.gameTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResourceState state = ResourcePool.getInstance().getGameState(gameInfo);
                    File existFile = state.getFile();
                    if (existFile != null && existFile.exists()) {
                        SelectRecode recode = new SelectRecode();
                        if(order.getFileType() == FileType.HPK) {
                            recode.setFileName(dbInfo.apptitle + ".hpk");
                        } else {
                            recode.setFileName(dbInfo.apptitle);
                        }

                        recode.setFileSize(existFile.length());
                        recode.setStoragePath(existFile.getAbsolutePath());
                        if(order.getFileType() == FileType.APK_OR_RPK || order.getFileType() == FileType.HPK){
                            recode.setFileType(1);
                            recode.setApkPkgName(dbInfo.packname);
                        }else if(order.getFileType() == FileType.RMVB || order.getFileType() == FileType.MP4){
                            recode.setFileType(4);
                        }else if(order.getFileType() == FileType.GBA){
                            recode.setFileType(13);
                        }else if(order.getFileType() == FileType.GBC){
                            recode.setFileType(14);
                        }else if(order.getFileType() == FileType.NDS){
                            recode.setFileType(15);
                        }else if(order.getFileType() == FileType.NES){
                            recode.setFileType(16);
                        }else if(order.getFileType() == FileType.SFC){
                            recode.setFileType(17);
                        }else if(order.getFileType() == FileType.SMD){
                            recode.setFileType(18);
                        }else if(order.getFileType() == FileType.N64){
                            recode.setFileType(19);
                        }else if(order.getFileType() == FileType.NGP){
                            recode.setFileType(20);
                        }else if(order.getFileType() == FileType.MAME){
                            recode.setFileType(21);
                        }else if(order.getFileType() == FileType.MAME4Droid){
                            recode.setFileType(22);
                        }else if(order.getFileType() == FileType.ARCADE){
                            recode.setFileType(23);
                        }else if(order.getFileType() == FileType.ISO || order.getFileType() == FileType.CSO || order.getFileType() == FileType.ZIP){
                            recode.setFileType(6);
                        }
                        // Every record built here is sent with from-position 5 before the transfer
                        // screen opens.
                        recode.setFromFilePosition(5);
                        ActivityLauncher.openFlashTransferWithRecord(activity, recode);
                    }else{
                        ActivityLauncher.showNotice(activity, "文件不存在，请确认文件是否被删除");
                    }
                }
            });
            //bind GameStatus
            bindDbStatus(holder, dbInfo);

            // Same single-expansion display rule, keyed by the record's appid.
            holder.arrow.setImageDrawable(expandedAppIds.contains(dbInfo.appid) ?
                    activity.getResources().getDrawable(R.drawable.ic_home_downcenter_option_close):
                    activity.getResources().getDrawable(R.drawable.ic_home_downcenter_option_open));
            holder.gameDownloadSetting.setVisibility(expandedAppIds.contains(dbInfo.appid) ? View.VISIBLE : View.GONE);

            View infoView = convertView.findViewById(R.id.ly_game);
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(expandedAppIds.contains(dbInfo.appid)) {
                        expandedAppIds.clear();
                    } else {
                        expandedAppIds.clear();
                        expandedAppIds.add(dbInfo.appid);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    // set gameProgress Text visibility
    private void setProgressTextVisible(DownloadItemHolder holder, @NonNull ResourceState state , boolean visible){
        // When visible, both texts come from the state's progress and total, with the percent at 2
        // decimals. When hidden, the texts are cleared and the views made INVISIBLE, so the row
        // keeps its height.
        if (visible){
            holder.progSize.setVisibility(View.VISIBLE);
            holder.percent.setVisibility(View.VISIBLE);
            holder.progSize.setText(FormatUtils.formatProgress(state.getDownloadProgress(), state.getDownloadTotal()));
            holder.percent.setText(FormatUtils.formatPercent(state.getDownloadProgress(), state.getDownloadTotal(),2));
        }else {
            holder.progSize.setText("");
            holder.percent.setText("");
            holder.progSize.setVisibility(View.INVISIBLE);
            holder.percent.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Each report method records one fixed statistics event name through StatisticsManager.
     */
    private void reportDownloadClick(){
        StatisticsManager.get().recordEvent(
                "click_download_manager_game_item_download");
    }

    private void reportPauseClick(){
        StatisticsManager.get().recordEvent(
                "click_download_manager_game_item_pause");
    }

    private void reportInstallClick(){
        StatisticsManager.get().recordEvent(
                "click_download_manager_game_item_install");
    }

    private void reportAfreshDownloadClick(){
        StatisticsManager.get().recordEvent(
                "click_download_manager_game_item_afresh_download");
    }

    private void reportDetailClick(){
        StatisticsManager.get().recordEvent(
                "click_download_manager_game_item_detail");
    }

    private void reportDeleteClick(){
        StatisticsManager.get().recordEvent(
                "click_download_manager_game_item_delete");
    }

    /**
     * Wraps the caller's callback: each choice is forwarded (if the callback is non-null) and the
     * dialog is then dismissed, so callers never dismiss it themselves. The left button uses the
     * title colour, unlike the dialogs built inline above.
     */
    private void showConfirmDialog(String content, final ThreeChoiceDialog.ChoiceCallback listener) {
        int color = ThemeUtils.getColor(activity,R.attr.textColorDialogTitle);
        final ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
        dialog.setTitleText("温馨提示");
        dialog.setTitleColor(color);
        dialog.setMessage(content);
        dialog.setLeftChoiceText("取消");
        dialog.setLeftChoiceColor(color);
        dialog.setRightChoiceText("确定");
        dialog.setRightChoiceColor(color);
        dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
            @Override
            public void onLeftChoice() {
                if (listener != null) {
                    listener.onLeftChoice();
                }
                dialog.dismiss();
            }

            @Override
            public void onCenterChoice() {
                if (listener != null) {
                    listener.onCenterChoice();
                }
                dialog.dismiss();
            }

            @Override
            public void onRightChoice() {
                if (listener != null) {
                    listener.onRightChoice();
                }
                dialog.dismiss();
            }
        });

        dialog.showDialog();
    }

    private boolean isMovie(GameInfo info) {
        // downFileType values 1 and 2 count as movies, which changes the cover size, the badge and
        // which description layout appears on success.
        return (info.downFileType == 1 || info.downFileType == 2);
    }

    private void setMovieTag(TextView clearType, GameInfo info) {
        // Checks appversion for the hd, sd and td resource strings, in that order, and the first
        // match sets the badge text and background. When none match, the badge is visible but its
        // text and background are not set here.
        clearType.setVisibility(View.VISIBLE);
        String taste = info.appversion;
        if (taste.contains(activity.getString(R.string.movie_taste_hd))) {
            clearType.setText(R.string.movie_taste_hd);
            clearType.setBackgroundResource(R.drawable.bg_movie_type_gao_qing);
        } else if (taste.contains(activity.getString(R.string.movie_taste_sd))) {
            clearType.setText(R.string.movie_taste_sd);
            clearType.setBackgroundResource(R.drawable.bg_movie_type_bd);
        } else if (taste.contains(activity.getString(R.string.movie_taste_td))) {
            clearType.setText(R.string.movie_taste_td);
            clearType.setBackgroundResource(R.drawable.bg_movie_type_ts);
        }
    }

    public void bindDbStatus(DownloadItemHolder holder, ResDbInfo exist) {
        // Status binding runs only when SettingsFlags.isAlwaysSupported() is true. Otherwise the
        // state widgets keep whatever values the row had before.
        GameInfo gameInfo = ResDbInfo.getInfo(exist);
        if (SettingsFlags.isAlwaysSupported()) {
            bindGameStatus(holder, gameInfo);
        }
    }

    private void bindGameStatus(DownloadItemHolder holder, GameInfo gameInfo) {
        // A free-CDN download gets a different running drawable and a yellow state text. The
        // stopped drawable is the same in both cases.
        boolean isFreeCdnDownload = GameInfo.isFreeCdnDownload(gameInfo.cdnUrls3);
        if (isFreeCdnDownload) {
            holder.progress.setStateDrawables(ThemeUtils.getDrawable(activity, R.attr.homeGdownProgressFreeCdnRun),
                    ThemeUtils.getDrawable(activity, R.attr.homeGdownProgressStop));
            // state text color
            holder.state.setTextColor(activity.getResources().getColor(R.color.home_gdetail_down_yellow));
        } else {
            holder.progress.setStateDrawables(ThemeUtils.getDrawable(activity, R.attr.homeGdownProgressRun),
                    ThemeUtils.getDrawable(activity, R.attr.homeGdownProgressStop));
            // state text color
            holder.state.setTextColor(activity.getResources().getColor(R.color.text_color_tertiary_new));
        }

        // The live state of the download, looked up in ResourcePool for this game.
        ResourceState state = ResourcePool.getInstance().getGameState(gameInfo);

        // Both texts stay empty unless a total is known. For example, progress 30 MB of 120 MB
        // gives the formatted size pair and a 2-decimal percentage.
        String txtProgress = "", txtPercentage = "";

        // By default transfer is hidden and reload is shown. UNZIP_NOT_START and SUCCESS show
        // transfer again, and the states that offer open hide reload.
        holder.gameTransfer.setVisibility(View.GONE);
        holder.gameReload.setVisibility(View.VISIBLE);

        if (state.getDownloadTotal() > 0) {
            txtProgress = FormatUtils.formatProgress(state.getDownloadProgress(), state.getDownloadTotal());
            txtPercentage = FormatUtils.formatPercent(state.getDownloadProgress(), state.getDownloadTotal(), 2);
        }

        // INIT offers download. bindInstallAction then changes it to upgrade or open when the
        // package is already installed.
        if (state.getState() == ResourceState.State.INIT) {
            showGameDescLayout(holder);
            setActionButton(holder.downloadButton, R.string.download, true);

            bindInstallAction(holder, state, gameInfo, false);
        } else if (state.getState() == ResourceState.State.WAITING || state.getState() == ResourceState.State.PREPARE
                || state.getState() == ResourceState.State.DOWNLOAD_START || state.getState() == ResourceState.State.CONNECTING) {
            // All four pre-transfer states show a disabled waiting button. With no known total,
            // the bar shows 0 of 100; otherwise it shows the known counts.
            showProgressLayout(holder);
            setActionButton(holder.downloadButton, R.string.waiting, false);

            if (state.getDownloadTotal() == 0) {
                bindProgress(holder, txtProgress, txtPercentage, activity.getResources().getString(R.string.waiting), 0L, 100L, false);
            } else {
                if (state.getDownloadProgress() == 0) {
                    bindProgress(holder, txtProgress, txtPercentage, activity.getResources().getString(R.string.waiting), state.getDownloadProgress(), state.getDownloadTotal(), false);
                } else {
                    bindProgress(holder, txtProgress, txtPercentage, activity.getResources().getString(R.string.waiting), state.getDownloadProgress(), state.getDownloadTotal(), false);
                }
            }
        } else if (state.getState() == ResourceState.State.CONNECTING_FAILURE) {
            // On a connection failure, the button stays a disabled waiting button and the failure
            // text replaces the state text. Without a total, the bar shows 0 of 100 with no
            // progress texts.
            showProgressLayout(holder);
            setActionButton(holder.downloadButton, R.string.waiting, false);
            if (state.getDownloadTotal() > 0) {
                bindProgress(holder, txtProgress, txtPercentage, activity.getResources().getString(R.string.download_network_connecting_failure), state.getDownloadProgress(), state.getDownloadTotal(), false);

            } else {
                bindProgress(holder, "", "", activity.getResources().getString(R.string.download_network_connecting_failure), 0L, 100L, false);
            }
        } else if (state.getState() == ResourceState.State.FILE_DELETE
                || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {

            // The file is gone. An installed package offers upgrade or open (open also hides
            // reload); otherwise the row offers download and the size text reads file-deleted.
            showGameDescLayout(holder);

            if (AndroidApkPackage.isInstalled(activity, gameInfo.packname)) {
                if (AndroidApkPackage.needsUpgrade(activity, gameInfo.packname, gameInfo.versionCode)) {
                    setActionButton(holder.downloadButton, R.string.upgrade, true);
                } else {
                    holder.gameReload.setVisibility(View.GONE);
                    setActionButton(holder.downloadButton,R.string.open, true);
                }
            } else {
                setActionButton(holder.downloadButton,R.string.download, true);
                holder.size.setText(R.string.file_deleted);
            }

        } else if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            // DownloadErrorMapper turns the state's error into a string resource for the state
            // text. The bar is marked stopped and the button offers resume.
            showProgressLayout(holder);

            int error = DownloadErrorMapper.getDownloadErrorResId(state.getError());
            bindProgress(holder, "", "", activity.getResources().getString(error), state.getDownloadProgress(), state.getDownloadTotal(), true);

            setActionButton(holder.downloadButton,R.string.resume, true);


        } else if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
            // Paused shows the last known progress with a stopped bar and a resume button.
            showProgressLayout(holder);
            setActionButton(holder.downloadButton, R.string.resume, true);

            bindProgress(holder, txtProgress, txtPercentage, activity.getResources().getString(R.string.download_paused), state.getDownloadProgress(), state.getDownloadTotal(), true);
        } else if (state.getState() == ResourceState.State.UNZIP_NOT_START) {
            // The download is finished but not yet unpacked. The row offers unzip (or upgrade or
            // open if the package is installed) and shows transfer.
            showGameDescLayout(holder);
            setActionButton(holder.downloadButton,R.string.unzip, true);
            bindInstallAction(holder, state, gameInfo, false);

            holder.gameTransfer.setVisibility(View.VISIBLE);
        } else if (state.getState() == ResourceState.State.UNZIP_START) {
            // Unzip has started but reports no progress yet, so a disabled starting label is
            // shown.
            showGameDescLayout(holder);
            setActionButton(holder.downloadButton,R.string.download_unzip_starting, false);
        } else if (state.getState() == ResourceState.State.UNZIP_PROGRESSING) {
            showProgressLayout(holder);
            setActionButton(holder.downloadButton,R.string.download_unzipping_2, false);

            // The percentage is truncated to a whole number: 45 of 200 gives 0.225 and "22%". A
            // zero total gives "0%" instead of dividing by zero.
            float percentage = state.getUnzipTotal() == 0 ? 0 : state.getUnzipProgress() / (float) state.getUnzipTotal();
            String txtUnzipPercent = ((int) (percentage * 100)) + "%";
            bindProgress(holder, "", txtUnzipPercent, activity.getResources().getString(R.string.download_unzipping), state.getUnzipProgress(), state.getUnzipTotal(), false);
        } else if (state.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
            // While installing into the virtual app, the description layout shows and the button
            // is disabled.
            showGameDescLayout(holder);
            setActionButton(holder.downloadButton,R.string.installing, false);

        } else if (state.getState() == ResourceState.State.READ_SUCCESS) {
            // The read finished but no further action is available yet, so the button is a
            // disabled waiting button and the bar shows the download counts.
            showProgressLayout(holder);

            setActionButton(holder.downloadButton, R.string.waiting, false);
            bindProgress(holder, txtProgress, txtPercentage, activity.getResources().getString(R.string.download_read_success), state.getDownloadProgress(), state.getDownloadTotal(), false);
        } else if (state.getState() == ResourceState.State.SUCCESS) {
            // App-type files offer install; other types hide reload and offer open. Movies show
            // the movie description and all others the game description. Transfer is shown, and
            // bindInstallAction may still turn the button into upgrade or open.
            boolean needInstall = false;
            if (GameInfo.isAppType(gameInfo.downFileType)) {
                setActionButton(holder.downloadButton, R.string.install, true);
                needInstall = true;
            } else {
                holder.gameReload.setVisibility(View.GONE);
                setActionButton(holder.downloadButton, R.string.open, true);
            }

            if (isMovie(gameInfo)) {
                showMovieDescLayout(holder);
            } else {
                showGameDescLayout(holder);
            }

            holder.gameTransfer.setVisibility(View.VISIBLE);
            bindInstallAction(holder, state, gameInfo, needInstall);

        } else {
            // Any other state counts as a running download when a total is known. The button
            // offers pause, and the state text is the speed plus "/s", prefixed by the free-CDN
            // tip when that applies. With no total, a disabled waiting button and a 0 of 100 bar
            // are shown.
            if (state.getDownloadTotal() > 0) {
                showProgressLayout(holder);
                // still downloading
                setActionButton(holder.downloadButton, R.string.pause, true);
                String stateString = FormatUtils.formatSpeed(state.getSpeed()) + "/s";
                bindProgress(holder, txtProgress, txtPercentage, isFreeCdnDownload ?
                        activity.getString(R.string.free_cdn_download_tip) + " " + stateString : stateString, state.getDownloadProgress(), state.getDownloadTotal(), false);
            } else {
                // still waiting
                showProgressLayout(holder);
                setActionButton(holder.downloadButton, R.string.waiting, false);
                bindProgress(holder, txtProgress, txtPercentage, activity.getResources().getString(R.string.waiting), 0L, 100L, false);
            }
        }
    }

    private void bindInstallAction(DownloadItemHolder holder, ResourceState state, GameInfo info, boolean install) {
        // Acts only when the package is installed: it offers upgrade if needsUpgrade reports a
        // newer versionCode, otherwise open. When the package is not installed, the button keeps
        // what the caller set.
        if (AndroidApkPackage.isInstalled(activity, info.packname)) {
            if (AndroidApkPackage.needsUpgrade(activity, info.packname, info.versionCode)) {
                setActionButton(holder.downloadButton, R.string.upgrade, true);
            } else {
                setActionButton(holder.downloadButton,R.string.open, true);
            }
        }
    }

    private void showProgressLayout(DownloadItemHolder holder) {
        // Each of the three layout helpers shows exactly one of gameDesc, movieDesc and
        // progressLayout and hides the other two.
        holder.gameDesc.setVisibility(View.GONE);
        holder.movieDesc.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.VISIBLE);
    }

    private void showGameDescLayout(DownloadItemHolder holder) {
        holder.gameDesc.setVisibility(View.VISIBLE);
        holder.movieDesc.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.GONE);
    }

    private void showMovieDescLayout(DownloadItemHolder holder) {
        holder.gameDesc.setVisibility(View.GONE);
        holder.movieDesc.setVisibility(View.VISIBLE);
        holder.progressLayout.setVisibility(View.GONE);
    }


    private void bindProgress(DownloadItemHolder holder, String progStr, String percentage, String stateStr, long download, long total, boolean isPause) {
        // FormatUtils.getProgressPair converts the long counts into the int max and progress the
        // bar takes. The three texts are set as given, even when empty.
        Pair<Integer, Integer> downloadProgress = FormatUtils.getProgressPair(download, total);

        holder.progSize.setText(progStr);
        holder.state.setText(stateStr);
        holder.percent.setText(percentage);

        holder.progress.setMax(downloadProgress.second);
        holder.progress.setProgress(downloadProgress.first);
        // isPause makes the bar use the stopped drawable set in bindGameStatus.
        holder.progress.setStopped(isPause);
    }

    private void setActionButton(Button btn, int text, boolean enable) {
        // Clickable follows enable. Colours: a disabled button is always grey. An enabled waiting
        // or unzipping label is also grey. Download and open are green. Pause, resume, upgrade,
        // install and unzip are yellow. Any other enabled label keeps the green default. For
        // example, an enabled resume button is yellow. The same colour tints both the text and the
        // outlined background.
        btn.setText(text);
        btn.setClickable(enable);

        int colorId = R.color.home_gdown_state_green;
        if(enable) {
            if(text == R.string.waiting || text == R.string.download_unzipping_2) {
                colorId = R.color.home_gdown_state_grey;
            } else if (text == R.string.download || text == R.string.open) {
                colorId = R.color.home_gdown_state_green;
            } else if (text == R.string.pause || text == R.string.resume || text == R.string.upgrade
                    || text == R.string.install || text == R.string.unzip) {
                colorId = R.color.home_gdown_state_yellow;
            }
        } else {
            colorId = R.color.home_gdown_state_grey;
        }

        btn.setBackgroundDrawable(AbstractGameDownloadItemAdapter.createButtonBackground(activity, activity.getResources().getColor(colorId)));
        btn.setTextColor(activity.getResources().getColor(colorId));
    }

    private void deleteFinished(boolean isDelLocalFile) {
        // Queues every record that matches any finished order, not just the first match per order,
        // then deletes them all through deleteChecked.
        pendingDeleteRecords.clear();
        for(Order order : finishedOrders) {
            for(ResDbInfo tmp : downloadRecords) {
                if(tmp.contains(order.getLastLink().getUrl())) {
                    pendingDeleteRecords.add(tmp);
                }
            }
        }

        deleteChecked(isDelLocalFile);
    }

    /**
     * For each queued record, the stream, DB row and (optionally) local files are deleted, then
     * the record leaves downloadRecords. The first order matching its URL leaves allOrders,
     * downloadingOrders and displayItems. The queue is always empty on return, and event 270 then
     * rebuilds the list and the counts.
     */
    public void deleteChecked(boolean isDelLocalFile) {
        // For each queued record, deleteTaskRecord runs first (stream, DB row, files); only then
        // is the record dropped from the in-memory lists. Removal uses equals.
        for (ResDbInfo deleteItem : pendingDeleteRecords) {
            deleteTaskRecord(deleteItem, isDelLocalFile);
            downloadRecords.remove(deleteItem);
            Order matchingOrder = null;
            for(Order item : allOrders) {
                if(deleteItem.contains(item.getLastLink().getUrl())) {
                    matchingOrder = item;
                    break;
                }
            }
            // With no match, matchingOrder stays null, and List.remove(null) then changes nothing.
            allOrders.remove(matchingOrder);
            downloadingOrders.remove(matchingOrder);
            displayItems.remove(matchingOrder);
            // The list is redrawn once for each deleted record.
            notifyDataSetChanged();
        }
        pendingDeleteRecords.clear();
        EventNotifyCenter.notifyEvent(NetworkEvents.class, 270, NetworkUtils.getNetworkType(activity));
    }

    // Delete TaskRecord
    private void deleteTaskRecord(ResDbInfo dbInfo, boolean isDelLocalFile) {

        // A null record, for example from a failed appid lookup, is ignored.
        if (dbInfo != null) {
            Logger.verbose(TAG, "delete file ever download");

            // The Order is rebuilt from the record so that its last link URL can locate extra
            // directories and the stream can be cancelled.
            Order order = OrderFactory.createResOrder(dbInfo);

            if (order != null && order.getLastLink() != null && isDelLocalFile) {

                String directory = null;

                // When local files are to be deleted, downFileType selects an extra directory: 5
                // uses HpkPaths' unpack directory, 100 uses the zip temp directory, and 19 uses
                // the temp XAPK path. Other types have no extra directory.
                if (dbInfo.downFileType == 5) {
                    directory = HpkPaths.getUnpackDir(order.getLastLink().getUrl());
                } else if (dbInfo.downFileType == 100) {
                    // delete the unzip directory
                    directory = ZipPaths.getZipTempDir(order.getLastLink().getUrl());
                } else if (dbInfo.downFileType == 19) {
                    directory = XapkUtils.getTmpXapkPath(order.getLastLink().getUrl());
                }

                if (directory != null) {
                    try {
                        // A failed directory delete is only logged; the stream cancel and the DB
                        // delete still run.
                        FileUtils.deleteRecursively(new File(directory));
                    } catch (IOException e) {
                        Logger.error(TAG, "deleteTask delete directory failed: " + e.getLocalizedMessage());
                    }
                }
            }

            // The cancel always runs, even when local files are kept, and receives the same flag.
            StreamManager.getInstance().cancel(order, isDelLocalFile);

            // The DB row is removed by appid, so the next refresh no longer finds this record.
            DownloadDbHelper.getInstance().deleteByAppId(dbInfo.appid);
        }


    }

    /**
     * Caches the three child views of a group tag row.
     */
    private static class TagItemHolder {

        // group title
        public TextView downType;

        /**
         * Shows the group count in parentheses, for example "(6)".
         */
        public TextView taskCount;

        /**
         * The clear-all link, visible only in the completed group when finished orders exist.
         */
        public LinearLayout clearRecord;
    }

    /**
     * One holder serves all three data-row kinds. Each bind method sets the fields it uses,
     * because recycled rows carry over values from other kinds.
     */
    private static class DownloadItemHolder {
        /**
         * The movie quality badge, filled by setMovieTag and hidden for non-movies.
         */
        public TextView movieClear;

        // the image
        public PaintView avatar;

        // game nick or movie title
        public EmojiTextView nick;

        // description for game
        public TextView size;

        // description for game
        public TextView version;

        // description for movie
        public TextView category;

        // description for movie
        public TextView actor;


        /**
         * The size progress text and the percent text, hidden with INVISIBLE when there is nothing
         * to show.
         */
        public TextView progSize;
        public TextView percent;

        /**
         * The state text and the two-drawable progress bar, both driven by bindProgress.
         */
        public TextView state;
        public StateProgressBar progress;

        // the download button
        public Button downloadButton;

        // the noopsyche download button
        public TextView noopsycheDownload;

        // a game desc
        public LinearLayout gameDesc;

        // a movie desc
        public LinearLayout movieDesc;

        // download progress
        public RelativeLayout progressLayout;

        // game download setting
        public LinearLayout gameDownloadSetting;

        /**
         * Shows the close icon when this row's appid is the expanded one, and the open icon
         * otherwise.
         */
        public ImageView arrow;

        // game detail
        public LinearLayout gameDetail;

        // game reload
        public LinearLayout gameReload;

        // game delete
        public LinearLayout gameDelete;

        // game transfer
        public LinearLayout gameTransfer;

    }

    @Override
    public void applySkin(ListViewSkinSetter setter) {
        // Maps view ids inside rows to theme attributes, covering the tag row views, the avatar
        // brightness, the text colours and the selectors for the four option actions.
        setter.setBackgroundAttr(R.id.item_split, R.attr.splitColor)
                .setBrightnessAttr(R.id.avatar, R.attr.valBrightness)
                .setBackgroundAttr(R.id.item_tag, R.attr.backgroundRingSetting)
                .setTextColorAttr(R.id.tv_downtype, R.attr.textColorUserProtocol)
                .setTextColorAttr(R.id.tv_task_count, R.attr.textColorUserProtocol)
                .setTextColorAttr(R.id.tv_clear_record, R.attr.textColorGreen)
                .setSelectorAttr(R.id.rly_crack, R.attr.listSelector)
                .setTextColorAttr(R.id.nick, R.attr.textColorSixthNew)
                .setTextColorAttr(R.id.tv_movie_clear, android.R.attr.textColorSecondary)
                .setTextColorAttr(R.id.DownlistItemState, android.R.attr.textColorSecondary)
                .setTextColorAttr(R.id.DownlistItemProgSize, android.R.attr.textColorSecondary)
                .setSelectorAttr(R.id.ll_download_game_detail, R.attr.listSelector)
                .setSelectorAttr(R.id.ll_download_game_reload, R.attr.listSelector)
                .setSelectorAttr(R.id.ll_game_transfer, R.attr.listSelector)
                .setSelectorAttr(R.id.ll_download_game_delete, R.attr.listSelector)
                .setBackgroundAttr(R.id.ll_game_download_setting, R.attr.backgroundRingSetting);
    }
}
