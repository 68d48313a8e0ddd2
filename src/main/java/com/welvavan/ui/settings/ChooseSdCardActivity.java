/*
 * Lists storage volumes for choosing the download directory. Each row shows usage, whether the app
 * can read and write its package folder there, and whether it holds AppController's current path.
 * Volumes come from AppConfig, and the app's internal files directory is added as an extra entry
 * only when the current path lies under it. Checking a row switches the current path to the path
 * saved for that volume, or to a default downloads folder. Tapping a built-in volume row opens a
 * folder picker, whose result in onActivityResult sets the current path directly. Binding the
 * selected row re-saves its path for that volume.
 */
package com.welvavan.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.res.R;
import com.welvavan.controller.AppController;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StorageUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.AppStorageUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseSdCardActivity extends HTBaseActivity {
    /**
     * This same instance, kept so the inner adapter can inflate rows and read the package name and
     * files directory.
     */
    private Activity activity;
    private ListView listView;
    private SdCardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_choose_sd_card);
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        setTitleText("下载设置");
        listView = (ListView) findViewById(R.id.listview);
        List<StorageUtils.StorageInfo> list = com.welvavan.framework.AppConfig.getInstance().getExistingSdcards();
        // indexOf >= 0 is a substring test. For example, a current path of <filesDir>/downloads
        // contains <filesDir>, so an app-storage entry for that path is appended.
        if (AppController.getInstance().getCurrentPath().indexOf(activity.getFilesDir().getAbsolutePath()) >= 0) {
            //有选中应用存储空间
            StorageUtils.StorageInfo currentInfo = new StorageUtils.StorageInfo(AppController.getInstance().getCurrentPath(), true, false, true);
            list.add(currentInfo);
        }

        adapter = new SdCardAdapter(list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 512 with result code 513 carries a chosen folder in the "path" extra.
        // It becomes the current path, and rows are rebound so the check mark follows it.
        if (requestCode == 512 && resultCode == 513) {
            String path = data.getStringExtra("path");
            AppController.getInstance().setCurrentPath(path);
            adapter.notifyDataSetChanged();
        }
    }

    private class SdCardAdapter extends BaseAdapter {

        /**
         * The adapter keeps its own list; a null or empty input leaves it with no rows.
         */
        private List<StorageUtils.StorageInfo> sdcards = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getSdcard(position);
        }

        public SdCardAdapter(List<StorageUtils.StorageInfo> sdcards) {
            if (!StringUtils.isListEmpty(sdcards))
                this.sdcards.addAll(sdcards);
        }

        @Override
        public int getCount() {
            return sdcards.size();
        }

        public StorageUtils.StorageInfo getSdcard(int position) {
            return sdcards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_choose_sdcard, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.choose_check);
                holder.titleView = (TextView) convertView.findViewById(R.id.sd_title);
                holder.sizeProgress = (StateProgressBar) convertView.findViewById(R.id.size_progress);
                holder.usedSpaceView = (TextView) convertView.findViewById(R.id.used_space);
                holder.unusedSpaceView = (TextView) convertView.findViewById(R.id.unused_space);
                holder.currentPathView = (TextView) convertView.findViewById(R.id.current_path);
                holder.arrowView = convertView.findViewById(R.id.choose_arrow);
                holder.checkContainer = convertView.findViewById(R.id.choose_check_conatiner);
                holder.bannedView = convertView.findViewById(R.id.banned);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final StorageUtils.StorageInfo sdcard = getSdcard(position);

            String title;
            // App storage is tested first, so an entry flagged as both app storage and built-in is
            // titled as app internal storage.
            if (sdcard.isAppStorage) {
                title = "应用内部存储";
            } else if (sdcard.isBuiltIn) {
                title = "内置存储卡";
            } else {
                title = "外部存储卡";
            }

            // The arrow marks built-in volumes other than app storage; the row click below acts
            // only on built-in volumes.
            holder.arrowView.setVisibility(sdcard.isBuiltIn && !sdcard.isAppStorage ? View.VISIBLE : View.INVISIBLE);

            File sdcardFile = new File(sdcard.path);
            long totalSpace = FileUtils.getTotalSpace(sdcardFile.getAbsolutePath());
            long availableSpace = FileUtils.getAvailableSpace(sdcardFile.getAbsolutePath());
            // Used fraction is (total - available) / total. For example, 64 GB total with 16 GB
            // available gives 0.75, so the bar shows 75 out of a max of 100.
            float saleFloat = (float) (totalSpace - availableSpace) / (float) totalSpace;
            int sale = (int) (saleFloat * 100);

            holder.sizeProgress.setProgress(sale);
            holder.sizeProgress.setMax(100);
            holder.titleView.setText(title);
            holder.usedSpaceView.setText("已用:" + formatSize(totalSpace - availableSpace));
            holder.unusedSpaceView.setText("可用:" + formatSize(availableSpace));

            // App storage always counts as permitted. Other volumes need the app's
            // Android/data/<package> directory on that volume to be both readable and writable.
            boolean hasPermission = true;
            if (sdcard.isAppStorage) { //app内部存储
                hasPermission = true;
            } else {
                String appointPath = "Android/data" + File.separator + activity.getPackageName();
                File appointFile = new File(sdcard.path, appointPath);
                if (appointFile.canRead() && appointFile.canWrite()) {
                    hasPermission = true;
                } else {
                    hasPermission = false;
                }
            }

            final boolean permissionGranted = hasPermission;
            String currentPath = AppController.getInstance().getCurrentPath();

            // The old listener is cleared before setChecked. Otherwise rebinding a recycled row
            // would fire the previous row's listener and change the path.
            holder.checkBox.setOnCheckedChangeListener(null);
            // A volume counts as selected when the current path contains its absolute path as a
            // substring.
            if (currentPath.indexOf(sdcardFile.getAbsolutePath()) >= 0) {
                holder.checkBox.setChecked(true);
                if (sdcard.isAppStorage) {
                    holder.currentPathView.setText("当前：应用内部存储");
                } else if (sdcard.isBuiltIn) {

                    // The volume root inside the current path is swapped for a label. For example,
                    // <root>/Android/data/<package>/downloads is shown as
                    // /内置存储卡/Android/data/<package>/downloads.
                    holder.currentPathView.setText("当前：" + currentPath.replace(sdcardFile.getAbsolutePath(), "/内置存储卡"));
                } else {
                    holder.currentPathView.setText("当前：" + currentPath.replace(sdcardFile.getAbsolutePath(), "/外部存储卡"));
                }

                // Each bind of the selected row records the current path as this volume's
                // remembered path, so checking the volume again later returns there.
                AppController.getInstance().saveSdcardPath(sdcardFile, currentPath);
                holder.currentPathView.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setChecked(false);
                // Unselected rows show the permission warning only when the volume is not usable.
                if (sdcard.isWritable && permissionGranted) {
                    holder.currentPathView.setVisibility(View.INVISIBLE);
                } else {
                    holder.currentPathView.setVisibility(View.VISIBLE);
                    holder.currentPathView.setText("(该SD卡无法获取读写权限，请选择其他SD卡)");
                }
            }


            // Unusable volumes hide the checkbox and show the banned view, so they cannot be
            // checked from the row.
            if (sdcard.isWritable && permissionGranted) {
                holder.bannedView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
            } else { // 该卡无法读写
                holder.bannedView.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            }

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking a usable volume changes the path. An uncheck just falls
                    // through to the rebind, which restores the check state from the current path.
                    if (isChecked && sdcard.isWritable && permissionGranted) {


                        // The path remembered for this volume wins. Otherwise app storage uses its
                        // own root, and other volumes default to Android/data/<package>/downloads
                        // under the volume.
                        String latestPath = AppController.getInstance().getSavedPath(sdcardFile);
                        if (StringUtils.isEmpty(latestPath)) {
                            if (sdcard.isAppStorage) {
                                latestPath = sdcard.path;
                            } else {
                                latestPath = sdcard.path + File.separator
                                        + "Android" + File.separator
                                        + "data" + File.separator
                                        + activity.getPackageName() + File.separator + "downloads";
                            }
                        }

                        // The chosen directory and any missing parents are created before it
                        // becomes the current path.
                        if (!new File(latestPath).exists()) {
                            new File(latestPath).mkdirs();
                        }

                        AppController.getInstance().setCurrentPath(latestPath);
                        AppController.getInstance().saveSdcardPath(sdcardFile, latestPath);
                    } else if (!sdcard.isWritable || !permissionGranted) {
                        ToastUtil.showShortToast("无法获取该sd卡读写权限，不能选择");
                    }
                    // Rebinding every row moves the check mark to whichever volume now contains
                    // the current path.
                    notifyDataSetChanged();
                }
            });


            // Final copy of the holder so the anonymous click listener can capture it.
            final ViewHolder holderCopy = holder;
            holder.checkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the container can only check the box, which triggers the listener
                    // above; it never unchecks.
                    holderCopy.checkBox.setChecked(true);
                }
            });
            convertView.findViewById(R.id.item_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The folder picker opens only for built-in volumes, and only when AppConfig
                    // reports the root directory as changed; other taps do nothing.
                    if (sdcard.isBuiltIn && com.welvavan.framework.AppConfig.getInstance().isRootDirChanged()) {

                        if (!AppStorageUtils.hasWritePermission(activity)) {
                            AppStorageUtils.showStorageToast(activity, activity.getString(R.string.set_down_path_rw_permission_tip), 1);
                        } else {
                            String path = AppController.getInstance().getSavedPath(sdcardFile);
                            if (StringUtils.isEmpty(path)) {
                                path = sdcard.path + File.separator
                                        + "Android" + File.separator
                                        + "data" + File.separator
                                        + activity.getPackageName() + File.separator + "downloads";
                                // The default path is saved before the picker opens, so the volume
                                // has a remembered path even if no folder is picked.
                                AppController.getInstance().saveSdcardPath(sdcardFile, path);
                            }
                            // The picker's choice comes back through onActivityResult.
                            ActivityLauncher.openFolderSelect(activity, path);
                        }
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            public TextView titleView;
            public StateProgressBar sizeProgress;
            public CheckBox checkBox;
            public TextView usedSpaceView;
            public TextView unusedSpaceView;
            public TextView currentPathView;
            public View arrowView;
            private View checkContainer;
            private View bannedView;
        }
    }

    /**
     * Uses decimal units of 1000, not 1024, with one decimal place above bytes. For example, 999
     * gives "999 B" and 1,500,000 gives "1.5 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1000) {
            return String.format("%d B", bytes);
        } else if (bytes < 1000 * 1000) {
            return String.format("%.1f KB", bytes / 1000f);
        } else if (bytes < 1000 * 1000 * 1000l) {
            return String.format("%.1f MB", bytes / 1000f / 1000);
        } else {
            return String.format("%.1f GB", bytes / 1000f / 1000 / 1000);
        }
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);

        ListViewSkinSetter listViewSkinSetter = new ListViewSkinSetter(listView);
        listViewSkinSetter.setTextColorAttr(R.id.sd_title, android.R.attr.textColorPrimary)
                .setTextColorAttr(R.id.used_space, android.R.attr.textColorPrimary)
                .setTextColorAttr(R.id.current_path, android.R.attr.textColorTertiary);
        builder.addSkinSetter(listViewSkinSetter)
                .setBackgroundAttr(android.R.id.content, R.attr.backgroundDefault);


    }
}
