/*
 * Shows the transfer history as a ListView of sent and received file records and lets the user act
 * on each row. Records are never owned here: loadHistory asks SocketManager to load,
 * RefreshCallback hops to the main-looper handler, and reloadRecords copies
 * SocketManager.getRecords() into the local list, marks the first record of each display-time run,
 * notifies the adapter and switches between list and empty views. ShareEvent messages arrive
 * through eventCallback and call refreshList, which recopies the records and either fully rebinds
 * or only status-updates the rows on screen. Visibility changes from setVisibleToUser, onResume
 * and onPause drive reloads and popup dismissal, and onTrimMemory drops the list while hidden.
 */
package com.welvavan.share.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.framework.AppContext;
import com.welvavan.framework.base.exception.NoAvailableDiskSpaceException;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.FileRecode;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.manager.DownloadState;
import com.welvavan.share.translate.manager.socket.SocketManager;
import com.welvavan.share.util.AnimationHelper;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileTypeUtils;
import com.welvavan.share.util.IntentFactory;
import com.welvavan.share.util.LoadCallback;
import com.welvavan.share.view.identity.AccountIdentity;
import com.welvavan.share.view.identity.ShareState;
import com.welvavan.share.view.popup.DeleteConfirmPopup;
import com.welvavan.share.view.popup.RecordOperatePopup;
import com.welvavan.share.view.service.ThumbnailLoader;
import com.welvavan.share.view.view.BaseFragment;
import com.shareapp.ishare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the inherited visibleToUser flag from BaseFragment and overrides its hooks
 * isSelectMode, setVisibleToUser, clearSelection and getCheckedImages, which expose the reshared
 * row's icon views.
 */
public class HistorySendFragment extends BaseFragment {

    /**
     * Log tag used by the debug logging in bindSenderItem and updateSenderStatus.
     */
    private static final String TAG = "HistorySendFragment";
    /**
     * Taken from the inflated root view in onCreateView, so it stays null until the view exists;
     * toasts, image sizing and the FragmentActivity cast in showConfirmDialog all depend on it.
     */
    Context mContext;
    View rootView;
    ListView recordList;
    RecordAdapter adapter;
    /**
     * Adapter-backed local copy of SocketManager's records, refilled in place on every reload; it
     * is null before initViews and again after onTrimMemory, and both getCount and refreshList
     * treat null as "nothing to show".
     */
    List<FileRecode> records = null;
    /**
     * Index of the row whose reshare action was last tapped, or -1 for none; getCheckedImages
     * matches it against holder positions and clearSelection resets it.
     */
    int selectedPosition = -1;
    AnimationHelper shareHelper;
    int maxCount = 1000;

