/*
 * Shows the device's videos in a list, lets the user toggle each one into the app-wide share
 * selection, and offers delete, rename and property dialogs on long press. onCreateView shows a
 * loading panel, binds the list listeners, draws whatever video items ShareState already holds,
 * and starts VideoLoader with loaderListener. When loading finishes, that listener redraws from
 * ShareState on the UI thread. Each video's select flag is mirrored in ShareState's record map,
 * keyed by file path. selectedVideo is set on long press and read later by the three dialog
 * actions.
 */
package com.welvavan.share.activity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.widget.dialog.ButtonItem;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.logger.Logger;
import com.welvavan.media.scanner.VideoItem;
import com.welvavan.media.scanner.VideoLoader;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.share.view.identity.ShareState;
import com.welvavan.share.view.view.BaseFragment;
import com.shareapp.ishare.R;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class VideoCameraFragment extends BaseFragment {
    /**
     * Set from the inflated view in onCreateView; the adapter, the property dialog and the delete
     * dialog colour all read it, so it is null until the view exists.
     */
    Context mContext;
    protected ListView listView;
    VideoAdapter adapter;
    TextView noDataText;
    LinearLayout noDataLayout;
    ProgressBar progressBar;
    ImageView noDataImage;
    //当前选中的视频文件
    private VideoItem selectedVideo;
    /**
     * Registered in onCreateView and removed in onDestroyView. The succeed flag is not read, so a
     * failed load still ends in a refresh, and refreshList then shows the no-content message if
     * ShareState has no videos.
     */
    private VideoLoader.LoadListener loaderListener = new VideoLoader.LoadListener() {
        @Override
        public void onLoadFinished(boolean succeed) {
            // The layout is null until onCreateView has run, so a callback arriving before that
            // does nothing.
            if (noDataLayout != null) {
                // Posting to the view moves the refresh onto the UI thread, since the callback may
                // arrive on another thread.
                noDataLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hiding the panel first is safe because refreshList(false) shows it again
                        // with the empty-state image and text when the list is still empty.
                        noDataLayout.setVisibility(View.GONE);
                        refreshList(false);
                    }

                });
            }
        }

        @Override
        public void onLoadUpdate() {

        }
    };

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public boolean isSelectMode() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(this, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_transfer_video, container, false);
        mContext = view.getContext();
        listView = (ListView) view.findViewById(R.id.video_listview);
        noDataText = (TextView) view.findViewById(R.id.no_data_text);
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.load_progress_bar);
        noDataImage = (ImageView) view.findViewById(R.id.no_data_image);
        // The loading panel is shown before the first refresh. If ShareState already holds videos
        // from an earlier load, refreshList(true) replaces it with the list at once, before the
        // loader reports back.
        showLoading();
        bindListeners();
        refreshList(true);
        VideoLoader.getInstance().loadVideos(getActivity(), loaderListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a load finishing after the view is destroyed would post a refresh to views
        // that are no longer shown.
        VideoLoader.getInstance().removeListener(loaderListener);
    }

    /**
     * 显示加载框
     */
    private void showLoading() {
        // The no-data layout doubles as the loading panel: spinner visible, empty-state image
        // hidden, list hidden.
        noDataLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        noDataImage.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noDataText.setText(getString(R.string.item_loading));
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<VideoItem> videolist = adapter.getVideos();
                // Guards against a click on a position the adapter's current list no longer has.
                if (videolist != null && position < videolist.size()) {
                    // The flag is toggled on the shared VideoItem, and only the clicked row's
                    // checkbox is updated directly through its tag, instead of rebinding the whole
                    // list.
                    videolist.get(position).setSelect(!videolist.get(position).isSelect());
                    Object tag = view.getTag();
                    if (tag instanceof ViewHolder) {
                        ViewHolder itemHolder = (ViewHolder) tag;
                        if (videolist.get(position).isSelect()) {
                            itemHolder.selectBox.setChecked(true);
                        } else {
                            itemHolder.selectBox.setChecked(false);
                        }
                    }
                    VideoItem video = videolist.get(position);
                    // The record is keyed by storage path. Selecting puts it (a second put for the
                    // same path replaces the old record), and deselecting removes by the same
                    // path.
                    SelectRecode selectRecode = new SelectRecode();
                    selectRecode.setFileType(4);
                    selectRecode.setStoragePath(video.getPath());
                    selectRecode.setFileName(video.getTitle());
                    selectRecode.setFileSize(video.getSize());
                    selectRecode.setFromFilePosition(4);
                    if (videolist.get(position).isSelect()) {
                        ShareState.getInstance().getSelectRecodes().put(selectRecode.getStoragePath(), selectRecode);
                    } else {
                        ShareState.getInstance().getSelectRecodes().remove(selectRecode.getStoragePath());
                    }
                    // Listeners are told only after the record map has been changed, so they see
                    // the new selection.
                    RapidShareApplication.notifySelectionChanged();
                }
            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                List<VideoItem> videolist = adapter.getVideos();
                if (videolist != null && position < videolist.size()) {
                    // Kept in a field because the delete, rename and property actions run later,
                    // from the dialog, and need to know which video was pressed.
                    selectedVideo = videolist.get(position);
                    List<ButtonItem> buttonList = new ArrayList<>();
                    ButtonItem item = new ButtonItem(getString(R.string.operate_delete), deleteAction);
                    buttonList.add(item);
                    ButtonItem item1 = new ButtonItem(getString(R.string.operate_rename), renameAction);
                    buttonList.add(item1);
                    ButtonItem item2 = new ButtonItem(getString(R.string.operate_property), propertyAction);
                    buttonList.add(item2);
                    // The button dialog is shown with an empty title.
                    DialogHelper.showTitledButtonList(getActivity(), "", buttonList);
                }
                // Returning true consumes the long press, so the click listener does not also
                // toggle the selection.
                return true;
            }
        });
    }

    private ButtonItem.ClickListener deleteAction = new ButtonItem.ClickListener() {
        @Override
        public void onClick() {
            // Nothing is deleted here; this only asks for confirmation, and the deletion itself
            // happens in onConfirm.
            SpannableString titleStr = new SpannableString(getString(R.string.file_delete_desc));
            DialogHelper.showColorOkCancelDialog(getActivity(), "", titleStr, getString(R.string.btn_commit), 0, getString(R.string.btn_cancel), mContext.getResources().getColor(R.color.black_cc), true, new DialogHelper.DialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    // A file that could not be deleted is left as it is. Otherwise its selection
                    // record is dropped, so a deleted file does not stay in the shared selection.
                    if (!FileUtils.deleteFile(new File(selectedVideo.getPath()))) {
                        return;
                    }
                    // Only a selected video has a record in the map, so only then is it removed
                    // and a selection change announced.
                    if (selectedVideo.isSelect()){
                        ShareState.getInstance().getSelectRecodes().remove(selectedVideo.getPath());
                        RapidShareApplication.notifySelectionChanged();
                    }
                    // The video is removed from the loader first, and then ShareState's list is
                    // read again. setVideos re-sorts that list, so the deleted row disappears.
                    VideoLoader.getInstance().removeVideo(selectedVideo);
                    adapter.setVideos(ShareState.getInstance().getVideoItems());
                    // The title is still readable because selectedVideo keeps the removed item.
                    ToastUtil.makeText(getActivity(), selectedVideo.getTitle() + getString(R.string.file_delete_succ), Toast.LENGTH_SHORT).show();

                }
            });
        }
    };

    private ButtonItem.ClickListener renameAction = new ButtonItem.ClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onClick() {
            String name = selectedVideo.getTitle();
            final File f = new File(selectedVideo.getPath());
            DialogHelper.showInputDialog(getActivity(), getString(R.string.file_rename_desc), name,
                    true, true, true, new DialogHelper.InputListener() {
                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void confirm(String name) {
                            // The user edits only the base name, and the stored postfix is put
                            // back on. For example, "holiday" with postfix "mp4" becomes
                            // "holiday.mp4" in the same folder.
                            String parent = f.getParentFile().getAbsolutePath();
                            String newNameWithPostFix = name + "." + selectedVideo.getPostfix();
                            if (FileUtils.renameFile(f, parent, newNameWithPostFix)) {
                                // The loader receives the name without the extension, matching how
                                // titles are shown in the list.
                                VideoLoader.getInstance().renameVideo(selectedVideo, name);
                                ToastUtil.makeText(getActivity(), getString(R.string.file_rename_succ), Toast.LENGTH_SHORT).show();
                                // update UI
                                adapter.setVideos(ShareState.getInstance().getVideoItems());
                            } else {
                                // On failure, neither the loader nor the list is changed, so the
                                // row keeps its old title.
                                ToastUtil.makeText(getActivity(), getString(R.string.file_rename_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    };

    private ButtonItem.ClickListener propertyAction = new ButtonItem.ClickListener() {
        @Override
        public void onClick() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View customView = inflater.inflate(R.layout.fragment_transfer_file_property, null);
            TextView fileName = (TextView) customView.findViewById(R.id.file_name);
            TextView fileType = (TextView) customView.findViewById(R.id.file_type);
            TextView fileSize = (TextView) customView.findViewById(R.id.file_size);
            TextView filePosition = (TextView) customView.findViewById(R.id.file_position);
            TextView modifyTime = (TextView) customView.findViewById(R.id.file_modify_time);
            // Falls back to title plus postfix, for example "clip" and "mp4" giving "clip.mp4",
            // when the item has no full name.
            if (StringUtils.isEmptyText(selectedVideo.getFullName())) {
                fileName.setText(selectedVideo.getTitle() + "." + selectedVideo.getPostfix());
            } else {
                fileName.setText(selectedVideo.getFullName());
            }
            fileType.setText(getString(R.string.item_video));
            fileSize.setText(FormatUtils.formatSize(selectedVideo.getSize()));
            File curFile = new File(selectedVideo.getPath());
            // The location row shows the containing folder, not the full file path.
            String curPath = curFile.getParentFile().getAbsolutePath();
            filePosition.setText(curPath);
            // The time is read from disk when the dialog opens. File.lastModified gives 0 for a
            // file that no longer exists.
            modifyTime.setText(DateUtils.formatTime(curFile.lastModified(), "year-mon-day hour:min:sec"));
            DialogHelper.showCustomDialog(getActivity(), getString(R.string.operate_property), true, true, customView, new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm() {

                }
            });

        }
    };

    @Override
    public void clearSelection() {

        // Clears only the select flags and the visible checkboxes; the ShareState record map is
        // not touched here.
        if (adapter != null && !StringUtils.isEmpty(adapter.getVideos())) {
            for (VideoItem video : adapter.getVideos()) {
                video.setSelect(false);
            }
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                // Only rows currently attached to the list are reached. Rows scrolled off pick up
                // the cleared flag when bindView runs for them again.
                int count = listView.getChildCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        View view = listView.getChildAt(i);
                        Object tag = view.getTag();
                        if (tag instanceof ViewHolder) {
                            ViewHolder itemHolder = (ViewHolder) tag;
                            itemHolder.selectBox.setChecked(false);
                        }
                    }
                }
            }
        }

    }

    @Override
    public List<ImageView> getCheckedImages() {
        // visibleToUser comes from BaseFragment; a hidden fragment contributes no images.
        if (!visibleToUser) {
            return null;
        }

        // Collects the thumbnails of checked rows that are on screen. The result is null when the
        // list is hidden or has no children, and an empty list when nothing visible is checked.
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            int count = listView.getChildCount();
            if (count > 0) {
                List<ImageView> selectList = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    View view = listView.getChildAt(i);
                    Object tag = view.getTag();
                    if (tag instanceof ViewHolder) {
                        ViewHolder itemHolder = (ViewHolder) tag;
                        if (itemHolder.selectBox.isChecked()) {
                            selectList.add(itemHolder.thumbnail);
                        }
                    }
                }
                return selectList;
            }
        }
        return null;
    }

    /**
     * Stored as each row's tag, which is how the click, clear and checked-image code find a row's
     * checkbox and thumbnail.
     */
    private static class ViewHolder {
        int position;
        PaintView thumbnail;
        TextView durationText;
        TextView nameText;
        TextView sizeText;
        CheckBox selectBox;
    }

    class VideoAdapter extends BaseAdapter {
        /**
         * getVideos returns this live list. The click listener flips flags on the same VideoItem
         * objects that ShareState's list holds, because categorizeVideos copies references, not
         * items.
         */
        private List<VideoItem> videoList = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getVideoAt(position);
        }

        public List<VideoItem> getVideos() {
            return videoList;
        }

        public void setVideos(List<VideoItem> videoMsgs) {
            // A null list is ignored and the previous contents stay on screen.
            if (videoMsgs != null) {
                videoList = categorizeVideos(videoMsgs);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        public VideoItem getVideoAt(int position) {
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids shift whenever setVideos reorders or shortens the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse their holder from the tag; only new rows inflate the layout and
            // look up their views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.fragment_transfer_video_item, null);
                viewHolder.thumbnail = (PaintView) convertView.findViewById(R.id.image);
                viewHolder.durationText = (TextView) convertView.findViewById(R.id.duration);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.video_name);
                viewHolder.sizeText = (TextView) convertView.findViewById(R.id.video_size);
                viewHolder.selectBox = (CheckBox) convertView.findViewById(R.id.select_chechbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            bindView(viewHolder, position);
            return convertView;
        }

        public void bindView(ViewHolder viewHolder, int position) {
            VideoItem videoMsg = getVideoAt(position);
            viewHolder.position = position;
            // A zero duration is shown as "00:00" instead of being passed to the formatter.
            if (videoMsg.getDuration() == 0L) {
                viewHolder.durationText.setText("00:00");
            } else {
                viewHolder.durationText.setText(DateUtils.formatDuration(videoMsg.getDuration()));
            }
            viewHolder.nameText.setText(videoMsg.getTitle());
            viewHolder.sizeText.setText(FormatUtils.formatSize(videoMsg.getSize()));
            ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoMsg.getDbId());

            // The thumbnail is loaded from the file path, resized to 80dp square, and shows the
            // same drawable while loading and on error.
            viewHolder.thumbnail
                    .setUri(ImageUtils.toUri(new File(videoMsg.getPath())))
                    .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setResizeOptions((int) DensityUtils.dipToPx(getActivity().getResources(), 80f), (int) DensityUtils.dipToPx(getActivity().getResources(), 80f))
                    .setPlaceHolderResId(R.drawable.icon_transfer_loading_video_bg)
                    .setErrorResId(R.drawable.icon_transfer_loading_video_bg)
                    .tagIgnored(mContext)
                    .loadImage();
            // The checkbox is set from the item's flag on every bind, so a recycled row never
            // shows the previous video's state.
            if (getVideoAt(position).isSelect()) {
                viewHolder.selectBox.setChecked(true);
            } else {
                viewHolder.selectBox.setChecked(false);
            }
        }
    }

    /**
     * A raw Comparator that casts both arguments to VideoItem and orders titles with a collator
     * for the China locale.
     */
    class TitleComparator implements Comparator {
        Comparator collator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(Object o, Object o1) {
            return compareByTitle((VideoItem) o, (VideoItem) o1);
        }

        public int compareByTitle(VideoItem lhs, VideoItem rhs) {
            return collator.compare(lhs.getTitle(), rhs.getTitle());
        }
    }

    // DCIM目录视频排最前，其次为tencent目录视频，其余按标题排序
    private List<VideoItem> categorizeVideos(List<VideoItem> videoMsgs) {
        // A path containing both markers, such as "/sdcard/DCIM/tencent/a.mp4", goes to the DCIM
        // group because that test runs first.
        List<VideoItem> dcimList = new ArrayList<>();
        List<VideoItem> wechatList = new ArrayList<>();
        List<VideoItem> tempList = new ArrayList<>();

        for (VideoItem videoMsg : videoMsgs) {
            String path = videoMsg.getPath();
            // contains is case-sensitive, so "/dcim" in lowercase falls through to the later
            // groups.
            if (path.contains("/DCIM")) {
                dcimList.add(videoMsg);
            } else if (path.contains("tencent")) {
                wechatList.add(videoMsg);
            } else {
                tempList.add(videoMsg);
            }
        }
        // Only the remaining group is sorted; the DCIM and tencent groups keep their input order.
        Collections.sort(tempList, new TitleComparator());
        if (!StringUtils.isEmpty(wechatList)) {
            // Each addAll at index 0 prepends. Inserting the tencent group first and the DCIM
            // group second gives DCIM, then tencent, then the title-sorted rest.
            tempList.addAll(0, wechatList);
        }
        if (!StringUtils.isEmpty(dcimList)) {
            tempList.addAll(0, dcimList);
        }
        return tempList;
    }

    /**
     * isOnCreate separates an empty list before loading, shown as the loading panel, from an empty
     * list after loading, shown as the no-content message.
     */
    private void refreshList(boolean isOnCreate) {
        List<VideoItem> data = ShareState.getInstance().getVideoItems();

        if (StringUtils.isEmpty(data)) {
            if (isOnCreate) {
                showLoading();
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noDataImage.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.file_no_content));
            }
        } else {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter is created once, on the first non-empty refresh, and attached to each
            // new list view. Later refreshes only replace its list.
            if (adapter == null) {
                adapter = new VideoAdapter();
            }
            // The identity check avoids calling setAdapter again on a list view that already shows
            // this adapter.
            if (listView.getAdapter() != adapter) {
                listView.setAdapter(adapter);
            }
            // Each refresh hands over ShareState's current list, which setVideos re-sorts into a
            // new list.
            adapter.setVideos(data);
        }
    }

    @Override
    public void setVisibleToUser(boolean visible) {

    }
}
