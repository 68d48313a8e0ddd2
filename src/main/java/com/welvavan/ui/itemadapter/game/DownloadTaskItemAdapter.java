/*
 * Backs a ListView of resource download tasks split into two sections, one for tasks still running
 * and one for finished ones, each headed by a TagInfo row. setTasks flattens the task lists into
 * adapterItems, and setDbInfos supplies the stored records that getView matches to each task by
 * URL to fill in title, cover and sizes. Each task row's action button, expand toggle and setting
 * actions (detail, re-download, delete, transfer) call into ResTaskManager, DownloadDbHelper,
 * GameDownloader and ActivityLauncher. Deletion always goes through pendingDeleteIds: a caller
 * fills that set with app ids, then removeTasks drops the matching records and tasks and clears
 * the set.
 */
package com.welvavan.ui.itemadapter.game;

import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.controller.resource.ResTaskManager;
import com.welvavan.controller.resource.bean.ResTaskFactory;
import com.welvavan.controller.resource.bean.ResTaskInfo;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.ConfirmDialog;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.module.GameInfo;
import com.welvavan.module.area.TagInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.ui.game.GameDownloader;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.progressbar.ProgressBarRect;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.share.dao.SelectRecode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter for the two-section download list; it also implements GameItemListener so the skin
 * engine can restyle its row views through applySkin.
 */
public class DownloadTaskItemAdapter extends BaseAdapter implements GameItemListener {
    private static final String TAG = "DownloadTaskItemAdapter";
    /**
     * Host activity, used for inflation, theme lookups, dialogs, toasts and launching other
     * screens.
     */
    private Activity activity;
    private LayoutInflater mInflater = null;
    /**
     * App ids of rows whose setting panel is open; the click handler in bindTaskHolder keeps at
     * most one id here, so opening one row closes any other.
     */
    private HashSet<Long> expandedAppIds = new HashSet<>();

    /**
     * One dialog instance shared by the clear-history and single-delete confirmations.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Installs finished files and may intercept a button click before any state handling runs.
     */
    private GameDownloader gameInstaller;

    /**
     * Screen width minus a 5dp margin on each side, in pixels.
     */
    private int contentWidth;
    /**
     * Tall cover size applied to movie tasks (65dp by 85dp, converted to pixels once here).
     */
    private int coverWidth;
    private int coverHeight;
    /**
     * Square 56dp cover size applied to every non-movie task.
     */
    private int smallCoverWidth;
    private int smallCoverHeight;

    /**
     * Converts every dp size once at construction, so binding rows only reassigns ready pixel
     * values to the cover's layout params.
     */
    public DownloadTaskItemAdapter(Activity context) {
        activity = context;
        mInflater = LayoutInflater.from(context);
        gameInstaller = new GameDownloader(context);
        confirmDialog = new ConfirmDialog(context);

        int w_spacing = DensityUtils.dipToPx(context, 5);
        int w_screen = DensityUtils.getScreenWidth(context);
        contentWidth = w_screen - w_spacing * 2;

        coverWidth = DensityUtils.dipToPx(context, 65);
        coverHeight = DensityUtils.dipToPx(context, 85);
        smallCoverWidth = DensityUtils.dipToPx(context, 56);
        smallCoverHeight = DensityUtils.dipToPx(context, 56);
    }

    /**
     * App ids, as strings, queued for removeTasks; each caller clears it, adds the ids to drop,
     * then calls removeTasks, which empties it again.
     */
    private HashSet<String> pendingDeleteIds = new HashSet<>();
    /**
     * Flattened rows: TagInfo headers followed by the ResTaskInfo entries of their section, in
     * display order.
     */
    private List<Object> adapterItems = new ArrayList<>();
    /**
     * Stored records that carry the display data (title, logo, size, package name) for the tasks;
     * matched to tasks by URL.
     */
    private List<ResDbInfo> dbInfos = new ArrayList<>();
    /**
     * Union of running and finished tasks, searched by URL when a record is removed.
     */
    private List<ResTaskInfo> allTasks = new ArrayList<>();
    private List<ResTaskInfo> downloadingTasks = new ArrayList<>();
    private List<ResTaskInfo> finishedTasks = new ArrayList<>();