    LinearLayout noDataLayout;
    ImageView noDataImage;
    TextView noDataText;
    ProgressBar loadProgress;
    /**
     * Main-looper handler created in onCreate; every delayed load, callback hop and click action
     * is posted here, and onDestroy removes them all.
     */
    private Handler handler;
    /**
     * Time of the last completed load, 0 until RefreshCallback first fires; loadHistory passes it
     * to SocketManager both to test staleness and to load.
     */
    private long lastLoadTime = 0;
    /**
     * The one record popup that may be open; showPopupMenu replaces it and dismissPopup closes it
     * when the fragment is hidden or paused.
     */
    RecordOperatePopup popupMenu = null;
    LinearLayout listLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events can arrive before initViews has
        // created the list; refreshList then sees records still null and does nothing.
        EventNotifyCenter.add(ShareEvent.class, eventCallback);
        // Bound to the main looper so posted runnables touch views on the UI thread whichever
        // thread posts them.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment machinery, not by this call.
        rootView = inflater.inflate(R.layout.fragment_history_send, container, false);
        mContext = rootView.getContext();
        // Must run before returning so that records, adapter and the empty-state views exist
        // before any load result or event is handled.
        initViews();
        return rootView;
    }

    /**
     * Creates an empty records list and the adapter, looks up the list and empty-state views, then
     * starts in the loading state until the first load reaches reloadRecords.
     */
    private void initViews() {
        shareHelper = new AnimationHelper();
        // A fresh empty list makes getCount return 0, so the list shows no rows until
        // reloadRecords fills it.
        this.records = new ArrayList<FileRecode>();
        this.recordList = (ListView) this.rootView.findViewById(R.id.recode_list);
        this.recordList.setVerticalScrollBarEnabled(true);
        this.adapter = new RecordAdapter();
        this.recordList.setAdapter(adapter);

        noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data_layout);
        listLayout = (LinearLayout) rootView.findViewById(R.id.list_layout);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        loadProgress = (ProgressBar) rootView.findViewById(R.id.load_progress_bar);
        noDataImage = (ImageView) rootView.findViewById(R.id.no_data_image);
        showLoading();
    }

    /**
     * Shows the placeholder area with the loading text and spinner and hides the list and the
     * empty image; each view is null-checked so this can be called before initViews has found
     * them.
     */
    public void showLoading() {
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.VISIBLE);
        }
        if (noDataText != null) {
            noDataText.setText(getContext().getString(R.string.item_loading));
        }
        if (listLayout != null) {
            listLayout.setVisibility(View.GONE);
        }
        if (loadProgress != null) {
            loadProgress.setVisibility(View.VISIBLE);
        }
        if (noDataImage != null) {
            noDataImage.setVisibility(View.GONE);
        }
    }

    /**
     * Picks between the list and the "no history" placeholder by record count; it skips everything
     * when records is null, and unlike showLoading it reads the views without null checks, so it
     * must run after initViews.
     */
    private void refreshEmptyState() {
        if (records != null) {
            int n = records.size();
            if (n > 0) {
                showList();
            } else {
                listLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(getContext().getString(R.string.no_history));
                loadProgress.setVisibility(View.GONE);
                noDataImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes the list container visible and hides the placeholder and its image.
     */
    public void showList() {
        listLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        loadProgress.setVisibility(View.VISIBLE);
        noDataImage.setVisibility(View.GONE);
    }

    /**
     * Shows the loading state only when no rows are displayed and SocketManager reports the last
     * load time as stale, then schedules the actual load; with rows already visible the old list
     * stays up while new data is fetched.
     */
    private void loadHistory() {
        if ((records == null || records.size() == 0)
                && SocketManager.getInstance().isStale(lastLoadTime)) {
            showLoading();
        }
        if (handler != null) {
            // The load runs 500 ms later on the main handler; if onDestroy clears the handler
            // first, the load never starts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SocketManager.getInstance().loadRecords(new RefreshCallback(), lastLoadTime);
                }
            }, 500L);
        }
    }

    /**
     * Unregisters from event delivery and removes every pending runnable (a null token matches
     * all), so no delayed load or posted reload runs against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(eventCallback);
        if (handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Each annotated method is invoked for the matching ShareEvent message; all but the init
     * handler recopy records from SocketManager and rebind the visible rows.
     */
    private CallbackHandler eventCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = ShareEvent.RECORDS_REFRESH)
        public void onRefreshRecord() {
            // Asks SocketManager to refresh its records before refreshList copies getRecords() and
            // fully rebinds the visible rows.
            SocketManager.getInstance().refreshRecords();
            refreshList(true);
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.RECORDS_PROGRESS)
        public void onRefreshProgress() {
            // Progress ticks use the light path: refreshVisibleItems with false only rewrites
            // status text, colours and progress bars, not icons or names.
            refreshList(false);
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.RECORDS_RELOAD)
        public void onRecordOperate() {
            // Takes the full reload path, which also updates the empty-state views, unlike
            // refreshList.
            reloadRecords();
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.RECORDS_INIT)
        public void onRecordInitData() {

        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.ZIP_PROGRESS)
        public void onFileZipProgress() {
            // Zip progress needs a full rebind because the zip percentage for sent files is
            // written only in bindSenderItem's fallback branch, not by the lighter DOWNLOADING
            // update.
            refreshList(true);
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.UNZIP_PROGRESS)
        public void onFileUnzipProgress() {
            refreshList(true);
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.UNZIP_FINISH)
        public void onFileUnzipFinish(String destinationPath, FileRecode recode, boolean isDir) {
            refreshList(true);
            if (isDir) {
                ToastUtil.makeText(mContext, recode.getFileName() + "已经成功解压到" + destinationPath, Toast.LENGTH_LONG).show();
            }
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.HPK_UNZIP_PROGRESS)
        public void onHpkUnzipProgress() {
            refreshList(true);
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.HPK_UNZIP_ERROR)
        public void onHpkUnzipError(Throwable th) {
            // Rebinds the rows so unzip failure state set on the record appears in the list.
            refreshList(true);
            if (th instanceof NoAvailableDiskSpaceException) {
            }
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.HPK_UNZIP_FINISH)
        public void onHpkUnzipFinish(FileRecode recode) {
            refreshList(true);
            // Reports success with a long toast that starts with the record's file name.
            ToastUtil.makeText(mContext, recode.getFileName() + "解压成功", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Passed to SocketManager.loadRecords; posting to the main-looper handler makes reloadRecords
     * run on the UI thread whichever thread calls onLoaded.
     */
    class RefreshCallback implements LoadCallback {

        @Override
        public void onLoaded(Object data) {
            // The timestamp is taken before the post, and the data argument is ignored because
            // reloadRecords reads SocketManager.getRecords() directly.
            lastLoadTime = System.currentTimeMillis();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadRecords();
                    }
                });
            }
        }
    }

    /**
     * Serves four row layouts chosen by sender/receiver and whether the record starts a time
     * group; each row's holder is stored as the view tag with the row's position, which
     * refreshVisibleItems and getCheckedImages use to find rows without going through getView.
     */
    class RecordAdapter extends BaseAdapter {
        boolean busy = false;

        public void setBusy(boolean flag) {
            busy = flag;
        }

        @Override
        public int getCount() {

            // Reports 0 rows when records is null, which happens after onTrimMemory, so the list
            // simply empties.
            return HistorySendFragment.this.records != null ? HistorySendFragment.this.records.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            // Returns the position itself rather than the record; rows read records directly by
            // index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Distinct view-type ids combining direction and time-group start; getItemViewType picks
         * one and getView switches on it.
         */
        private static final int senderItemType = 0x1001;
        private static final int receiverItemType = 0x1002;
        private static final int senderTimeType = 0x1003;
        private static final int receiverTimeType = 0x1004;

        @Override
        public int getItemViewType(int position) {
            // Returns 0 for an out-of-range position or a null record; getView has no case for 0
            // and hands back the given convertView.
            if (HistorySendFragment.this.records != null && position < getCount()) {
                FileRecode his = HistorySendFragment.this.records.get(position);
                if (his != null) {
                    // Example: a received record with isTimeFirst true maps to receiverTimeType,
                    // which adds the group header button; a sent record without it maps to
                    // senderItemType.
                    return his.isSender() ? (his.isTimeFirst() ? senderTimeType : senderItemType) : (his.isTimeFirst() ? receiverTimeType : receiverItemType);
                }
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each branch reuses convertView only when its tag holds the matching holder class, so
            // a recycled view of another layout is replaced by a newly inflated one.
            int type = getItemViewType(position);
            switch (type) {
                case senderItemType:
                    convertView = createSenderItemView(type, position, convertView, parent);
                    break;
                case receiverItemType:
                    convertView = createReceiverItemView(type, position, convertView, parent);
                    break;
                case senderTimeType:
                    convertView = createSenderTimeView(type, position, convertView, parent);
                    break;
                case receiverTimeType:
                    convertView = createReceiverTimeView(type, position, convertView, parent);
                    break;
            }
            return convertView;
        }

        /**
         * Reuses the row when its tag is a SendItemHolder, otherwise inflates the plain sender
         * layout and binds its child views once; data is rebound on every call.
         */
        private View createSenderItemView(int type, int position, View convertView, ViewGroup parent) {
            SendItemHolder itemHolder = null;
            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag instanceof SendItemHolder) {
                    itemHolder = (SendItemHolder) tag;
                }
            }
            if (itemHolder == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_record_sender_1, parent, false);
                itemHolder = new SendItemHolder();
                bindSenderViews(itemHolder, convertView);
                convertView.setTag(itemHolder);
            }
            bindSenderItem(convertView, position, itemHolder);
            // Stored after binding so later partial refreshes and getCheckedImages can map this
            // view back to its record index.
            itemHolder.position = position;
            return convertView;
        }

        /**
         * Same reuse scheme as createSenderItemView but with the sender layout that carries a
         * group header button showing the record's display time.
         */
        private View createSenderTimeView(int type, int position, View convertView, ViewGroup parent) {
            SendTimeHolder itemHolder = null;
            if (convertView != null) {
                final Object tag = convertView.getTag();
                if (tag instanceof SendTimeHolder) {
                    itemHolder = (SendTimeHolder) tag;
                }
            }
            if (itemHolder == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_record_sender, parent, false);
                itemHolder = new SendTimeHolder();
                itemHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_sender_content);
                bindSenderViews(itemHolder, convertView);

                itemHolder.groupName = (Button) convertView.findViewById(R.id.group_name);
                convertView.setTag(itemHolder);
            }
            bindSenderItem(convertView, position, itemHolder);

            // The header is filled only for a record marked isTimeFirst; getItemViewType already
            // chose this layout for such records, so the check matches the type decision made in
            // getView.
            if (HistorySendFragment.this.records != null && position < HistorySendFragment.this.records.size()) {
                FileRecode record = HistorySendFragment.this.records.get(position);
                if (record != null) {
                    if (record.isTimeFirst()) {
                        itemHolder.groupName.setText(record.getDisplayTime());
                    }
                }

            }
            itemHolder.position = position;
            return convertView;
        }

        /**
         * Looks up the child views shared by both sender layouts and caches them in the holder, so
         * binding never calls findViewById again.
         */
        public void bindSenderViews(SendHolder itemHolder, View convertView) {
            itemHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_sender_content);
            itemHolder.senderImage = (PaintView) convertView.findViewById(R.id.sender_image);
            itemHolder.receiverNick = (TextView) convertView.findViewById(R.id.receiver_nick);
            itemHolder.fileTypeIcon = (PaintView) convertView.findViewById(R.id.file_type_icon);
            itemHolder.fileTagIcon = (ImageView) convertView.findViewById(R.id.file_tag_icon);
            itemHolder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            itemHolder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
            itemHolder.processText = (TextView) convertView.findViewById(R.id.process);
            itemHolder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.more_layout);

        }

        /**
         * Binds one sent record into a holder; it does nothing when the position is past the end
         * or the record is null, and each call replaces the click listener so the popup uses the
         * record captured at this bind.
         */
        public void bindSenderItem(View view, final int position, SendHolder itemHolder) {
            if (HistorySendFragment.this.records != null && position < HistorySendFragment.this.records.size()) {
                final FileRecode record = HistorySendFragment.this.records.get(position);
                if (record != null) {
                    itemHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (handler != null) {
                                // The click only posts the popup request, so showPopupMenu runs in
                                // a later main-loop message after click handling has returned.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPopupMenu(position, record,
                                                itemHolder.contentLayout,
                                                itemHolder.fileTypeIcon);
                                    }

                                });
                            }
                        }
                    });
                    // Builds the avatar URI from the icon AccountIdentity returns for the record's
                    // sender icon id, converted to a string.
                    String iconPath = ThumbnailLoader.buildUri(AccountIdentity.getInstance()
                            .getIconById(record.getSenderIcon()) + "", 5);
                    // Loads the avatar cropped to centre and resized to 40 dp on both sides, with
                    // the same drawable as placeholder and error image.
                    itemHolder.senderImage
                            .setUri(ImageUtils.toUri(iconPath))
                            .noOp()
                            .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                            .setResizeOptions((int) DensityUtils.dp2px(mContext.getResources(), 40.0F), (int) DensityUtils.dp2px(mContext.getResources(), 40.0F))
                            .setPlaceHolderResId(R.drawable.cat_5).setErrorResId(R.drawable.cat_5)
                            .tagIgnored(mContext)
                            .loadImage();

                    // The receiver line is the localized "send to" prefix followed directly by the
                    // receiver's nickname.
                    itemHolder.receiverNick.setText(getContext().getString(R.string.send_file_to)
                            + record.getReceiverNick());

                    // The file-type icon is resolved by ThumbnailLoader from type, package name,
                    // storage path and file id.
                    ThumbnailLoader.setIcon(getActivity(), itemHolder.fileTypeIcon,
                            record.getFileType(), record.getApkPkgName(), record.getStoragePath(), record.getFileID());
                    // getTagIcon returns 0 when a type has no tag badge; hiding the badge
                    // explicitly matters because a recycled row may still show the previous
                    // record's badge.
                    if (FileTypeUtils.getTagIcon(record.getFileType()) != 0) {
                        itemHolder.fileTagIcon.setVisibility(View.VISIBLE);
                        itemHolder.fileTagIcon.setImageResource(FileTypeUtils.getTagIcon(record.getFileType()));
                    } else {
                        itemHolder.fileTagIcon.setVisibility(View.GONE);
                    }
                    itemHolder.fileName.setText(record.getFileName());
                    itemHolder.fileSize.setText(FileTypeUtils.formatSize(record.getFilesize()));
                    // Status area by download state: DONE hides it, DOWNLOADING shows an orange
                    // percentage, FAILED shows grey failure text, and any other state falls
                    // through to the zip or waiting text.
                    if (record.getDownLoadState() == DownloadState.DONE) {
                        itemHolder.moreLayout.setVisibility(View.GONE);
                    } else if (record.getDownLoadState() == DownloadState.DOWNLOADING) {
                        itemHolder.moreLayout.setVisibility(View.VISIBLE);
                        // Example: a download process of 42 is shown as "42%".
                        itemHolder.processText.setText(record.getDownloadProcess() + "%");
                        itemHolder.processText.setTextColor(getResources().getColor(R.color.text_orange));
                    } else if (record.getDownLoadState() == DownloadState.FAILED) {
                        itemHolder.moreLayout.setVisibility(View.VISIBLE);
                        itemHolder.processText.setText(getContext().getString(R.string.send_file_failed));
                        itemHolder.processText.setTextColor(getResources().getColor(R.color.text_grew_8f8f8f));
                    } else {
                        itemHolder.moreLayout.setVisibility(View.VISIBLE);

                        Logger.debug(TAG, "unzip file, record = " + record.toString());
                        // While zipping, the text is the zip label, a space and the zip progress,
                        // for example the label followed by " 30%"; otherwise it shows the grey
                        // waiting text.
                        if (record.isZipping()) {
                            itemHolder.processText.setText(getContext().getString(R.string.file_zip) + " " + record.getZipProgress() + "%");
                            itemHolder.processText.setTextColor(getResources().getColor(R.color.text_orange));
                        } else {
                            itemHolder.processText.setText(getContext().getString(R.string.send_file_wait));
                            itemHolder.processText.setTextColor(getResources().getColor(R.color.text_grew_8f8f8f));
                        }
                        // Checked after the zipping branch so a zip failure overwrites whichever
                        // text was just set.
                        if (record.isZipFail()) {
                            itemHolder.processText.setText(getContext().getString(R.string.file_zip_failed));
                            itemHolder.processText.setTextColor(getResources().getColor(R.color.text_orange));
                        }
                    }
                }
            }
        }

        /**
         * Lighter per-tick update for sent rows used when fullFlag is false; it touches only the
         * status area and only for the DOWNLOADING state and state 0, leaving rows in other states
         * as their last full bind left them.
         */
        public void updateSenderStatus(SendHolder itemHolder, final int position) {
            if (HistorySendFragment.this.records != null && position < HistorySendFragment.this.records.size()) {
                FileRecode record = HistorySendFragment.this.records.get(position);
                if (record != null) {
                    if (record.getDownLoadState() == DownloadState.DOWNLOADING) {
                        itemHolder.moreLayout.setVisibility(View.VISIBLE);
                        itemHolder.processText.setText(record.getDownloadProcess() + "%");
                        itemHolder.processText.setTextColor(AppContext.getInstance().getAppContext().getResources().getColor(R.color.text_orange));
                    } else if (record.getDownLoadState() == 0) {
                        itemHolder.moreLayout.setVisibility(View.VISIBLE);
                        Logger.debug(TAG, "unzip file, record = " + record.toString());
                        if (record.isZipping()) {
                            itemHolder.processText.setText(getContext().getString(R.string.file_zip) + " " + record.getZipProgress() + "%");
                            itemHolder.processText.setTextColor(getResources().getColor(R.color.text_orange));
                        } else {
                            itemHolder.processText.setText(getContext().getString(R.string.send_file_wait));
                            itemHolder.processText.setTextColor(getResources().getColor(R.color.text_grew_8f8f8f));
                        }
                        if (record.isZipFail()) {
                            itemHolder.processText.setText(getContext().getString(R.string.file_zip_failed));
                            itemHolder.processText.setTextColor(getResources().getColor(R.color.text_orange));
                        }
                    }
                }
            }
        }

        /**
         * Reuses the row when its tag is a ReceiveItemHolder, otherwise inflates the plain
         * receiver layout; data and position are refreshed on every call.
         */
        private View createReceiverItemView(int type, int position, View convertView, ViewGroup parent) {
            ReceiveItemHolder itemHolder = null;
            if (convertView != null) {
                final Object tag = convertView.getTag();
                if (tag instanceof ReceiveItemHolder) {
                    itemHolder = (ReceiveItemHolder) tag;
                }
            }
            if (itemHolder == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_record_rec_1, parent, false);
                itemHolder = new ReceiveItemHolder();
                bindReceiverViews(itemHolder, convertView);
                convertView.setTag(itemHolder);
            }
            bindReceiverItem(convertView, position, itemHolder);

            itemHolder.position = position;
            return convertView;
        }

        /**
         * Receiver variant with the group header button, filled with the display time when the
         * record starts a time group.
         */
        private View createReceiverTimeView(int type, int position, View convertView, ViewGroup parent) {
            ReceiveTimeHolder itemHolder = null;
            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag instanceof ReceiveTimeHolder) {
                    itemHolder = (ReceiveTimeHolder) tag;
                }
            }
            if (itemHolder == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_record_rec, parent, false);
                itemHolder = new ReceiveTimeHolder();
                bindReceiverViews(itemHolder, convertView);

                itemHolder.groupName = (Button) convertView.findViewById(R.id.group_name);
                convertView.setTag(itemHolder);
            }
            bindReceiverItem(convertView, position, itemHolder);

            if (HistorySendFragment.this.records != null && position < HistorySendFragment.this.records.size()) {
                FileRecode record = HistorySendFragment.this.records.get(position);
                if (record != null) {
                    if (record.isTimeFirst()) {
                        itemHolder.groupName.setText(record.getDisplayTime());
                    }
                }
            }
            itemHolder.position = position;
            return convertView;
        }

        /**
         * Besides the fields shared with sender rows, receiver rows also cache the operate button,
         * the progress bar and the separate sender nickname view.
         */
        public void bindReceiverViews(ReceiveHolder itemHolder, View convertView) {
            itemHolder.receiveContent = (RelativeLayout) convertView.findViewById(R.id.layout_receive_content);
            itemHolder.senderImage = (PaintView) convertView.findViewById(R.id.sender_image_1);
            itemHolder.senderLabel = (TextView) convertView.findViewById(R.id.receiver_nick_1);
            itemHolder.fileTypeIcon = (PaintView) convertView.findViewById(R.id.file_type_icon_1);
            itemHolder.fileTagIcon = (ImageView) convertView.findViewById(R.id.file_tag_icon_1);
            itemHolder.fileName = (TextView) convertView.findViewById(R.id.file_name_1);
            itemHolder.fileSize = (TextView) convertView.findViewById(R.id.file_size_1);
            itemHolder.processText = (TextView) convertView.findViewById(R.id.process_1);
            itemHolder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.more_layout);

            itemHolder.processOperateText = (TextView) convertView.findViewById(R.id.process_operate);
            itemHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar_1);
            itemHolder.senderNick = (TextView) convertView.findViewById(R.id.sender_nick_1);
        }

        /**
         * Binds one received record; any exception is caught and logged by message, which leaves
         * the rest of that row unbound while the list keeps working.
         */
        public void bindReceiverItem(View view, final int position, ReceiveHolder itemHolder) {
            try {
                if (HistorySendFragment.this.records != null && position < HistorySendFragment.this.records.size()) {
                    final FileRecode record = HistorySendFragment.this.records.get(position);
                    if (record != null) {
                        // Like sender rows, the content click posts showPopupMenu with the record
                        // and position captured at this bind.
                        itemHolder.receiveContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showPopupMenu(position, record,
                                                    itemHolder.receiveContent,
                                                    itemHolder.fileTypeIcon);
                                        }

                                    });
                                }
                            }
                        });
                        String iconPath = ThumbnailLoader.buildUri(AccountIdentity.getInstance()
                                .getIconById(record.getSenderIcon()) + "", 5);
                        itemHolder.senderImage
                                .setUri(ImageUtils.toUri(iconPath))
                                .noOp()
                                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                                .setResizeOptions((int) DensityUtils.dp2px(mContext.getResources(), 40.0F), (int) DensityUtils.dp2px(mContext.getResources(), 40.0F))
                                .setPlaceHolderResId(R.drawable.cat_5).setErrorResId(R.drawable.cat_5)
                                .tagIgnored(mContext)
                                .loadImage();

                        // The label is the localized "from" prefix plus the sender nickname, and
                        // the nickname also goes into its own view.
                        itemHolder.senderLabel.setText(getContext().getString(R.string.send_file_from)
                                + record.getSenderNick());
                        itemHolder.senderNick.setText(record.getSenderNick());
                        // The badge is reset to hidden first so only the DONE branch below can
                        // show it on a recycled row.
                        itemHolder.fileTagIcon.setVisibility(View.GONE);
                        // The operate button opens the file once the record is DONE and otherwise
                        // calls sendRecord with false; its label is set per state below
                        // (open/install/upgrade, delete or cancel).
                        itemHolder.processOperateText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (handler != null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (record.getDownLoadState() == DownloadState.DONE) {
                                                openRecord(record);
                                            } else {
                                                SocketManager.getInstance().sendRecord(record, false);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // Only finished downloads get the ThumbnailLoader icon and tag badge; the
                        // other states show the generic type icon from FileTypeUtils.
                        if (record.getDownLoadState() == DownloadState.DONE) {
                            ThumbnailLoader.setIcon(getActivity(), itemHolder.fileTypeIcon,
                                    record.getFileType(), record.getApkPkgName(), record.getStoragePath(), record.getFileID());
                            if (FileTypeUtils.getTagIcon(record.getFileType()) != 0) {
                                itemHolder.fileTagIcon.setVisibility(View.VISIBLE);
                                itemHolder.fileTagIcon.setImageResource(FileTypeUtils.getTagIcon(record.getFileType()));
                            }

                            // For file type 1 the label follows the apk state: 2 gives "open", 0
                            // and any unlisted value give "install", and 1 gives "upgrade", the
                            // same split openRecord uses.
                            if (record.getFileType() == 1) {
                                if (record.getApkState() == 2) {
                                    itemHolder.processOperateText.setText(getContext().getString(R.string.send_file_open));
                                } else if (record.getApkState() == 0) {
                                    itemHolder.processOperateText.setText(getContext().getString(R.string.send_file_install));
                                } else if (record.getApkState() == 1) {
                                    itemHolder.processOperateText.setText(getContext().getString(R.string.send_file_upgrade));
                                } else {
                                    itemHolder.processOperateText.setText(getContext().getString(R.string.send_file_install));
                                }
                            } else {
                                itemHolder.processOperateText.setText(getContext().getString(R.string.send_file_open));
                            }
                            // The progress bar and status area are hidden for a finished file
                            // unless an unzip is running or has failed.
                            itemHolder.progressBar.setVisibility(View.GONE);
                            itemHolder.moreLayout.setVisibility(View.GONE);
                            // Example: unzip progress 60 shows the unzip label directly followed
                            // by "60%", with no space between them.
                            if (record.isUnzip()) {
                                itemHolder.moreLayout.setVisibility(View.VISIBLE);
                                itemHolder.processText.setText(getContext().getString(R.string.file_unzip) + record.getUnZipProgress() + "%");
                                itemHolder.processText.setTextColor(getResources().getColor(R.color.text_orange));
                            }
                            // Runs after the progress check so a failure message replaces the
                            // percentage.
                            if (record.isUnzipFail()) {
                                itemHolder.moreLayout.setVisibility(View.VISIBLE);
                                itemHolder.processText.setText(getContext().getString(R.string.file_unzip_failed));
                                itemHolder.processText.setTextColor(getResources().getColor(R.color.text_orange));
                            }
                            itemHolder.processOperateText.setTextColor(getResources().getColor(R.color.text_orange));
                        } else if (record.getDownLoadState() == DownloadState.FAILED) {
                            itemHolder.fileTypeIcon.setImageResource(FileTypeUtils.getTypeIcon(record.getFileType()));
                            itemHolder.moreLayout.setVisibility(View.VISIBLE);

                            itemHolder.processText.setText(getContext().getString(R.string.send_file_failed));
                            itemHolder.processText.setTextColor(getResources().getColor(R.color.text_grew_8f8f8f));
                            itemHolder.processOperateText.setText(getContext().getString(R.string.operate_delete));

                            itemHolder.progressBar.setVisibility(View.GONE);
                            itemHolder.processOperateText.setTextColor(getResources().getColor(R.color.text_grew_8f8f8f));
                        } else if (record.getDownLoadState() == DownloadState.DOWNLOADING) {
                            itemHolder.fileTypeIcon.setImageResource(FileTypeUtils.getTypeIcon(record.getFileType()));
                            itemHolder.processText.setVisibility(View.VISIBLE);
                            itemHolder.processText.setText(record.getDownloadProcess() + "%");
                            itemHolder.processText.setTextColor(getResources().getColor(R.color.text_orange));
                            itemHolder.processOperateText.setText(getContext().getString(R.string.pop_cancel));
                            itemHolder.processOperateText.setTextColor(getResources().getColor(R.color.text_grew_8f8f8f));

                            itemHolder.progressBar.setVisibility(View.VISIBLE);
                            itemHolder.progressBar.setProgress(record.getDownloadProcess());
                        } else {
                            itemHolder.fileTypeIcon.setImageResource(FileTypeUtils.getTypeIcon(record.getFileType()));
                            itemHolder.processText.setVisibility(View.VISIBLE);
                            itemHolder.processText.setText(getContext().getString(R.string.send_file_wait));
                            itemHolder.processText.setTextColor(getResources().getColor(R.color.text_grew_8f8f8f));
                            itemHolder.processOperateText.setText(getContext().getString(R.string.pop_cancel));
                            itemHolder.processOperateText.setTextColor(getResources().getColor(R.color.text_grew_8f8f8f));

                            itemHolder.progressBar.setVisibility(View.GONE);
                        }
                        itemHolder.fileName.setText(record.getFileName());

                        itemHolder.fileSize.setText(FileTypeUtils.formatSize(record.getFilesize()));
                    }
                }
            } catch (Exception e) {
                // Only the exception message is logged, which may be null.
                Logger.error(this, e.getMessage());
            }
        }

        /**
         * Per-tick update for received rows; only DOWNLOADING and state 0 are rewritten, and
         * icons, names and labels keep their last full bind.
         */
        public void updateReceiverStatus(ReceiveHolder itemHolder, final int position) {
            if (HistorySendFragment.this.records != null && position < HistorySendFragment.this.records.size()) {
                FileRecode record = HistorySendFragment.this.records.get(position);
                if (record != null) {
                    if (record.getDownLoadState() == DownloadState.DOWNLOADING) {
                        itemHolder.processText.setVisibility(View.VISIBLE);
                        itemHolder.processText.setText(record.getDownloadProcess() + "%");
                        itemHolder.processText.setTextColor(getResources().getColor(R.color.text_orange));
                        itemHolder.processOperateText.setText(getContext().getString(R.string.pop_cancel));
                        itemHolder.processOperateText.setTextColor(getResources().getColor(R.color.text_grew_8f8f8f));

                        itemHolder.progressBar.setVisibility(View.VISIBLE);
                        itemHolder.progressBar.setProgress(record.getDownloadProcess());
                    } else if (record.getDownLoadState() == 0) {
                        itemHolder.processText.setVisibility(View.VISIBLE);
                        itemHolder.processText.setText(getContext().getString(R.string.send_file_wait));
                        itemHolder.processText.setTextColor(getResources().getColor(R.color.text_grew_8f8f8f));
                        itemHolder.processOperateText.setText(getContext().getString(R.string.pop_cancel));
                        itemHolder.processOperateText.setTextColor(getResources().getColor(R.color.text_grew_8f8f8f));

                        itemHolder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Child views shared by both receiver layouts, cached once per inflated row.
     */
    class ReceiveHolder {
        RelativeLayout receiveContent;
        PaintView senderImage;
        TextView senderLabel;
        PaintView fileTypeIcon;
        ImageView fileTagIcon;
        TextView fileName;
        TextView fileSize;
        TextView processText;
        RelativeLayout moreLayout;
        TextView processOperateText;
        ProgressBar progressBar;
        TextView senderNick;
    }

    /**
     * Child views shared by both sender layouts; this class is not related to ReceiveHolder, so a
     * tag's class tells sender and receiver rows apart.
     */
    class SendHolder {
        RelativeLayout contentLayout;
        PaintView senderImage;
        TextView receiverNick;
        PaintView fileTypeIcon;
        ImageView fileTagIcon;
        TextView fileName;
        TextView fileSize;
        TextView processText;
        RelativeLayout moreLayout;
    }

    /**
     * Each concrete holder adds the bound position; the four concrete classes are distinct, so
     * instanceof checks on a view's tag identify exactly which layout it is.
     */
    class SendItemHolder extends SendHolder {
        int position;
    }

    /**
     * Header variant of the sender holder, adding the group header button.
     */
    class SendTimeHolder extends SendHolder {
        Button groupName;
        int position;
    }

    class ReceiveItemHolder extends ReceiveHolder {
        int position;
    }

    /**
     * Header variant of the receiver holder, adding the group header button.
     */
    class ReceiveTimeHolder extends ReceiveHolder {
        Button groupName;
        int position;
    }

    /**
     * Rebinds only the rows currently attached to the list, using the position each holder stored
     * at its last getView; true runs the full bind, false only the status update.
     */
    public void refreshVisibleItems(boolean fullFlag) {
        if (recordList != null) {
            final int n = recordList.getChildCount();
            int idx = 0;
            while (idx < n) {
                View view = recordList.getChildAt(idx);
                if (view != null) {
                    Object tag = view.getTag();
                    // No concrete holder class extends another, so the order of these instanceof
                    // checks does not change which branch matches.
                    if (tag instanceof ReceiveItemHolder) {
                        ReceiveItemHolder holder = (ReceiveItemHolder) tag;
                        if (adapter != null) {
                            if (fullFlag) {
                                adapter.bindReceiverItem(view, holder.position, holder);
                            } else {
                                adapter.updateReceiverStatus(holder, holder.position);
                            }
                        }
                    } else if (tag instanceof ReceiveTimeHolder) {
                        ReceiveTimeHolder holder = (ReceiveTimeHolder) tag;
                        if (adapter != null) {
                            if (fullFlag) {
                                adapter.bindReceiverItem(view, holder.position, holder);
                            } else {
                                adapter.updateReceiverStatus(holder, holder.position);
                            }
                        }

                    } else if (tag instanceof SendItemHolder) {
                        SendItemHolder holder = (SendItemHolder) tag;
                        if (adapter != null) {
                            if (fullFlag) {
                                adapter.bindSenderItem(view, holder.position, holder);
                            } else {
                                adapter.updateSenderStatus(holder, holder.position);
                            }
                        }
                    } else if (tag instanceof SendTimeHolder) {
                        SendTimeHolder holder = (SendTimeHolder) tag;
                        if (adapter != null) {
                            if (fullFlag) {
                                adapter.bindSenderItem(view, holder.position, holder);
                            } else {
                                adapter.updateSenderStatus(holder, holder.position);
                            }
                        }
                    }
                }
                // Tags that are not one of the four holders are skipped and the loop moves on.
                idx++;
            }
        }
    }

    /**
     * Closes any open popup first so only one exists, then opens a new one for this record at the
     * anchor view; the three listeners handle open, resend-or-delete and reshare, in that order.
     */
    public void showPopupMenu(final int position, final FileRecode record, View anchor, ImageView iconView) {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        popupMenu = new RecordOperatePopup(getActivity(), record);
        popupMenu.setListeners(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opening dispatches by file type in openRecord.
                        openRecord(record);
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A received file that finished downloading goes through the confirmation
                        // dialog; every other record is passed straight to sendRecord with false.
                        if (!record.isSender() && record.getDownLoadState() == DownloadState.DONE) {
                            showConfirmDialog(record);
                        } else {
                            SocketManager.getInstance().sendRecord(record, false);
                        }
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reshare remembers the row so getCheckedImages can return its icon,
                        // copies the file fields into a SelectRecode, and asks the application to
                        // send every selected entry.
                        selectedPosition = position;
                        SelectRecode select = new SelectRecode();
                        select.setFileType(record.getFileType());
                        select.setStoragePath(record.getStoragePath());
                        select.setFileName(record.getFileName());
                        select.setFileSize(record.getFilesize());
                        select.setApkPkgName(record.getApkPkgName());

                        select.setFromFilePosition(5);
                        // The selection map is keyed by storage path, so resharing a file whose
                        // path is already selected replaces the earlier entry.
                        ShareState.getInstance().getSelectRecodes().put(select.getStoragePath(), select);
                        RapidShareApplication.notifySendAll();
                    }
                });
        popupMenu.positionAt(anchor);
    }

    /**
     * mContext is cast to FragmentActivity, so the view's context must be one; the first button
     * calls sendRecord with true and the second with false.
     */
    private void showConfirmDialog(final FileRecode fileRecode) {
        final DeleteConfirmPopup popup = new DeleteConfirmPopup((FragmentActivity) mContext);
        popup.setListeners(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SocketManager.getInstance().sendRecord(fileRecode, true);
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SocketManager.getInstance().sendRecord(fileRecode, false);
                    }
                });
        popup.show();
    }

    /**
     * Rebuilds the list from SocketManager and, unlike refreshList, also updates the empty-state
     * views; it recreates the list after onTrimMemory nulled it, and any exception is caught and
     * logged by message.
     */
    private void reloadRecords() {
        try {
            if (records != null) {
                // Cleared in place so the adapter keeps reading the same list object.
                records.clear();
            } else {
                records = new ArrayList<FileRecode>();
            }
            records.addAll(SocketManager.getInstance().getRecords());
            // markTimeFirst already checks for an empty list, so this guard only skips the loop
            // early.
            if (records.size() > 0) {
                markTimeFirst();
            }
            notifyDataSetChanged();
            refreshEmptyState();
        } catch (Exception e) {
            Logger.error(this, e.getMessage());
        }
    }

    /**
     * Recopies the records and rebinds visible rows, but does nothing while records is null
     * (before initViews or after onTrimMemory) and never switches the empty-state views.
     */
    private void refreshList(boolean fullFlag) {
        if (records != null) {
            records.clear();
            records.addAll(SocketManager.getInstance().getRecords());
            markTimeFirst();
            notifyDataSetChanged();
            refreshVisibleItems(fullFlag);
        }
    }

    /**
     * Null-safe wrapper so callers can notify before initViews has created the adapter.
     */
    @SuppressLint("NewApi")
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks each record whose display time differs from the previous record's, so headers appear
     * only where the time changes; it assumes records with the same time are adjacent. Example:
     * times A, A, B, A give true, false, true, true.
     */
    private void markTimeFirst() {
        String firstTime = "";
        if (records != null && records.size() > 0) {
            for (FileRecode record : records) {
                String recordTime = record.getDisplayTime();
                if (firstTime.equals(recordTime)) {
                    record.setTimeFirst(false);
                } else {
                    firstTime = recordTime;
                    record.setTimeFirst(true);
                }
            }
        }
    }

    /**
     * Opens a record by file type: for type 1 it launches the installed app when apk state is 2
     * and otherwise starts the file intent with request code 1002; types 13 through 23 and type 7
     * use intents started only when an activity resolves them; everything else goes to
     * RapidShareApplication.openFile.
     */
    private void openRecord(FileRecode record) {
        if (record.getFileType() == 1) {
            if (record.getApkState() == 2) {
                RapidShareApplication.openApp(record.getApkPkgName());
            } else if (record.getApkState() == 0) {
                Intent intent = IntentFactory.createFileIntent(record.getStoragePath());
                startActivityForResult(intent, 1002);
            } else if (record.getApkState() == 1) {
                Intent intent = IntentFactory.createFileIntent(record.getStoragePath());
                startActivityForResult(intent, 1002);
            } else {

                Intent intent = IntentFactory.createFileIntent(record.getStoragePath());
                startActivityForResult(intent, 1002);
            }
        } else if (record.getFileType() == 13
                || record.getFileType() == 14
                || record.getFileType() == 15
                || record.getFileType() == 16
                || record.getFileType() == 17
                || record.getFileType() == 18
                || record.getFileType() == 19
                || record.getFileType() == 20
                || record.getFileType() == 21
                || record.getFileType() == 22
                || record.getFileType() == 23) {
            Intent intent = IntentFactory.createTypeIntent(record.getFileType());
            // Checking resolveActivityInfo before startActivity means a missing handler produces a
            // toast instead of an ActivityNotFoundException.
            if (intent.resolveActivityInfo(AppContext.getInstance().getAppContext().getPackageManager(), 0) != null) {
                mContext.startActivity(intent);
            } else {
                ToastUtil.makeText(mContext, getContext().getString(R.string.folder_found_fail),
                        Toast.LENGTH_LONG).show();
            }
        } else if (record.getFileType() == 7) {
            // Type 7 builds its intent from the file name rather than the storage path.
            Intent intent = IntentFactory.createFolderIntent(record.getFileName());
            if (intent.resolveActivityInfo(AppContext.getInstance().getAppContext().getPackageManager(), 0) != null) {
                mContext.startActivity(intent);
            } else {
                ToastUtil.makeText(mContext, getContext().getString(R.string.folder_found_fail),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            RapidShareApplication.openFile(record.getStoragePath(), record.getFileType());
        }
    }

    /**
     * Loads only when the shared visibility flag says the page is shown and this fragment is not
     * already marked visible, so a repeated resume does not trigger a second load.
     */
    @Override
    public void onResume() {
        if (ShareState.visibleFlag && !visibleToUser) {
            visibleToUser = true;
            requestRecords();
        }

        super.onResume();
    }

    /**
     * Public entry point for a load; it delegates to loadHistory.
     */
    public void requestRecords() {
        loadHistory();
    }

    /**
     * Marks the fragment hidden and closes its popup, so the next onResume can reload if the
     * shared flag still says visible.
     */
    @Override
    public void onPause() {
        if (visibleToUser) {
            visibleToUser = false;
            dismissPopup();
        }
        super.onPause();
    }

    /**
     * Dismisses and forgets the popup only when it is showing.
     */
    private void dismissPopup() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    /**
     * This page never enters a multi-select mode.
     */
    @Override
    public boolean isSelectMode() {
        return false;
    }

    /**
     * Acts only on changes of visibility: becoming visible loads records, becoming hidden
     * dismisses the popup, and every call ends by asking SocketManager to refresh its records.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        Logger.info(this, "isVisible :" + isVisibleToUser);
        // Published through ShareState.visibleFlag, which onResume and onTrimMemory read.
        ShareState.visibleFlag = isVisibleToUser;
        if (isVisibleToUser) {
            if (!visibleToUser) {
                visibleToUser = true;
                requestRecords();
            }
        } else {
            if (visibleToUser) {
                visibleToUser = false;
                dismissPopup();
            }
        }
        SocketManager.getInstance().refreshRecords();
    }

    /**
     * Forgets the reshared row, so getCheckedImages returns null afterwards.
     */
    @Override
    public void clearSelection() {
        selectedPosition = -1;
    }

    /**
     * Returns the file-type icons of attached rows whose stored position equals selectedPosition;
     * it returns null when nothing is selected, the list is missing or not visible, or no rows are
     * attached, and an empty list when no attached row matches.
     */
    @Override
    public List<ImageView> getCheckedImages() {
        List<ImageView> containses = null;
        if (selectedPosition >= 0) {
            if (recordList != null && recordList.getVisibility() == View.VISIBLE) {
                int nCount = recordList.getChildCount();
                if (nCount > 0) {
                    containses = new ArrayList<ImageView>();
                    for (int i = 0; i < nCount; i++) {
                        View conView = recordList.getChildAt(i);
                        if (conView != null) {
                            final Object tag = conView.getTag();
                            if (tag instanceof ReceiveItemHolder) {
                                ReceiveItemHolder itemHolder = (ReceiveItemHolder) tag;
                                if (itemHolder.position == selectedPosition) {
                                    containses.add(itemHolder.fileTypeIcon);
                                }
                            } else if (tag instanceof ReceiveTimeHolder) {
                                ReceiveTimeHolder itemHolder = (ReceiveTimeHolder) tag;
                                if (itemHolder.position == selectedPosition) {
                                    containses.add(itemHolder.fileTypeIcon);
                                }
                            } else if (tag instanceof SendItemHolder) {
                                SendItemHolder itemHolder = (SendItemHolder) tag;
                                if (itemHolder.position == selectedPosition) {
                                    containses.add(itemHolder.fileTypeIcon);
                                }
                            } else if (tag instanceof SendTimeHolder) {
                                SendTimeHolder itemHolder = (SendTimeHolder) tag;
                                if (itemHolder.position == selectedPosition) {
                                    containses.add(itemHolder.fileTypeIcon);
                                }
                            }
                        }
                    }
                }
            }
        }
        return containses;
    }

    /**
     * When neither the shared flag nor this fragment marks the page visible, the list is dropped
     * so getCount reports 0; refreshList ignores events until reloadRecords recreates the list on
     * the next load.
     */
    @Override
    public void onTrimMemory(int level) {
        if (!ShareState.visibleFlag && !visibleToUser && records != null) {
            records.clear();
            records = null;
            notifyDataSetChanged();
        }
    }
}
