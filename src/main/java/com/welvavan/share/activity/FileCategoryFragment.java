/*
 * Shows one category of scanned files, passed in through the fragment arguments, as a list sorted
 * by title. Either the list or an empty-state text is shown. Tapping a row toggles its selection
 * flag and mirrors it into the ShareState selection map, keyed by storage path, then tells the
 * application that the selection changed. A long press stores the row in selectedFile and opens a
 * menu whose delete, rename and property actions all read that field. After a delete or rename,
 * the list reloads from VideoLoader according to the file's postfix. The back key and the header
 * back button both post the same ShareEvent.FILE_PAGE_BACK event.
 */
package com.welvavan.share.activity;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.utils.FormatUtils;
import com.welvavan.framework.base.utils.FileTypeUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.widget.dialog.ButtonItem;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.media.scanner.FileItem;
import com.welvavan.media.scanner.VideoLoader;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.view.identity.ApkGrouper;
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

public class FileCategoryFragment extends BaseFragment
{
    private final static String TAG = "FileCategoryFragment";

    /**
     * 分类中的文件放在bundle里面
     */
    private final static String KEY_FILE_MSG = "FILE_MSG";

    /**
     * 标题
     */
    private final static String KEY_CATE_TYPE = "CATE_TYPE";

    /**
     * 没有文件的时候显示,有文件的时候和listview互斥
     */
    TextView noFileView;

    /**
     * 头部导航标题
     */
    TextView cateTitleView;

    /**
     * 头部导航返回键
     */
    LinearLayout backButton;

    /**
     * listview ,显示多种文件
     */
    ListView listView;

    /**
     * Created only in onCreateView when the argument list has items, so it stays null in the empty
     * case. Any code outside the list listeners must check it for null, as clearSelection does.
     */
    FileAdapter adapter;

    /**
     * Set by the long-press listener just before the action menu opens. Each of the three actions
     * reads it, so none of them may run before a long press has set it.
     */
    private FileItem selectedFile;

    /**
     * Category label read from the arguments in onCreateView and shown as the header title.
     */
    private String cateType;