    /**
     * When clear is false the incoming tasks are appended to the kept lists, but adapterItems is
     * always rebuilt from scratch. Example with 3 running and 2 finished tasks: position 0 is the
     * running tag, 1 to 3 the running tasks, position 4 (size + 1) the finished tag and 5 to 6 the
     * finished tasks.
     */
    public void setTasks(List<ResTaskInfo> downloadingTasks, List<ResTaskInfo> finishTasks,
                         boolean clear) {
        if (clear) {
            allTasks.clear();
            this.downloadingTasks.clear();
            finishedTasks.clear();
        }

        // Rebuilt on every call so header positions always follow the current list sizes.
        adapterItems.clear();
        TagInfo downloadingTag = new TagInfo("进行中");
        TagInfo finishedTag = new TagInfo("已完成");

        // A section and its header are added only when the passed list is non-empty, so an empty
        // section shows no header at all.
        if (!StringUtils.isEmptyList(downloadingTasks)) {
            this.downloadingTasks.addAll(downloadingTasks);
            allTasks.addAll(downloadingTasks);
            adapterItems.add(0, downloadingTag);
            adapterItems.addAll(1, this.downloadingTasks);
            if (!StringUtils.isEmptyList(finishTasks)) {
                finishedTasks.addAll(finishTasks);
                allTasks.addAll(finishTasks);
                // Offsets account for the running header at position 0, which shifts the finished
                // header past the running tasks.
                adapterItems.add(this.downloadingTasks.size() + 1, finishedTag);
                adapterItems.addAll(this.downloadingTasks.size() + 2, finishedTasks);
            }
        } else {
            // With no running tasks, the finished header moves up to position 0.
            if (!StringUtils.isEmptyList(finishTasks)) {
                finishedTasks.addAll(finishTasks);
                allTasks.addAll(finishTasks);
                adapterItems.add(0, finishedTag);
                adapterItems.addAll(1, finishedTasks);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the whole record list; rows bound afterwards look their data up here.
     */
    public void setDbInfos(List<ResDbInfo> downDbInfos) {
        dbInfos.clear();
        dbInfos.addAll(downDbInfos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return StringUtils.isEmptyList(adapterItems) ? 0 : adapterItems.size();
    }

    @Override
    public Object getItem(int position) {
        return adapterItems.get(position);
    }

    /**
     * Two view types, header and task, so the ListView hands back only a convertView of the same
     * type and the holder cast in getView matches.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a TagInfo is treated as a task row and cast to ResTaskInfo in
        // getView.
        Object item = getItem(position);
        if (item instanceof TagInfo) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Ids are plain positions, so they change whenever rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Standard view-holder pattern: a new row is inflated and its child views cached in a holder
     * stored as the view's tag; a recycled row reuses that holder, and binding then overwrites its
     * contents.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object data = getItem(position);
        int type = getItemViewType(position);

        if (type == 0) {
            TagInfo tagInfo = (TagInfo) data;
            TagViewHolder holder;
            if (convertView == null) {
                holder = new TagViewHolder();
                convertView = mInflater.inflate(R.layout.item_download_task_tag, null);
                holder.typeText = (TextView) convertView.findViewById(R.id.tv_downtype);
                holder.countText = (TextView) convertView.findViewById(R.id.tv_task_count);
                holder.clearRecordLayout = (LinearLayout) convertView.findViewById(R.id.ll_clear_record);
                convertView.setTag(holder);
            } else {
                holder = (TagViewHolder) convertView.getTag();
            }
            bindTagHolder(holder, tagInfo);
        } else if (type == 1) {
            ResTaskInfo taskInfo = (ResTaskInfo) data;
            TaskViewHolder holder;
            if (convertView == null) {
                holder = new TaskViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_down_task, null);
                holder.coverView = (PaintView) convertView.findViewById(R.id.avatar);
                holder.titleText = (EmojiTextView) convertView.findViewById(R.id.nick);
                holder.clearTypeText = (TextView) convertView.findViewById(R.id.tv_movie_clear);
                holder.sizeText = (TextView) convertView.findViewById(R.id.size);
                holder.versionText = (TextView) convertView.findViewById(R.id.tv_version);
                holder.categoryText = (TextView) convertView.findViewById(R.id.tv_movie_category);
                holder.actorText = (TextView) convertView.findViewById(R.id.tv_movie_actor);
                holder.progressSizeText = (TextView) convertView.findViewById(R.id.DownlistItemProgSize);
                holder.stateText = (TextView) convertView.findViewById(R.id.DownlistItemState);
                holder.progressBar = (ProgressBarRect) convertView.findViewById(R.id.DownlistItemProgress);
                holder.actionButton = (Button) convertView.findViewById(R.id.btn_download);
                holder.gameDescLayout = (LinearLayout) convertView.findViewById(R.id.ll_game_desc);
                holder.movieDescLayout = (LinearLayout) convertView.findViewById(R.id.ll_movie_desc);
                holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.rly_progress);

                holder.gameSettingLayout = (LinearLayout) convertView.findViewById(R.id.ll_game_download_setting);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_download_game_detail);
                holder.reloadLayout = (LinearLayout) convertView.findViewById(R.id.ll_download_game_reload);
                holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_download_game_delete);
                holder.transferLayout = (LinearLayout) convertView.findViewById(R.id.ll_game_transfer);
                convertView.setTag(holder);
            } else {
                holder = (TaskViewHolder) convertView.getTag();
            }

            bindTaskHolder(convertView, holder, taskInfo);
        }

        return convertView;
    }

    /**
     * The clear-history action is hidden on the running header; on the finished header it is shown
     * only when finishedTasks is non-empty, and the count is set only for a non-empty section.
     */
    private void bindTagHolder(TagViewHolder holder, TagInfo tagInfo) {
        holder.typeText.setText(tagInfo.getType());
        if (tagInfo.getType().equals("进行中")) {
            holder.clearRecordLayout.setVisibility(View.GONE);
            if (!StringUtils.isEmptyList(downloadingTasks)) {
                holder.countText.setText("(" + downloadingTasks.size() + ")");
            }
        } else {
            if (tagInfo.getType().equals("已完成") && !StringUtils.isEmptyList(finishedTasks)) {
                holder.clearRecordLayout.setVisibility(View.VISIBLE);
                holder.countText.setText("(" + finishedTasks.size() + ")");
            }

            // Tapping clear opens a confirm dialog whose checkbox decides whether downloaded files
            // are deleted along with the history.
            holder.clearRecordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View customView = mInflater.inflate(R.layout.dialog_delete_record, null);
                    final LinearLayout llDelRecord = (LinearLayout) customView.findViewById(R.id.ll_delete_record);
                    final CheckBox cbDelRecord = (CheckBox) customView.findViewById(R.id.cb_delete_record);
                    TextView tvTip = (TextView) customView.findViewById(R.id.tv_tip);
                    tvTip.setText("您确定要清空历史记录么？");

                    // The whole row toggles the checkbox, so tapping the label works as well as
                    // tapping the box.
                    llDelRecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cbDelRecord.setChecked(!cbDelRecord.isChecked());
                        }
                    });

                    // Confirm and title use the theme's green; cancel uses the secondary text
                    // colour.
                    int colorGreen =
                            com.skin.theme.ThemeUtils.getColor(activity, R.attr.textColorGreen);
                    int colorGray =
                            com.skin.theme.ThemeUtils.getColor(activity, android.R.attr.textColorSecondary);
                    confirmDialog.show("温馨提示", colorGreen, customView,
                            activity.getString(R.string.btn_commit), colorGreen, activity.getString(R.string.btn_cancel), colorGray,
                            true, new DialogHelper.DialogListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    // The checkbox value is read at confirm time, after the user
                                    // had a chance to toggle it.
                                    deleteSelected(cbDelRecord.isChecked());
                                }
                            });
                }
            });
        }
    }

    /**
     * Finds the stored record whose downloadingUrl or dataDownUrl equals the task URL; a task with
     * a null URL matches nothing. With no match the row's views and listeners are left as they
     * were before this call.
     */
    private void bindTaskHolder(final View view, TaskViewHolder holder, final ResTaskInfo taskInfo) {
        ResDbInfo data = null;
        for (ResDbInfo info : dbInfos) {
            if (taskInfo.url == null) {
                break;
            }
            if (taskInfo.url.equals(info.downloadingUrl) ||
                    taskInfo.url.equals(info.dataDownUrl)) {
                data = info;
                break;
            }
        }


        if (data != null) {
            // The placeholder follows day or night mode so the empty cover matches the current
            // skin while the logo loads.
            holder.coverView.setPlaceHolderResId(com.skin.theme.ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal);
            ActivityLauncher.loadImage(holder.coverView, data.applogo);
            final ResDbInfo dbInfo = data;
            final ResDbInfo tempData = data;
            final GameInfo gameInfo = ResDbInfo.getInfo(tempData);
            // Movie tasks get a quality badge and the tall cover; other tasks hide the badge and
            // use the small square cover. Both branches reset the size because a recycled row may
            // come from the other kind.
            if (isMovieTask(taskInfo)) {
                holder.clearTypeText.setVisibility(View.VISIBLE);
                setQualityBadge(holder.clearTypeText, gameInfo);
                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)holder.coverView.getLayoutParams();
                para.height = coverHeight;
                para.width = coverWidth;
                holder.coverView.setLayoutParams(para);
            } else {
                holder.clearTypeText.setVisibility(View.GONE);
                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)holder.coverView.getLayoutParams();
                para.height = smallCoverHeight;
                para.width = smallCoverWidth;
                holder.coverView.setLayoutParams(para);
            }
            // Title is cut to 10 characters and version to 12 by FormatUtils.truncate, keeping the
            // row text short.
            holder.titleText.setText(FormatUtils.truncate(dbInfo.apptitle, 10));
            holder.sizeText.setText(dbInfo.appsize + " MB");
            holder.versionText.setText("版本：" + FormatUtils.truncate(dbInfo.appversion, 12));
            holder.categoryText.setText(dbInfo.system);
            holder.actorText.setText(gameInfo.shortdesc);

            // The task is stored as the button's tag so the shared itemClickListener can recover
            // which row was tapped.
            holder.actionButton.setTag(taskInfo);
            holder.actionButton.setOnClickListener(itemClickListener);

            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openGameDetail(activity, dbInfo.appid);
                }
            });

            // Re-download: copies the task before removeTasks drops the original, deletes the file
            // but keeps the stored record (isDelRecord false), then restarts with the copy through
            // applyTaskInfo, which also saves the record again.
            holder.reloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingDeleteIds.clear();
                    pendingDeleteIds.add(String.valueOf(dbInfo.appid));
                    ResTaskInfo newTask = cloneTask(taskInfo);
                    removeTasks(true, true, false);
                    applyTaskInfo(dbInfo, newTask);
                }
            });

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same dialog layout as clear-history, but without a tip text set here.
                    View customView = mInflater.inflate(R.layout.dialog_delete_record, null);
                    final LinearLayout llDelRecord = (LinearLayout) customView.findViewById(R.id.ll_delete_record);
                    final CheckBox cbDelRecord = (CheckBox) customView.findViewById(R.id.cb_delete_record);

                    llDelRecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cbDelRecord.setChecked(!cbDelRecord.isChecked());
                        }
                    });

                    int color = com.skin.theme.ThemeUtils.getColor(activity, R.attr.textColorGreen);
                    confirmDialog.show("温馨提示", color, customView,
                            activity.getString(R.string.btn_commit), color, activity.getString(R.string.btn_cancel), color,
                            true, new DialogHelper.DialogListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    pendingDeleteIds.clear();
                                    pendingDeleteIds.add(String.valueOf(dbInfo.appid));
                                    // Here the checkbox sets isDelFile while isDelRecord is always
                                    // true, so the stored record is always deleted and the file
                                    // only when checked.
                                    removeTasks(true, cbDelRecord.isChecked(), true);
                                }
                            });
                }
            });

            // Sends the downloaded file to the transfer screen, stopping with a toast if the file
            // named by the download record is no longer on disk.
            holder.transferLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File existFile = new File(taskInfo.downloadRecord.dir, taskInfo.downloadRecord.name);
                    if (!existFile.exists()) {
                        ActivityLauncher.showToast(activity, "文件不存在，请确认文件是否被删除");
                        return;
                    }

                    SelectRecode recode = new SelectRecode();
                    // For fileType 5 the transfer name gets a .hpk suffix; other types use the
                    // bare title.
                    if (taskInfo.fileType == 5) {
                        recode.setFileName(dbInfo.apptitle + ".hpk");
                    } else {
                        recode.setFileName(dbInfo.apptitle);
                    }

                    recode.setFileSize(existFile.length());
                    recode.setStoragePath(existFile.getAbsolutePath());

                    // map the task's file type to the transfer record's file type
                    if (taskInfo.fileType == 0 || taskInfo.fileType == 5) {
                        recode.setFileType(1);
                        recode.setApkPkgName(dbInfo.packname);
                    } else if (taskInfo.fileType == 1 || taskInfo.fileType == 2) {
                        recode.setFileType(4);
                    } else if (taskInfo.fileType == 8) {
                        recode.setFileType(13);
                    } else if (taskInfo.fileType == 9) {
                        recode.setFileType(14);
                    } else if (taskInfo.fileType == 10) {
                        recode.setFileType(15);
                    } else if (taskInfo.fileType == 11) {
                        recode.setFileType(16);
                    } else if (taskInfo.fileType == 12) {
                        recode.setFileType(17);
                    } else if (taskInfo.fileType == 13) {
                        recode.setFileType(18);
                    } else if (taskInfo.fileType == 14) {
                        recode.setFileType(19);
                    } else if (taskInfo.fileType == 15) {
                        recode.setFileType(20);
                    } else if (taskInfo.fileType == 16) {
                        recode.setFileType(21);
                    } else if (taskInfo.fileType == 17) {
                        recode.setFileType(22);
                    } else if (taskInfo.fileType == 18) {
                        recode.setFileType(23);
                    } else if (taskInfo.fileType == 6 || taskInfo.fileType == 7 || taskInfo.fileType == 100) {
                        recode.setFileType(6);
                    }

                    // Marks the record as sent from position 5 for the transfer screen.
                    recode.setFromFilePosition(5);
                    ActivityLauncher.openFlashTransferWithRecord(activity, recode);
                }
            });

            // State-dependent text, buttons and progress are set before the expand state, and on
            // every bind, so a recycled row never shows another task's state.
            updateTaskHolder(holder, dbInfo, taskInfo);

            // The panel and arrow follow expandedAppIds on every bind, which keeps recycled rows
            // from carrying another row's open panel.
            if (expandedAppIds.contains(dbInfo.appid)) {
                holder.arrowView.setImageDrawable(
                        com.skin.theme.ThemeUtils.getDrawable(activity, R.attr.backgroundArrowUp));
                holder.gameSettingLayout.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setImageDrawable(
                        com.skin.theme.ThemeUtils.getDrawable(activity, R.attr.backgroundArrowDown));
                holder.gameSettingLayout.setVisibility(View.GONE);
            }

            view.findViewById(R.id.ly_game).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping an open row closes it; tapping any other row replaces the single
                    // open id. notifyDataSetChanged rebinds every row so the previously open one
                    // collapses.
                    if (expandedAppIds.contains(dbInfo.appid)) {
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

    /**
     * Shared handler for every row's action button. It matches the record only on downloadingUrl,
     * so a task whose URL only equals dataDownUrl returns without doing anything, and so does any
     * tap after which gameInstaller.intercept returns true.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResTaskInfo taskInfo = (ResTaskInfo) v.getTag();
            ResDbInfo data = null;
            for (ResDbInfo info : dbInfos) {
                if (!StringUtils.isEmpty(taskInfo.url) &&
                        taskInfo.url.equals(info.downloadingUrl)) {
                    data = info;
                    break;
                }
            }

            if (data == null) {
                return;
            }

            final GameInfo gameInfo = ResDbInfo.getInfo(data);
            if (gameInstaller.intercept(gameInfo)) {
                return;
            }

            // Finished tasks are installed; a fileType 5 task with no unzip path is sent back to
            // ResTaskManager with its title, file name, encoding and data URL filled from the game
            // info instead of installing.
            if (taskInfo.state == ResTaskInfo.State.SUCC.ordinal()) {

                File existFile = null;
                if (taskInfo.fileType == 5) {
                    if (StringUtils.isEmpty(taskInfo.unzipPath)) {
                        taskInfo.appTitle = gameInfo.getAppTitle();
                        taskInfo.finalFileName = gameInfo.filename;
                        taskInfo.encodeType = gameInfo.encode;
                        taskInfo.dataDownUrl = gameInfo.dataDownUrl;
                        ResTaskManager.getInstance().addTask(taskInfo);
                        return;
                    }
                    // For fileType 5 the unzipped path is installed; other types install the file
                    // named by the download record.
                    existFile = new File(taskInfo.unzipPath);
                } else {
                    existFile = new File(taskInfo.downloadRecord.dir, taskInfo.downloadRecord.name);
                }

                gameInstaller.install(activity, existFile, gameInfo);
                notifyDataSetChanged();
            } else if (taskInfo.state == ResTaskInfo.State.WAITING.ordinal() ||
                    taskInfo.state == ResTaskInfo.State.PREPARE.ordinal() ||
                    taskInfo.state == ResTaskInfo.State.DOWNLOAD_START.ordinal() ||
                    taskInfo.state == ResTaskInfo.State.DOWNLOAD_PROGRESS.ordinal()) {
                // Any task still waiting, preparing or downloading is paused by the tap.
                ResTaskManager.getInstance().pauseTask(taskInfo);
            } else if (taskInfo.state == ResTaskInfo.State.UNZIP_NOT_START.ordinal() ||
                    taskInfo.state == ResTaskInfo.State.XOR_ERROR.ordinal() ||
                    NetworkUtils.isConnected(activity)) {
                applyTaskInfo(data, taskInfo);
            } else {
                ActivityLauncher.showToast(activity, "当前没有网络，请稍后重试!");
            }
        }
    };

    /**
     * Copies only URL, extra, file type and file name into a fresh factory task; state, download
     * record and progress come from ResTaskFactory.create, so the copy starts a new download.
     */
    private ResTaskInfo cloneTask(ResTaskInfo oldTask) {
        ResTaskInfo newTask = ResTaskFactory.create();
        newTask.url = oldTask.url;
        newTask.extra = oldTask.extra;
        newTask.fileType = oldTask.fileType;
        newTask.filename = oldTask.filename;
        return newTask;
    }

    /**
     * Fields are filled in before addTask so the manager receives a complete task, and the record
     * is saved afterwards so it exists in the database even when it was just deleted by a
     * re-download.
     */
    private void applyTaskInfo(ResDbInfo info, ResTaskInfo taskInfo) {
        //update task info, restart download
        taskInfo.appTitle = info.apptitle;
        taskInfo.finalFileName = info.getFinalFileName();
        taskInfo.encodeType = info.getEncodeType();
        taskInfo.reserve = info.reserve6;
        taskInfo.dataDownUrl = info.dataDownUrl;
        ResTaskManager.getInstance().addTask(taskInfo);
        DownloadDbHelper.getInstance().save(info);
    }

    /**
     * File types 1 and 2 are the ones laid out as movies: tall cover, quality badge and movie
     * description area.
     */
    private boolean isMovieTask(ResTaskInfo taskInfo) {
        return taskInfo.fileType == 1 ||
                taskInfo.fileType == 2;
    }

    /**
     * Chooses the badge from text inside the version string, checked in the order written, so the
     * first marker found wins; a version containing none of them hides the badge.
     */
    private void setQualityBadge(TextView clearType, GameInfo gameInfo) {
        clearType.setVisibility(View.VISIBLE);
        String version = gameInfo.appversion;
        if (version.contains("高清")) {
            clearType.setText("高清");
            clearType.setBackgroundResource(R.drawable.bg_movie_type_gao_qing);
        } else if (version.contains("标清")) {
            clearType.setText("标清");
            clearType.setBackgroundResource(R.drawable.bg_movie_type_bd);
        } else if (version.contains("抢先")) {
            clearType.setText("抢先");
            clearType.setBackgroundResource(R.drawable.bg_movie_type_ts);
        } else {
            clearType.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the GameInfo from the record and then sets the state part of the row.
     */
    public void updateTaskHolder(TaskViewHolder holder, ResDbInfo dbInfo, ResTaskInfo taskInfo) {
        GameInfo gameInfo = ResDbInfo.getInfo(dbInfo);
        updateTaskState(holder, taskInfo, gameInfo);
    }

    /**
     * Each branch sets which of the three areas (game description, movie description, progress) is
     * visible together with the button label and clickability. The transfer action is hidden first
     * and shown again only for the unzip-waiting and finished states, since recycled rows may
     * still show it.
     */
    private void updateTaskState(TaskViewHolder holder, ResTaskInfo taskInfo,
                                 GameInfo gameInfo) {
        String percent = "正在连接...";
        holder.transferLayout.setVisibility(View.GONE);
        if (taskInfo.downloadRecord != null) {
            DownloadRecord record = taskInfo.downloadRecord;
            // The percentage text replaces the default connecting label only when the total is
            // known, which also keeps a zero total out of the progress formatting.
            if (record.total != 0) {
                percent = FormatUtils.formatProgress((int) record.progress, (int) record.total);
            }

            // When the file is gone the button offers upgrade or open for an installed package,
            // and plain download plus a deleted-file note in the size text when it is not
            // installed.
            if (taskInfo.state == ResTaskInfo.State.FILE_DELETE.ordinal()) {
                Logger.info(TAG, "reloadProgress when file not exists!");
                holder.gameDescLayout.setVisibility(View.VISIBLE);
                holder.movieDescLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                if (AndroidApkPackage.isInstalled(activity, gameInfo.packname)) {
                    if (AndroidApkPackage.needsUpdate(activity, gameInfo.packname, gameInfo.versionCode)) {
                        setButtonStyle(holder.actionButton, "升级", true);
                    } else {
                        setButtonStyle(holder.actionButton, "打开", true);
                    }
                } else {
                    setButtonStyle(holder.actionButton, "下载", true);
                    holder.sizeText.setText("文件已删除");
                }
            } else if (taskInfo.state == ResTaskInfo.State.XOR_DECODE_START.ordinal()) {
                Logger.info(TAG, "reloadProgress when apk data packet decode starting");
                setButtonStyle(holder.actionButton, "解码中", false);
                holder.gameDescLayout.setVisibility(View.VISIBLE);
                holder.movieDescLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
            } else if (taskInfo.state == ResTaskInfo.State.XOR_ERROR.ordinal()) {
                Logger.info(TAG, "reloadProgress when apk data packet not decode");
                setButtonStyle(holder.actionButton, "解码", true);
                holder.gameDescLayout.setVisibility(View.VISIBLE);
                holder.sizeText.setText("Apk解码失败");
                holder.movieDescLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
            } else if (taskInfo.state == ResTaskInfo.State.DOWNLOAD_ERROR.ordinal()) {
                Logger.debug(TAG, "reloadProgress when error = " + record.error
                        + ", total = " + record.total
                        + ", progress = " + record.progress);
                holder.gameDescLayout.setVisibility(View.GONE);
                holder.movieDescLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                // An interrupt error and any other error show different messages, but both keep
                // the bar stopped at the last progress and offer continue.
                boolean isPause = DownloadErrorChecker.isInterruptError(record.error);
                if (isPause) {
                    setProgressInfo(holder, "", "不小心中断啦，请继续下载", (int) record.total, (int) record.progress, true);
                } else {
                    setProgressInfo(holder, "", "不小心出错啦，请重新下载", (int) record.total, (int) record.progress, true);
                }
                setButtonStyle(holder.actionButton, "继续", true);
            } else if (taskInfo.state == ResTaskInfo.State.DOWNLOAD_PAUSE.ordinal()) {
                // A paused task keeps its percentage and a stopped bar at the recorded progress.
                Logger.debug(TAG, "reloadProgress when pause ", new Object[0]);
                holder.gameDescLayout.setVisibility(View.GONE);
                holder.movieDescLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                setButtonStyle(holder.actionButton, "继续", true);
                setProgressInfo(holder, percent, "已暂停", (int) record.total, (int) record.progress, true);
            } else if (taskInfo.state == ResTaskInfo.State.UNZIP_NOT_START.ordinal()) {
                Logger.debug(TAG, "reloadProgress when unzip not start ", new Object[0]);
                setButtonStyle(holder.actionButton, "解压安装", true);
                holder.gameDescLayout.setVisibility(View.VISIBLE);
                holder.movieDescLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.transferLayout.setVisibility(View.VISIBLE);
            } else if (taskInfo.state == ResTaskInfo.State.UNZIP_START.ordinal()) {
                Logger.debug(TAG, "reloadProgress when unzip not start ", new Object[0]);
                setButtonStyle(holder.actionButton, "解压开始", false);
                holder.gameDescLayout.setVisibility(View.VISIBLE);
                holder.movieDescLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
            } else if (taskInfo.state == ResTaskInfo.State.UNZIP_PROGRESSING.ordinal()) {
                Logger.debug(TAG, "reloadProgress when unzip start ", new Object[0]);
                // Example: 30 of 120 units unzipped gives 0.25, then 25 after scaling to percent,
                // so the disabled button reads the unzip label with 25%.
                float progress = (float) taskInfo.unzipProgress.progress / taskInfo.unzipProgress.length;
                int progressResult = (int) (progress * 100);
                String txt = "解压" + progressResult + "%";
                setButtonStyle(holder.actionButton, txt, false);
                holder.gameDescLayout.setVisibility(View.VISIBLE);
                holder.movieDescLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
            } else if (taskInfo.state == ResTaskInfo.State.SUCC.ordinal()) {
                // Finished APK-style types (0 and 5) first offer install and others open;
                // updateInstallButton may then change the label for an installed package.
                if (taskInfo.fileType == 0 || taskInfo.fileType == 5) {
                    setButtonStyle(holder.actionButton, "安装", true);
                } else {
                    setButtonStyle(holder.actionButton, "打开", true);
                }
                updateInstallButton(holder, gameInfo);
                holder.transferLayout.setVisibility(View.VISIBLE);
                // Finished rows show the movie description for movie types and the game
                // description for all others.
                holder.gameDescLayout.setVisibility(isMovieTask(taskInfo) ? View.GONE : View.VISIBLE);
                holder.movieDescLayout.setVisibility(isMovieTask(taskInfo) ? View.VISIBLE : View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
            } else {
                // Every other state with a record counts as downloading: progress area shown, bar
                // running, button offers pause.
                holder.gameDescLayout.setVisibility(View.GONE);
                holder.movieDescLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                setButtonStyle(holder.actionButton, "暂停", true);
                setProgressInfo(holder, percent, "下载中", (int) record.total, (int) record.progress, false);
            }
        } else {
            // With no download record the row shows waiting, a disabled button and an empty bar
            // out of 100.
            holder.gameDescLayout.setVisibility(View.GONE);
            holder.movieDescLayout.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            setButtonStyle(holder.actionButton, "等待中", false);
            setProgressInfo(holder, percent, "等待中", 100, 0, false);
        }
    }

    /**
     * Only acts when the package is installed: install if the installed version needs updating,
     * open otherwise. For a package that is not installed the caller's label stays.
     */
    private void updateInstallButton(TaskViewHolder holder, GameInfo gameInfo) {
        if (AndroidApkPackage.isInstalled(activity, gameInfo.packname)) {
            if (AndroidApkPackage.needsUpdate(activity, gameInfo.packname, gameInfo.versionCode)) {
                setButtonStyle(holder.actionButton, "安装", true);
            } else {
                setButtonStyle(holder.actionButton, "打开", true);
            }
        }
    }

    /**
     * The stop flag is passed to the bar: true for paused and error rows, false for waiting and
     * running ones.
     */
    private void setProgressInfo(TaskViewHolder holder, String percent, String state, int max,
                                 int progress, boolean stop) {
        holder.progressSizeText.setText(percent);
        holder.stateText.setText(state);
        holder.progressBar.setMax(max);
        holder.progressBar.setProgress(progress);
        holder.progressBar.setStopped(stop);
    }

    /**
     * 设置按钮样式、状态 (按钮可用、不可用。颜色样式会有所不同)
     */
    private void setButtonStyle(Button button, String txt, boolean clickable) {
        // Colour is chosen from the label text, so labels must match these literals exactly.
        // Example: the pause label with clickable true turns grey, continue turns red, and a
        // clickable label not listed keeps the green default.
        button.setText(txt);
        button.setClickable(clickable);
        int drawableAttr = R.attr.drawableDownButtonGreen;
        int colorAttr = R.attr.colorDownButtonGreen;

        if (clickable) {
            if (txt.equals("下载") || txt.equals("暂停") || txt.equals("等待中") || txt.equals("解码")) {
                drawableAttr = R.attr.drawableDownButtonGrey;
                colorAttr = R.attr.colorDownButtonGrey;
            } else if (txt.equals("打开")) {
                drawableAttr = R.attr.drawableDownButtonGreen;
                colorAttr = R.attr.colorDownButtonGreen;
            } else if (txt.equals("继续") || txt.equals("升级") || txt.equals("安装") || txt.equals("解压安装")) {
                drawableAttr = R.attr.drawableDownButtonRed;
                colorAttr = R.attr.colorDownButtonRed;
            }
        } else {
            drawableAttr = R.attr.drawableDownButtonGrey;
            colorAttr = R.attr.colorDownButtonGrey;
        }

        button.setBackgroundDrawable(com.skin.theme.ThemeUtils.getDrawable(activity, drawableAttr));
        button.setTextColor( com.skin.theme.ThemeUtils.getColorStateList(activity, colorAttr));
    }

    /**
     * Queues the app id of every finished task whose URL equals a record's downloadingUrl; several
     * records with the same URL each add their own id, and the set drops repeats. Stored records
     * are always removed, files only when isDelFile is set.
     */
    public void deleteSelected(boolean isDelFile) {
        pendingDeleteIds.clear();
        for (ResTaskInfo taskInfo : finishedTasks) {
            for (ResDbInfo info : dbInfos) {
                if (taskInfo == null) {
                    continue;
                }
                if (!StringUtils.isEmpty(taskInfo.url) &&
                        taskInfo.url.equals(info.downloadingUrl)) {
                    pendingDeleteIds.add(String.valueOf(info.appid));
                }
            }
        }
        removeTasks(true, isDelFile, true);
    }

    /**
     * With toDel false nothing is removed and the queue is only cleared. Otherwise each queued id
     * is parsed, its record found in dbInfos, its task and file handled by deleteTaskFile, and the
     * record and matching task removed from every local list. A failure for one id is logged and
     * the loop moves on to the next id.
     */
    public void removeTasks(boolean toDel, boolean isDelFile, boolean isDelRecord) {
        if (toDel) {
            for (String gameID : pendingDeleteIds) {
                try {
                    long appid = Long.parseLong(gameID);
                    ResDbInfo delteItem = null;
                    for (ResDbInfo info : dbInfos) {
                        if (appid == info.appid) {
                            deleteTaskFile(info, isDelFile, isDelRecord);
                            delteItem = info;
                            break;
                        }
                    }

                    if (delteItem != null) {
                        // Only the task row is taken out of adapterItems; section headers stay,
                        // and their counts come from the list sizes when rebound.
                        dbInfos.remove(delteItem);
                        ResTaskInfo taskInfo = null;
                        for (ResTaskInfo info : allTasks) {
                            if (delteItem.downloadingUrl.equals(info.url)) {
                                taskInfo = info;
                                break;
                            }
                        }

                        // When no task matches, taskInfo stays null and these removals change
                        // nothing. The record has still been dropped from dbInfos.
                        allTasks.remove(taskInfo);
                        downloadingTasks.remove(taskInfo);
                        finishedTasks.remove(taskInfo);
                        adapterItems.remove(taskInfo);
                    }

                    // Called once per queued id, so deleting several ids refreshes the list
                    // several times.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.error(TAG, "delete task erro Exception = " + e);
                }
            }
        }
        // Cleared on every path so a later call never reuses ids from this one.
        pendingDeleteIds.clear();
    }

    /**
     * Re-reads the record from the database by app id rather than using the in-memory one, finds
     * the manager task by the stored downloadingUrl and download file type, and deletes it with or
     * without its file. The database record is removed only when isDelRecord is set.
     */
    private void deleteTaskFile(ResDbInfo info, boolean isDelFile, boolean isDelRecord) {
        if (info != null) {
            Logger.debug(TAG, "delete file ever download");
            ResDbInfo resInfo = DownloadDbHelper.getInstance().query(info.appid);
            GameInfo gameInfo = ResDbInfo.getInfo(resInfo);

            if (resInfo != null) {
                ResTaskInfo taskInfo = ResTaskManager.getInstance().findTask(resInfo.downloadingUrl, gameInfo.downFileType);
                ResTaskManager.getInstance().deleteTask(taskInfo, isDelFile);
                if (isDelRecord) {
                    DownloadDbHelper.getInstance().delete(resInfo.appid);
                }
            }
        }
    }

    /**
     * Maps every themed view id in both row layouts to its theme attribute, so a skin change
     * restyles headers and task rows alike.
     */
    @Override
    public void applySkin(ListViewSkinSetter setter) {
        setter.backgroundColor(R.id.item_split, R.attr.splitColor)
                .brightness(R.id.avatar, R.attr.valBrightness)
                .textColor(R.id.tv_downtype, android.R.attr.textColorSecondary)
                .textColor(R.id.tv_task_count, android.R.attr.textColorSecondary)
                .textColor(R.id.tv_clear_record, R.attr.textColorGreen)
                .backgroundDrawable(R.id.rly_crack, R.attr.listSelector)
                .textColor(R.id.nick, android.R.attr.textColorPrimary)
                .textColor(R.id.tv_movie_clear, android.R.attr.textColorSecondary)
                .textColor(R.id.DownlistItemState, android.R.attr.textColorSecondary)
                .textColor(R.id.DownlistItemProgSize, android.R.attr.textColorSecondary)
                .textColor(R.id.tv_detail, android.R.attr.textColorSecondary)
                .textColor(R.id.tv_re_download, android.R.attr.textColorSecondary)
                .textColor(R.id.tv_transfer, android.R.attr.textColorSecondary)
                .textColor(R.id.tv_delete, android.R.attr.textColorSecondary)
                .backgroundDrawable(R.id.ll_download_game_detail, R.attr.listSelector)
                .backgroundDrawable(R.id.ll_download_game_reload, R.attr.listSelector)
                .backgroundDrawable(R.id.ll_game_transfer, R.attr.listSelector)
                .backgroundDrawable(R.id.ll_download_game_delete, R.attr.listSelector)
                .backgroundColor(R.id.ll_game_download_setting, R.attr.splitColorDim);
    }

    /**
     * Caches the child views of a task row, inflated from listitem_down_task, so rebinding a
     * recycled row skips findViewById.
     */
    private static class TaskViewHolder {
        public PaintView coverView;
        public EmojiTextView titleText;
        public TextView clearTypeText;
        public TextView sizeText;
        public TextView versionText;
        public TextView categoryText;
        public TextView actorText;
        public TextView progressSizeText;
        public TextView stateText;
        public ProgressBarRect progressBar;
        public Button actionButton;
        public LinearLayout gameDescLayout;
        public LinearLayout movieDescLayout;
        public RelativeLayout progressLayout;
        public LinearLayout gameSettingLayout;
        public ImageView arrowView;

        /**
         * The four actions inside the expandable setting panel.
         */
        public LinearLayout detailLayout;
        public LinearLayout reloadLayout;
        public LinearLayout deleteLayout;
        public LinearLayout transferLayout;
    }

    /**
     * Caches the child views of a section header row: label, task count and the clear-history
     * action.
     */
    private static class TagViewHolder {
        public TextView typeText;
        public TextView countText;
        public LinearLayout clearRecordLayout;
    }

}
