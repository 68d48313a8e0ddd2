/*
 * Shows a browsable list of the non-hidden entries under a storage directory. Tapping a file ticks
 * it into the shared selection, and a long press offers zip (folders only), delete, rename and
 * property actions. One FileAdapter holds the shown files and a checked flag per row index; both
 * are replaced in place as the user opens a folder or goes back up. currentDir remembers the
 * parent of the folder on screen so goUp can restore it. Selecting builds a SelectRecode, puts it
 * into or removes it from ShareState's map keyed by absolute path, then calls
 * RapidShareApplication.notifySelectionChanged.
 */
package com.welvavan.share.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.framework.AppContext;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.utils.DateUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.framework.base.utils.FileTypeUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.framework.base.widget.dialog.ButtonItem;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.share.util.compressor.zip.ZipMetadata;
import com.welvavan.share.util.compressor.zip.Zippee;
import com.welvavan.share.view.identity.ApkGrouper;
import com.welvavan.share.view.identity.ShareState;
import com.welvavan.share.view.view.BaseFragment;
import com.shareapp.ishare.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileManagerFragment extends BaseFragment {

    /**
     * Used as the log tag when sorting a listing throws.
     */
    private static final String TAG = FileManagerFragment.class.getSimpleName();

    /**
     * Argument key that newInstance writes the root path under and onCreateView reads it back
     * from.
     */
    private static final String sdcardPathKey = "sdcard_path";

    /**
     * Root directory of this browser; when goUp finds the view is at this root, it leaves the
     * fragment instead of listing a parent.
     */
    private String sdcardPath;

    private FileAdapter adapter;

    private ListView listView;

    private TextView noFileView;

    private AlertDialog alertDialog;

    /**
     * Set in onCreateView from the inflated view; the adapter, toasts and dialogs read it, so none
     * of them may run before the view is created.
     */
    Context mContext;

    /**
     * Keeps the shown files sorted folders-first, plus a checked flag keyed by row index rather
     * than by file, so ticks do not follow a file into another listing.
     */
    class FileAdapter extends BaseAdapter {

        /**
         * Cleared and refilled by setFiles rather than reassigned, so every caller of getFiles
         * sees the same list object.
         */
        private List<File> files = new ArrayList<File>();

        private Map<Integer, Boolean> checkedMap = new HashMap<>();

        private LayoutInflater mInflater;

        /**
         * LayoutInflater.from needs mContext, so the adapter must be built after onCreateView has
         * set it.
         */
        public FileAdapter(List<File> data) {
            mInflater = LayoutInflater.from(mContext);
            setFiles(data);
        }

        /**
         * A null list leaves the shown entries and flags unchanged. The caller's list is sorted in
         * place; if the comparator throws, the exception is only logged and the list is used in
         * whatever order it then has.
         */
        public void setFiles(List<File> data) {
            if (data != null) {
                this.files.clear();
                FileComparator comparator = new FileComparator();
                try {
                    Collections.sort(data, comparator);
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                }
                this.files.addAll(data);
                // Each index of the new listing starts unchecked, so opening or leaving a folder
                // drops all visible ticks.
                for (int i = 0; i < files.size(); i++) {
                    checkedMap.put(i, false);
                }
                notifyDataSetChanged();
            }
        }

        public List<File> getFiles() {
            return files;
        }

        public Map<Integer, Boolean> getCheckedMap() {
            return checkedMap;
        }

        @Override
        public int getCount() {
            return StringUtils.isEmptyCollection(files) ? 0 : files.size();
        }

        @Override
        public Object getItem(int position) {
            return getFile(position);
        }

        public File getFile(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; ids are not stable across listings.
            return position;
        }

        /**
         * Recycles rows through a ViewHolder stored as the view tag. The checkbox is set from
         * checkedMap on every call because a reused view still shows the previous row's tick.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            File file = getFile(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.fragment_transfer_file_item, null);
                holder.icon = (PaintView) convertView.findViewById(R.id.file_category_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
                holder.sizeView = (TextView) convertView.findViewById(R.id.file_size);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_chechbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Unboxes the flag, so it relies on setFiles having put an entry for every index up to
            // the list size.
            holder.checkBox.setChecked(checkedMap.get(position));
            bindView(holder, file);
            return convertView;
        }

        /**
         * Folders show their modification time where files show their size. For a file, the first
         * matching check in the order apk, video, image, audio, compressed, document, ebook,
         * emulator ROM picks the icon, and unknown is the fallback.
         */
        private void bindView(ViewHolder holder, File file) {
            if (file.isDirectory()) {
                holder.icon.setImageResource(R.drawable.icon_transfer_file_folder_item);
                holder.nameView.setText(file.getName());
                String date = DateUtils.formatTime(file.lastModified(), "year-mon-day hour:min:sec");
                holder.sizeView.setText(date);
            } else {
                if (FileTypeUtils.isApk(file)) {
                    // Names ending in hpk get the generic package icon and their file name; no
                    // icon or label is read from the archive. For example, "game.hpk" shows
                    // icon_transfer_file_install_package and "game.hpk".
                    if (file.getName().endsWith("hpk")) {
                        holder.nameView.setText(file.getName());
                        holder.icon.setImageResource(R.drawable.icon_transfer_file_install_package);
                    } else {
                        // Other packages show the icon and label read from the archive, and fall
                        // back to the generic icon or the file name when either comes back null or
                        // empty.
                        Drawable drawable = ApkGrouper.loadApkIcon(mContext, file.getAbsolutePath());
                        String apkName = ApkGrouper.loadApkLabel(mContext, file.getAbsolutePath());
                        if (drawable != null) {
                            holder.icon.setImageDrawable(drawable);
                        } else {
                            holder.icon.setImageResource(R.drawable.icon_transfer_file_install_package);
                        }
                        if (!StringUtils.isEmpty(apkName)) {
                            holder.nameView.setText(apkName);
                        } else {
                            holder.nameView.setText(file.getName());
                        }
                    }
                } else if (FileTypeUtils.isVideo(file)) {
                    holder.icon.setImageResource(R.drawable.explorer_icon_video_new);
                    holder.nameView.setText(file.getName());
                } else if (FileTypeUtils.isImage(file)) {
                    holder.nameView.setText(file.getName());
                    // Image thumbnails load through PaintView, decoded at a 56dp square with a
                    // placeholder until they are ready.
                    holder.icon.setUri(Uri.fromFile(file))
                            .setResizeOptions((int) DensityUtils.dipToPx(getResources(), 56f),
                                    (int) DensityUtils.dipToPx(getResources(), 56f))
                            .tagIgnored(mContext).setPlaceHolderResId(R.drawable.icon_transfer_file_item_bg).loadImage();
                } else if (FileTypeUtils.isAudio(file)) {
                    holder.icon.setImageResource(R.drawable.icon_transfer_file_audio_item);
                    holder.nameView.setText(file.getName());
                } else if (FileTypeUtils.isCompressed(file)) {
                    holder.icon.setImageResource(R.drawable.icon_transfer_file_compress_package_item2);
                    holder.nameView.setText(file.getName());
                } else if (FileTypeUtils.isDocument(file)) {
                    holder.icon.setImageResource(R.drawable.icon_transfer_file_document_item);
                    holder.nameView.setText(file.getName());
                } else if (FileTypeUtils.isEbook(file)) {
                    holder.icon.setImageResource(R.drawable.icon_transfer_file_ebook_item);
                    holder.nameView.setText(file.getName());
                } else if (FileTypeUtils.isEmulatorRom(file)) {
                    holder.icon.setImageResource(R.drawable.icon_transfer_file_emulator_item);
                    holder.nameView.setText(file.getName());
                } else {
                    holder.icon.setImageResource(R.drawable.icon_transfer_file_unknown_item);
                    holder.nameView.setText(file.getName());
                }
                holder.sizeView.setText(FormatUtils.formatSize(file.length()));
            }
        }

        /**
         * Raw Comparator: both arguments are cast to File, so sorting any other type throws
         * ClassCastException, which setFiles catches.
         */
        public class FileComparator implements Comparator {

            @Override
            public int compare(Object o, Object o2) {
                File f1 = (File) o;
                File f2 = (File) o2;
                return compareFiles(f1, f2);
            }

            /**
             * 比较两个文件的顺序，文件夹排在最前面，按文件名排序
             */
            public int compareFiles(File f1, File f2) {
                // Folders come before files, and names within a group compare case-insensitively.
                // Example: folder "b" against file "a.txt" gives -1, so the folder is first;
                // "Music" against "movies" is positive because 'u' > 'o', so "movies" is first.
                // Entries that are neither folders nor plain files fall through to a name
                // comparison.
                if (f1.isDirectory() && f2.isDirectory()) {
                    return f1.getName().compareToIgnoreCase(f2.getName());
                } else if (f1.isDirectory() && f2.isFile()) {
                    return -1;
                } else if (f1.isFile() && f2.isDirectory()) {
                    return 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        }

        /**
         * Stored as each row's tag; the click handlers, clearSelection and getCheckedImages reach
         * row checkboxes and icons through it.
         */
        public class ViewHolder {
            PaintView icon;

            TextView nameView;

            TextView sizeView;

            CheckBox checkBox;
        }
    }

    /**
     * Drops entries whose name starts with a dot, such as ".nomedia", from every listing in this
     * fragment.
     */
    private class HiddenFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathName) {
            return !pathName.getName().startsWith(".");
        }
    }

    /**
     * The path goes into the arguments Bundle so it is still available when the system re-creates
     * the fragment.
     */
    public static FileManagerFragment newInstance(String sdcardPath) {
        Bundle bundle = new Bundle();
        bundle.putString(sdcardPathKey, sdcardPath);
        FileManagerFragment fragment = new FileManagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        // Order matters here: mContext is set before listFiles (which may toast) and before
        // FileAdapter (which needs an inflater).
        View view = inflater.inflate(R.layout.fragment_transfer_memory_storage, parent, false);
        mContext = view.getContext();
        this.listView = (ListView) view.findViewById(R.id.sdcard_listview);
        this.noFileView = (TextView) view.findViewById(R.id.no_file_tv);
        // Assumes the fragment was built through newInstance; without arguments getArguments() is
        // null.
        sdcardPath = getArguments().getString(sdcardPathKey);
        View headerView = inflater.inflate(R.layout.item_folder_select_header, null, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUp();
            }
        });
        // The header takes list position 0, which is why every click handler subtracts one to get
        // the adapter index. It is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        List<File> items = listFiles(sdcardPath);
        adapter = new FileAdapter(items);
        listView.setAdapter(adapter);
        setupListeners(view);
        return view;
    }

    /**
     * Parent of the folder currently listed, or null while the starting root listing is shown.
     */
    private File currentDir;

    /**
     * At the root (currentDir null, a filesystem root with an empty name, or the parent of
     * sdcardPath), this leaves the view: with more than one storage volume it swaps in
     * MemoryStorageFragment, otherwise it posts FILE_PAGE_BACK. Example: from root /sdcard, open
     * DCIM then Camera, so currentDir is /sdcard/DCIM. goUp lists /sdcard/DCIM and sets currentDir
     * to /sdcard. The next goUp lists /sdcard and sets /. The one after that leaves.
     */
    private void goUp() {
        if (currentDir == null || currentDir.getName().equals("")
                || currentDir.equals(new File(sdcardPath).getParentFile())) {
            int current = AppContext.getInstance().getStorageList().size();
            if (current > 1) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.file_category_content, new MemoryStorageFragment())
                        .commitAllowingStateLoss();
            } else {
                EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.FILE_PAGE_BACK);
            }
            return;
        }
        List<File> fileList = Arrays.asList(currentDir.listFiles(new HiddenFileFilter()));
        adapter.setFiles(fileList);
        currentDir = currentDir.getParentFile();
        // The folder returned to contains the entry the user opened, so the empty message is
        // hidden without checking.
        noFileView.setVisibility(View.GONE);
    }

    /**
     * Returns an empty list and shows the sdcard_error toast when the root is missing or
     * unreadable.
     */
    private List<File> listFiles(String sdcardPath) {
        List<File> fileLists = new ArrayList<File>();
        File file = new File(sdcardPath);
        if (file.exists() && file.canRead()) {
            fileLists = Arrays.asList(file.listFiles(new HiddenFileFilter()));
        } else {
            ToastUtil.makeText(mContext, getString(R.string.sdcard_error), Toast.LENGTH_LONG)
                    .show();
        }
        return fileLists;
    }

    private void setupListeners(View view) {
        // The root view must be focusable and focused, or its key listener never receives the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handle = false;
                // Only ACTION_UP counts, so one press moves up one level instead of two; returning
                // true consumes the key so the activity does not also handle back.
                if ((event.getAction() == KeyEvent.ACTION_UP) && keyCode == KeyEvent.KEYCODE_BACK) {
                    goUp();
                    handle = true;
                }
                return handle;
            }
        });
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * A tap on a file flips its flag, updates the visible checkbox directly without a full rebind,
     * and records the change; a tap on a folder opens it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the list header
            File file = adapter.getFiles().get(position - 1);

            if (!file.isDirectory()) {
                Map<Integer, Boolean> map = adapter.getCheckedMap();
                if (map != null) {
                    // Example: a tap at list position 3 flips the flag at index 2, from false to
                    // true.
                    map.put(position - 1, !map.get(position - 1));
                    Object object = view.getTag();
                    if (object instanceof FileAdapter.ViewHolder) {
                        FileAdapter.ViewHolder holder = (FileAdapter.ViewHolder) object;
                        holder.checkBox.setChecked(map.get(position - 1));
                    }
                    // Passes the list position, not the index; updateRecord subtracts one itself.
                    updateRecord(file, map, position);
                }
            } else {
                // Saved before the list is replaced, so goUp can list this folder again.
                currentDir = file.getParentFile();
                File[] listed = file.listFiles(new HiddenFileFilter());
                // An unreadable folder, where listFiles returns null, is shown like an empty one,
                // with the no_file text.
                List<File> fileList = listed == null ? new ArrayList<File>() : Arrays.asList(listed);
                if (StringUtils.isEmptyCollection(fileList)) {
                    noFileView.setVisibility(View.VISIBLE);
                } else {
                    noFileView.setVisibility(View.GONE);
                }
                adapter.setFiles(fileList);
            }
        }
    };

    /**
     * Builds the action list for the pressed entry; only folders get the zip item, and every entry
     * gets delete, rename and property.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored in a field because the delete, rename and property listeners run later, when
            // their buttons are pressed, and read it then.
            selectedFile = adapter.getFiles().get(position - 1);
            List<ButtonItem> buttonList = new ArrayList<ButtonItem>();
            if (selectedFile.isDirectory()) {
                ButtonItem item = new ButtonItem(getString(R.string.operate_zip),
                        new ButtonItem.ClickListener() {
                            @Override
                            public void onClick() {
                                Map<Integer, Boolean> map = adapter.getCheckedMap();
                                // Zipping flips the same flag a tap would, so choosing zip twice
                                // on a folder removes it from the selection again.
                                map.put(position - 1, !map.get(position - 1));
                                Object object = view.getTag();
                                if (object instanceof FileAdapter.ViewHolder) {
                                    FileAdapter.ViewHolder holder = (FileAdapter.ViewHolder) object;
                                    holder.checkBox.setChecked(map.get(position - 1));
                                }
                                ArrayList<Zippee> zipFiles = new ArrayList<Zippee>();
                                // The whole folder becomes one Zippee; the archive root is named
                                // after the folder, and desPath is a relative destination.
                                Zippee zippee = new Zippee();
                                ZipMetadata zipMetadata = new ZipMetadata();
                                zipMetadata.zipRootName = selectedFile.getName();
                                zipMetadata.secondaryDir = null;
                                zipMetadata.desPath = "welvavan/share/rar";
                                zippee.file = selectedFile.getAbsolutePath();
                                zippee.metadata = zipMetadata;
                                zipFiles.add(zippee);
                                // The raw list position is passed; updateZipRecord subtracts one
                                // to read the flag.
                                updateZipRecord(selectedFile,
                                        position, map, zipFiles);
                            }
                        });
                buttonList.add(item);
            }

            ButtonItem item = new ButtonItem(getString(R.string.operate_delete), deleteAction);
            buttonList.add(item);

            item = new ButtonItem(getString(R.string.operate_rename), renameAction);
            buttonList.add(item);

            item = new ButtonItem(getString(R.string.operate_property), propertyAction);
            buttonList.add(item);

            // Shows the button list with an empty title.
            DialogHelper.showTitledButtonList(getActivity(), "", buttonList);
            return true;
        }
    };

    /**
     * Shared by the long-click handler and all action dialogs; a successful rename replaces it
     * with the new path.
     */
    private File selectedFile;

    /**
     * Asks for confirmation; on confirm it deletes the entry and, only if it is really gone,
     * updates flags, the selection record and the list.
     */
    private ButtonItem.ClickListener deleteAction = new ButtonItem.ClickListener() {
        @Override
        public void onClick() {
            SpannableString info = new SpannableString(getString(R.string.file_delete_desc));
            int color = mContext.getResources().getColor(R.color.black_cc);
            DialogHelper.showColorOkCancelDialog(getActivity(), "", info,
                    getString(R.string.btn_commit), 0, getString(R.string.btn_cancel), color, true,
                    new DialogHelper.DialogListener() {
                        @Override
                        public void onConfirm() {
                            FileUtils.deleteFile(selectedFile);
                            // If the entry still exists, deletion failed, and nothing is changed
                            // or reported.
                            if (selectedFile.exists()) {
                                return;
                            }
                            List<File> files = adapter.getFiles();
                            Map<Integer, Boolean> map = adapter.getCheckedMap();
                            int index = files.indexOf(selectedFile);
                            if (index >= 0) {
                                // Flags after the deleted index shift down by one, so ticks stay
                                // with their files. Example: files [a,b,c] with flags
                                // {0:false,1:true,2:true}; deleting a gives
                                // {0:true,1:true,2:false}, so b and c stay ticked at their new
                                // indexes.
                                for (int i = index; i < files.size() - 1; i++) {
                                    map.put(i, map.get(i + 1));
                                }
                                map.put(files.size() - 1, false);
                            }
                            // Removes any selection record for the path, whether or not it was
                            // ticked, then notifies listeners.
                            ShareState.getInstance().getSelectRecodes().remove(selectedFile.getAbsolutePath());
                            RapidShareApplication.notifySelectionChanged();
                            adapter.getFiles().remove(selectedFile);
                            adapter.notifyDataSetChanged();
                            ToastUtil
                                    .makeText(
                                            mContext.getApplicationContext(),
                                            selectedFile.getName()
                                                    + getString(R.string.file_delete_succ),
                                            Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onCancel() {
                            // do nothing
                        }
                    });
        }
    };

    /**
     * Pre-fills the input with the name without its extension, and re-appends the extension to
     * what the user types.
     */
    private ButtonItem.ClickListener renameAction = new ButtonItem.ClickListener() {

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick() {
            // Position of the last dot. Example: "photo.v2.jpg" pre-fills "photo.v2", and typing
            // "trip" renames it to "trip.jpg". Folders are pre-filled and renamed with exactly
            // what is typed.
            int index = selectedFile.getName().lastIndexOf(".");
            String renamePrevText = selectedFile.isDirectory() ? selectedFile.getName()
                    : index != -1 ? selectedFile.getName().substring(0, index) : selectedFile
                            .getName();
            DialogHelper.showInputDialog(getActivity(), getString(R.string.file_rename_desc),
                    renamePrevText, true, true, true, new DialogHelper.InputListener() {

                        @Override
                        public void cancel() {
                        }

                        @Override
                        public void confirm(String inputString) {
                            String storePath = selectedFile.getParentFile().getAbsolutePath();
                            String newName = inputString;
                            // files keep their original extension
                            if (selectedFile.isFile()) {
                                if (index != -1) {
                                    newName = inputString
                                            + selectedFile.getName().substring(index,
                                                    selectedFile.getName().length());
                                }
                            }
                            // Renames within the same parent folder; only the name changes.
                            boolean result = FileUtils.renameFile(selectedFile, storePath,
                                    newName);
                            if (result) {
                                // Pointed at the new path so the folder-or-file test for the
                                // success toast looks at the renamed entry.
                                selectedFile = new File(storePath + File.separator + newName);
                                File fileToSearch = new File(storePath);
                                // Re-reading the parent through setFiles resorts the list and
                                // clears every tick in it.
                                List<File> fileList = Arrays.asList(fileToSearch
                                        .listFiles(new HiddenFileFilter()));
                                if (selectedFile.isDirectory()) {
                                    ToastUtil
                                            .makeText(mContext.getApplicationContext(),
                                                    getString(R.string.folder_rename_succ),
                                                    Toast.LENGTH_SHORT).show();
                                } else {
                                    ToastUtil
                                            .makeText(mContext.getApplicationContext(),
                                                    getString(R.string.file_rename_succ),
                                                    Toast.LENGTH_SHORT).show();
                                }
                                adapter.setFiles(fileList);
                            } else if (selectedFile.isDirectory()) {
                                ToastUtil.makeText(mContext.getApplicationContext(),
                                        getString(R.string.folder_rename_fail), Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                ToastUtil.makeText(mContext.getApplicationContext(),
                                        getString(R.string.file_rename_fail), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
        }
    };

    /**
     * Fills a property view with name, type label, size, location and modification time, and shows
     * it in a dialog whose confirm does nothing.
     */
    private ButtonItem.ClickListener propertyAction = new ButtonItem.ClickListener() {

        @Override
        public void onClick() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.fragment_transfer_file_property, null);
            TextView fileNameTv = (TextView) view.findViewById(R.id.file_name);
            TextView fileTypeTv = (TextView) view.findViewById(R.id.file_type);
            TextView fileSizeTv = (TextView) view.findViewById(R.id.file_size);
            TextView filePositionTv = (TextView) view.findViewById(R.id.file_position);
            TextView fileModifyTimeTv = (TextView) view.findViewById(R.id.file_modify_time);
            fileNameTv.setText(selectedFile.getName());
            fileTypeTv.setText(getFileTypeName());
            // Size comes from FileUtils.getSize, so it is not limited to file.length().
            long size = FileUtils.getSize(selectedFile);
            fileSizeTv.setText(FormatUtils.formatSize(size));
            // A folder shows its own path; a file shows the folder that contains it.
            filePositionTv
                    .setText(selectedFile.isDirectory() ? selectedFile.getAbsolutePath()
                            : selectedFile.getParentFile().getAbsolutePath());
            fileModifyTimeTv.setText(DateUtils.formatTime(selectedFile.lastModified(),
                    "year-mon-day hour:min:sec"));
            DialogHelper.showCustomDialog(getActivity(),
                    getString(R.string.operate_property), true, true, view,
                    new DialogHelper.ConfirmListener() {

                        @Override
                        public void onConfirm() {
                        }
                    });
        }
    };

    /**
     * Adds or removes a folder's zip record, keyed by absolute path, according to the flag at
     * position minus one. The size comes from FileUtils.getSize and not from file.length().
     */
    private void updateZipRecord(File selectedFile, int position, Map<Integer, Boolean> map,
            ArrayList<Zippee> zipFiles) {
        SelectRecode selectRecode = new SelectRecode();
        selectRecode.setFileName(selectedFile.getName());
        selectRecode.setStoragePath(selectedFile.getAbsolutePath());
        selectRecode.setFileSize(FileUtils.getSize(selectedFile));
        selectRecode.zipFiles.addAll(zipFiles);
        // Type and source codes are fixed here and differ from those updateRecord assigns to
        // single files.
        selectRecode.setFileType(7);
        selectRecode.setFromFilePosition(7);
        if (map.get(position - 1)) {
            ShareState.getInstance().getSelectRecodes().put(selectRecode.getStoragePath(), selectRecode);
        } else {
            ShareState.getInstance().getSelectRecodes().remove(selectRecode.getStoragePath());
        }
        RapidShareApplication.notifySelectionChanged();
    }

    /**
     * Checks run in the order apk, video, image, audio, compressed, document, ebook, folder,
     * emulator ROM, with unknown last; the first match gives the label.
     */
    private String getFileTypeName() {
        return FileTypeUtils.isApk(selectedFile) ? getString(R.string.item_apk)
                : FileTypeUtils.isVideo(selectedFile) ? getString(R.string.item_video)
                        : FileTypeUtils.isImage(selectedFile) ? getString(R.string.item_image)
                                : FileTypeUtils.isAudio(selectedFile) ? getString(R.string.item_music)
                                        : FileTypeUtils.isCompressed(selectedFile) ? getString(R.string.file_type_compress_package)
                                                : FileTypeUtils.isDocument(selectedFile) ? getString(R.string.file_type_document)
                                                        : FileTypeUtils.isEbook(selectedFile) ? getString(R.string.file_type_ebook)
                                                                : selectedFile.isDirectory() ? getString(R.string.item_folder)
                                                                        : FileTypeUtils.isEmulatorRom(selectedFile) ? getString(R.string.file_type_emulator)
                                                                                : getString(R.string.item_unknown_type);

    }

    /**
     * Picks a type code from the first matching check in the order apk, compressed, video, audio,
     * image, document, ebook, emulator ROM, else a fallback code. This order differs from
     * bindView's, so a file matching two checks can get an icon from one category and a code from
     * the other.
     */
    private void updateRecord(File selectedFile, Map<Integer, Boolean> map, int position) {
        SelectRecode selectRecode = new SelectRecode();

        if (FileTypeUtils.isApk(selectedFile)) {
            selectRecode.setFileType(1);
        } else if (FileTypeUtils.isCompressed(selectedFile)) {
            selectRecode.setFileType(6);
        } else if (FileTypeUtils.isVideo(selectedFile)) {
            selectRecode.setFileType(4);
        } else if (FileTypeUtils.isAudio(selectedFile)) {
            selectRecode.setFileType(3);
        } else if (FileTypeUtils.isImage(selectedFile)) {
            selectRecode.setFileType(2);
        } else if (FileTypeUtils.isDocument(selectedFile)) {
            selectRecode.setFileType(9);
        } else if (FileTypeUtils.isEbook(selectedFile)) {
            selectRecode.setFileType(10);
        } else if (FileTypeUtils.isEmulatorRom(selectedFile)) {
            // ROMs are told apart by extension first; the path checks for arcade folders run only
            // when no listed extension matched.
            String name = selectedFile.getName();
            String path = selectedFile.getAbsolutePath();
            if (name.endsWith(".gba")) {
                selectRecode.setFileType(13);
            } else if (name.endsWith(".gbc")) {
                selectRecode.setFileType(14);
            } else if (name.endsWith(".nds")) {
                selectRecode.setFileType(15);
            } else if (name.endsWith(".nes")) {
                selectRecode.setFileType(16);
            } else if (name.endsWith(".sfc")) {
                selectRecode.setFileType(17);
            } else if (name.endsWith(".smd")) {
                selectRecode.setFileType(18);
            } else if (name.endsWith(".n64")) {
                selectRecode.setFileType(19);
            } else if (name.endsWith(".ngp")) {
                selectRecode.setFileType(20);
            } else if (path.contains("/MAME4all/roms")) {
                selectRecode.setFileType(21);
            } else if (path.contains("/MAME4droid/roms")) {
                selectRecode.setFileType(22);
            } else if (path.contains("/Arcade")) {
                selectRecode.setFileType(23);
            }
        }

        else {
            selectRecode.setFileType(11);
        }
        selectRecode.setStoragePath(selectedFile.getAbsolutePath());
        selectRecode.setFileName(selectedFile.getName());
        // Unlike a zipped folder, a single file's size is its own length.
        selectRecode.setFileSize(selectedFile.length());
        selectRecode.setFromFilePosition(5);
        // Reads the flag after the tap has flipped it: true stores the record under its path,
        // false removes it.
        if (map.get(position - 1)) {
            ShareState.getInstance().getSelectRecodes().put(selectRecode.getStoragePath(), selectRecode);
        } else {
            ShareState.getInstance().getSelectRecodes().remove(selectRecode.getStoragePath());
        }
        RapidShareApplication.notifySelectionChanged();
    }

    /**
     * 清除选中状态
     */
    @Override
    public void clearSelection() {
        // Resets every flag, unchecks the checkboxes of rows already on screen, then rebinds so
        // recycled rows read the cleared map.
        if (adapter != null && adapter.getCheckedMap().size() > 0) {
            Map<Integer, Boolean> map = adapter.getCheckedMap();
            // Counts from one to size, so keys 0 to size-1 are written.
            for (int i = 1; i <= map.size(); i++) {
                map.put(i - 1, false);
            }
            // Row views are touched only while the list is visible; the flags are cleared either
            // way.
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                int count = listView.getChildCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        View view = listView.getChildAt(i);
                        Object object = view.getTag();
                        if (object instanceof FileAdapter.ViewHolder) {
                            FileAdapter.ViewHolder holder = (FileAdapter.ViewHolder) object;
                            holder.checkBox.setChecked(false);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public List<ImageView> getCheckedImages() {
        // Returns null when the list is not visible to the user or has no child views; otherwise
        // it returns icons of ticked rows currently on screen only, so ticked rows scrolled out of
        // view are left out.
        List<ImageView> checkedImages = null;
        if (visibleToUser && listView != null && listView.getVisibility() == View.VISIBLE) {
            int count = listView.getChildCount();
            if (count > 0) {
                checkedImages = new ArrayList<ImageView>();
                for (int i = 0; i < count; i++) {
                    View view = listView.getChildAt(i);
                    Object object = view.getTag();
                    if (object instanceof FileAdapter.ViewHolder) {
                        FileAdapter.ViewHolder holder = (FileAdapter.ViewHolder) object;
                        if (holder.checkBox.isChecked()) {
                            checkedImages.add(holder.icon);
                        }
                    }
                }
            }
        }
        return checkedImages;
    }

    /**
     * Left empty, so visibleToUser, read by getCheckedImages, is not changed by this fragment.
     */
    @Override
    public void setVisibleToUser(boolean visible) {

    }

    @Override
    public boolean isSelectMode() {
        // This fragment never reports select mode, whatever is ticked.
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
    }
}