    /**
     * Asks for confirmation first, then deletes only when the user confirms; cancelling does
     * nothing.
     */
    private ButtonItem.ClickListener deleteAction = new ButtonItem.ClickListener()
    {
        @Override
        public void onClick()
        {
            SpannableString tip = new SpannableString(getString(R.string.file_delete_desc));
            DialogHelper.showColorOkCancelDialog(getActivity(), "", tip, getString(R.string.btn_commit), 0,
                    getString(R.string.btn_cancel), getActivity().getResources().getColor(R.color.black_cc), true,
                    new DialogHelper.DialogListener()
                    {
                        @Override
                        public void onConfirm()
                        {
                            // 删除文件
                            File file = new File(selectedFile.getPath());
                            FileUtils.deleteFile(file);
                            // Success is judged by whether the file is gone from disk, not by a
                            // return value. If it still exists, the method returns without
                            // touching the selection map, VideoLoader or the list.
                            if (file.exists())
                            {
                                return;
                            }
                            // Uses the same path key that the item-click listener stores, so a
                            // deleted file that was selected also drops out of the shared
                            // selection.
                            ShareState.getInstance().getSelectRecodes().remove(selectedFile.getPath());
                            RapidShareApplication.notifySelectionChanged();
                            // update数据库
                            VideoLoader.getInstance().removeFile(selectedFile);
                            // update view
                            adapter.setItems(getFilesByPostfix(selectedFile.getPostfix()));

                            ToastUtil.makeText(getActivity(), selectedFile.getTitle()
                                    + getString(R.string.file_delete_succ), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel()
                        {
                        }
                    });
        }
    };

    /**
     * Opens an input dialog prefilled with the current title, then renames the file inside its own
     * directory and keeps the old extension.
     */
    private ButtonItem.ClickListener renameAction = new ButtonItem.ClickListener()
    {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick()
        {
            final String hint = selectedFile.getTitle();
            final File curFile = new File(selectedFile.getPath());
            DialogHelper.showInputDialog(getActivity(), getString(R.string.file_rename_desc), hint, true, true, true, new DialogHelper.InputListener()
            {
                @Override
                public void confirm(String input)
                {
                    // 修改文件
                    String parentPath = curFile.getParentFile().getAbsolutePath();
                    // The user types only the base name, so the extension is appended here. For
                    // example, title "song", postfix "mp3" and input "tune" give "tune.mp3".
                    String toName = input + "." + selectedFile.getPostfix();
                    if (FileUtils.renameFile(curFile, parentPath, toName))
                    {
                        // Runs only after the rename on disk succeeded. VideoLoader gets the bare
                        // input without its extension, matching how titles are kept apart from
                        // postfixes.
                        VideoLoader.getInstance().renameFile(selectedFile, input);

                        ToastUtil.makeText(getActivity(), getString(R.string.file_rename_succ), Toast.LENGTH_SHORT)
                                .show();
                        // Reloads so the new name is shown and re-sorted. The list comes from
                        // VideoLoader, so it reflects the renameFile call just above.
                        adapter.setItems(getFilesByPostfix(selectedFile.getPostfix()));
                    }
                    else
                    {
                        ToastUtil.makeText(getActivity(), getString(R.string.file_rename_fail), Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                @Override
                public void cancel()
                {
                }
            });
        }
    };

    /**
     * Read-only info dialog: it fills a custom layout from selectedFile and the file on disk, and
     * its confirm callback does nothing.
     */
    private ButtonItem.ClickListener propertyAction = new ButtonItem.ClickListener()
    {
        @Override
        public void onClick()
        {
            View customView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_transfer_file_property,
                    null);
            TextView tvName = (TextView) customView.findViewById(R.id.file_name);
            TextView tvType = (TextView) customView.findViewById(R.id.file_type);
            TextView tvSize = (TextView) customView.findViewById(R.id.file_size);
            TextView tvPosition = (TextView) customView.findViewById(R.id.file_position);
            TextView tvTime = (TextView) customView.findViewById(R.id.file_modify_time);

            // update view
            tvName.setText(selectedFile.getTitle() + "." + selectedFile.getPostfix());
            // The type label comes from the same postfix checks used elsewhere, falling back to
            // the unknown-type string.
            tvType.setText(getTypeName(selectedFile.getPostfix()));
            tvSize.setText(FormatUtils.formatSize(selectedFile.getSize()));
            File curFile = new File(selectedFile.getPath());
            // The position shown is the parent directory, not the full path.
            String position = curFile.getParentFile().getAbsolutePath();
            tvPosition.setText(position);
            tvTime.setText(DateUtils.formatTime(curFile.lastModified(), "year-mon-day hour:min:sec"));

            DialogHelper.showCustomDialog(getActivity(), getString(R.string.operate_property), true, true,
                    customView, new DialogHelper.ConfirmListener()
                    {
                        @Override
                        public void onConfirm()
                        {
                        }
                    });
        }
    };

    /**
     * Packs the file list and the category label into the arguments bundle; onCreateView reads
     * both back under the same keys.
     */
    public static FileCategoryFragment newInstance(ArrayList<FileItem> data, String cateType)
    {
        FileCategoryFragment fragment = new FileCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_FILE_MSG, data);
        bundle.putString(KEY_CATE_TYPE, cateType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container, as onCreateView requires; the framework
        // adds the view itself.
        View view = inflater.inflate(R.layout.fragment_transfer_file_category, container, false);
        noFileView = (TextView) view.findViewById(R.id.no_file_tv);
        cateTitleView = (TextView) view.findViewById(R.id.file_cate_tv);
        backButton = (LinearLayout) view.findViewById(R.id.category_back_btn);
        listView = (ListView) view.findViewById(R.id.file_listview);

        cateType = getArguments().getString(KEY_CATE_TYPE);
        cateTitleView.setText(cateType);

        ArrayList<FileItem> data = getArguments().getParcelableArrayList(KEY_FILE_MSG);
        // noFileView and listView are mutually exclusive: exactly one is set visible in each
        // branch.
        if (StringUtils.isEmpty(data))
        {
            noFileView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else
        {
            noFileView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new FileAdapter();
            listView.setAdapter(adapter);
            // The adapter is attached before its data arrives; setItems sorts the list and then
            // notifies the view.
            adapter.setItems(data);
        }

        // Runs in both branches, so the key and back-button handlers work even when the list is
        // hidden.
        setupListeners(view);

        return view;
    }

    private void setupListeners(View view)
    {
        // The root view must be focusable in touch mode and hold focus, or its OnKeyListener never
        // receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key release posts the event and is consumed. The press and every other
                // key return false and pass on.
                if( (event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK) )
                {
                    // 离开分类页面
                    EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.FILE_PAGE_BACK);
                    return true;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.FILE_PAGE_BACK);
            }
        });

        // Toggles the tapped item's flag, updates its checkbox in place instead of rebinding the
        // whole list, then records or removes a SelectRecode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                List<FileItem> fileMsgs = adapter.getItems();
                // Guards against a position outside the current items, for example after the list
                // shrank.
                if (fileMsgs != null && position < fileMsgs.size())
                {
                    fileMsgs.get(position).setSelect(!fileMsgs.get(position).isSelect());
                    Object tag = view.getTag();
                    // The row's tag is the ViewHolder set in getView, so the checkbox can be
                    // changed directly.
                    if (tag instanceof FileAdapter.ViewHolder)
                    {
                        FileAdapter.ViewHolder holder = (FileAdapter.ViewHolder) tag;
                        holder.checkBox.setChecked(fileMsgs.get(position).isSelect());
                    }

                    FileItem file = fileMsgs.get(position);

                    SelectRecode recode =  new SelectRecode();
                    String postfix = file.getPostfix();
                    // Each branch writes the same code into both the file type and the
                    // from-position. The checks run in a fixed order, so the first match wins. A
                    // postfix that matches none leaves both fields unset by this code.
                    if (FileTypeUtils.isInstallPackage(postfix))
                    {
                        recode.setFileType(1);
                        recode.setFromFilePosition(1);
                    } else if (FileTypeUtils.isCompressPackage(postfix))
                    {
                        recode.setFileType(6);
                        recode.setFromFilePosition(6);
                    } else if (FileTypeUtils.isAudio(postfix))
                    {
                        recode.setFileType(3);
                        recode.setFromFilePosition(3);
                    } else if (FileTypeUtils.isDocument(postfix))
                    {
                        recode.setFileType(9);
                        recode.setFromFilePosition(9);
                    } else if (FileTypeUtils.isEbook(postfix))
                    {
                        recode.setFileType(10);
                        recode.setFromFilePosition(10);
                    }

                    // Only the "hpk" postfix keeps its extension in the recorded name; every other
                    // file is recorded by bare title.
                    if (postfix.equals("hpk"))
                    {
                        recode.setFileName(file.getTitle() + "." + postfix);
                    } else
                    {
                        recode.setFileName(file.getTitle());
                    }
                    recode.setFileSize(file.getSize());

                    recode.setStoragePath(file.getPath());


                    // The map is keyed by storage path, so selecting the same file again replaces
                    // its record instead of adding a second one, and deselecting removes it by
                    // that same key.
                    if (file.isSelect())
                    {
                        ShareState.getInstance().getSelectRecodes().put(recode.getStoragePath(), recode);
                    }
                    else
                    {
                        ShareState.getInstance().getSelectRecodes().remove(recode.getStoragePath());

                    }
                    // Sent after both the add and the remove, so listeners see every change.
                    RapidShareApplication.notifySelectionChanged();
                }
            }
        });

        // Always returns true, which consumes the long press so the item click, and its selection
        // toggle, does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                List<FileItem> fileMsgs = adapter.getItems();
                if (fileMsgs != null && position < fileMsgs.size())
                {
                    // Stored before the menu opens because the three actions read it later from
                    // their own callbacks.
                    selectedFile = fileMsgs.get(position);
                    List<ButtonItem> buttonList = new ArrayList<>();

                    ButtonItem item1 = new ButtonItem(getString(R.string.operate_delete), deleteAction);
                    buttonList.add(item1);

                    ButtonItem item2 = new ButtonItem(getString(R.string.operate_rename), renameAction);
                    buttonList.add(item2);

                    ButtonItem item3 = new ButtonItem(getString(R.string.operate_property), propertyAction);
                    buttonList.add(item3);

                    DialogHelper.showTitledButtonList(getActivity(), "", buttonList);
                }

                return true;
            }
        });
    }

    /**
     * 根据选择的文件的后缀名、文件类型得到里面的文件列表
     */
    private List<FileItem> getFilesByPostfix(String postfix)
    {
        if (FileTypeUtils.isInstallPackage(postfix))
        {
            return VideoLoader.getInstance().getApks();
        }
        else if (FileTypeUtils.isCompressPackage(postfix))
        {
            return VideoLoader.getInstance().getZips();
        }
        else if (FileTypeUtils.isAudio(postfix))
        {
            return VideoLoader.getInstance().getMusicFiles();
        }
        else if (FileTypeUtils.isDocument(postfix))
        {
            return VideoLoader.getInstance().getDocs();
        }
        else if (FileTypeUtils.isEbook(postfix))
        {
            return VideoLoader.getInstance().getEbooks();
        }

        return null;
    }

    /**
     * 根据后缀名得到类型名
     */
    private String getTypeName(String postfix)
    {
        if (FileTypeUtils.isInstallPackage(postfix))
        {
            return getString(R.string.file_type_install_package);
        }
        else if (FileTypeUtils.isCompressPackage(postfix))
        {
            return getString(R.string.file_type_compress_package);
        }
        else if (FileTypeUtils.isAudio(postfix))
        {
            return getString(R.string.file_type_music_audio);
        }
        else if (FileTypeUtils.isDocument(postfix))
        {
            return getString(R.string.file_type_document);
        }
        else if (FileTypeUtils.isEbook(postfix))
        {
            return getString(R.string.file_type_ebook);
        }

        return getString(R.string.item_unknown_type);
    }

    /**
     * Nothing is released when memory is low.
     */
    @Override
    public void onTrimMemory(int level)
    {
    }

    /**
     * Does nothing; getCheckedImages reads the inherited visibleToUser flag instead.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser)
    {
    }

    /**
     * Always reports that the fragment is not in select mode.
     */
    @Override
    public boolean isSelectMode()
    {
        return false;
    }

    /**
     * Clears the selection flag on every item, then unchecks the rows that are currently attached.
     * Finally it notifies the adapter so that rows bound later also read the cleared flags.
     */
    @Override
    public void clearSelection()
    {
        if (adapter != null && !StringUtils.isEmpty(adapter.getItems()))
        {
            for (FileItem fileMsg : adapter.getItems())
            {
                fileMsg.setSelect(false);
            }

            if (listView != null && listView.getVisibility() == View.VISIBLE)
            {
                // getChildCount covers only the rows on screen, which is why notifyDataSetChanged
                // still runs afterwards for the rest.
                int count = listView.getChildCount();
                if (count > 0)
                {
                    for (int i = 0; i < count; i++)
                    {
                        View view = listView.getChildAt(i);
                        Object tag = view.getTag();
                        if (tag instanceof FileAdapter.ViewHolder)
                        {
                            FileAdapter.ViewHolder itemHolder = (FileAdapter.ViewHolder) tag;
                            itemHolder.checkBox.setChecked(false);
                        }
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取列表中已选中条目的图标
     */
    @Override
    public List<ImageView> getCheckedImages()
    {
        List<ImageView> selectList = null;
        if (visibleToUser)
        {
            if (listView != null && listView.getVisibility() == View.VISIBLE)
            {
                selectList = new ArrayList<ImageView>();
                int count = listView.getChildCount();
                if (count > 0)
                {
                    for (int i = 0; i < count; i++)
                    {
                        View view = listView.getChildAt(i);
                        Object tag = view.getTag();
                        if (tag instanceof FileAdapter.ViewHolder)
                        {
                            FileAdapter.ViewHolder holder = (FileAdapter.ViewHolder) tag;
                            if (holder.checkBox.isChecked())
                                selectList.add(holder.iconView);
                        }
                    }
                }
            }
        }

        return selectList;
    }

    /**
     * Adapter over FileItem rows that uses the ViewHolder pattern. The item-click listener,
     * clearSelection and getCheckedImages all read row tags as ViewHolder.
     */
    class FileAdapter extends BaseAdapter
    {
        /**
         * Starts as an empty list so getCount works before the first setItems call.
         */
        private List<FileItem> items;
        {
            items = new ArrayList<>();
        }

        @Override
        public Object getItem(int position)
        {
            return getItemAt(position);
        }

        public List<FileItem> getItems()
        {
            return items;
        }

        /**
         * Null input is ignored and the current rows are kept. Otherwise the adapter adopts the
         * given list object itself and sorts it in place by title, without making a copy.
         */
        public void setItems(List<FileItem> data)
        {
            if (data != null)
            {
                if (!StringUtils.isEmpty(items))
                    items.clear();

                items = data;
                // 按照字母排序
                Collections.sort(items, new TitleComparator());

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        public FileItem getItemAt(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row id is just the position, so ids change when the list is re-sorted or
            // reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view. A recycled view already
            // carries its holder in the tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_transfer_file_item, null);
                holder.iconView = (PaintView) convertView.findViewById(R.id.file_category_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
                holder.sizeView = (TextView) convertView.findViewById(R.id.file_size);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_chechbox);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every bind sets the icon, name, size and checkbox again, because a recycled row
            // still shows its previous item.
            bindRow(holder, getItemAt(position));
            return convertView;
        }

        private class ViewHolder
        {
            PaintView iconView;
            TextView nameView;
            TextView sizeView;
            CheckBox checkBox;
        }

        private void bindRow(ViewHolder holder, FileItem fm)
        {
            bindIconAndTitle(holder, fm);
            holder.sizeView.setText(FormatUtils.formatSize(fm.getSize()));

            // The checkbox follows the item's flag rather than the row's old state, so recycled
            // rows show the right selection.
            holder.checkBox.setChecked(fm.isSelect());
        }

        /**
         * Chooses the icon and name by the same postfix order used elsewhere. For install packages
         * other than "hpk", it loads the icon and label from the package file itself, falling back
         * to the generic package icon and the file title when either is null.
         */
        private void bindIconAndTitle(ViewHolder holder, FileItem fm)
        {
            String postfix = fm.getPostfix();
            if (FileTypeUtils.isInstallPackage(postfix))
            {
                // 需要加载的信息：图标，名称
                if (postfix.equals("hpk"))
                {
                    holder.nameView.setText(fm.getTitle());
                    holder.iconView.setImageResource(R.drawable.icon_transfer_file_install_package);
                } else
                {
                    final Drawable drawable = ApkGrouper.loadApkIcon(getActivity(), fm.getPath());
                    String apkName = ApkGrouper.loadApkLabel(getActivity(), fm.getPath());
                    if (drawable != null)
                    {
                        holder.iconView.setImageDrawable(drawable);
                    } else
                    {
                        holder.iconView.setImageResource(R.drawable.icon_transfer_file_install_package);
                    }
                    if (apkName != null)
                    {
                        holder.nameView.setText(apkName);
                    } else
                    {
                        holder.nameView.setText(fm.getTitle());
                    }
                }
            }
            else if (FileTypeUtils.isCompressPackage(postfix))
            {
                holder.iconView.setImageResource(R.drawable.icon_transfer_file_compress_package_item);
                holder.nameView.setText(fm.getTitle());
            }
            else if (FileTypeUtils.isAudio(postfix))
            {
                // 只显示文件名、图标
                holder.iconView.setImageResource(R.drawable.icon_transfer_file_audio_item);
                holder.nameView.setText(fm.getTitle());
            }
            else if (FileTypeUtils.isDocument(postfix))
            {
                // 只显示文件名、图标
                holder.iconView.setImageResource(R.drawable.icon_transfer_file_document_item);
                holder.nameView.setText(fm.getTitle());
            }
            else if (FileTypeUtils.isEbook(postfix))
            {
                holder.iconView.setImageResource(R.drawable.icon_transfer_file_ebook_item);
                holder.nameView.setText(fm.getTitle());
            }
        }
    }

    /**
     * Orders items by title using a Collator for the Chinese locale, which compares by that
     * locale's collation rules rather than raw character codes.
     */
    class TitleComparator implements Comparator
    {
        Comparator collator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(Object o, Object o1)
        {
            // A raw Comparator, so both arguments are cast; anything that is not a FileItem throws
            // ClassCastException.
            return compareTitles((FileItem) o, (FileItem) o1);
        }

        public int compareTitles(FileItem lhs, FileItem rhs)
        {
            return collator.compare(lhs.getTitle(), rhs.getTitle());
        }
    }
}
