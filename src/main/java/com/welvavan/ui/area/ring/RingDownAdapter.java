/*
 * Backs a list of rings in two sections: a favorites header followed by the favorite rings, then a
 * downloaded header followed by the downloaded rings. Headers are RingTag objects and rows are
 * RingInfo objects, held together in listItems and told apart by view type. Each row shows its
 * title and intro, a download progress block read from ResourcePool state, a select button and a
 * tap area. The select button starts a download or applies the downloaded file as call, SMS or
 * alarm ringtone according to the AppController "ringType" value. The tap area toggles playback
 * through RingMediaPlayer. Play state lives on the RingInfo objects, so a tap clears it on every
 * other ring in allRings and then redraws the whole list.
 */
package com.welvavan.ui.area.ring;

import com.skin.theme.GameItemListener;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.audio.RingtoneSettings;
import com.welvavan.res.R;
import com.welvavan.controller.AppController;
import com.welvavan.db.RingRecordCache;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.area.ring.RingTag;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.RingResource;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.ring.RingListener;
import com.welvavan.statistics.RingStatistics;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.FormatUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.audio.RingMediaPlayer;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 铃声下载列表
 */
public class RingDownAdapter extends BaseAdapter implements GameItemListener
{

    private Activity activity;
    private LayoutInflater mInflater;
    /**
     * Mixed RingTag and RingInfo entries in display order; getView casts each one according to
     * getItemViewType.
     */
    private List<Object> listItems = new LinkedList<Object>();
    /**
     * Read by getView to number the rows, and by setData as the favorites copy.
     */
    private List<RingInfo> favorRings = new ArrayList<RingInfo>();
    private List<RingInfo> downloadRings = new ArrayList<RingInfo>();
    /**
     * Every RingInfo currently listed, favorites and downloads together; a play tap walks it to
     * clear the play state of the other rows.
     */
    private List<RingInfo> allRings = new ArrayList<RingInfo>();

    /**
     * Passed to every RingStatistics call; uniqueTag is passed to ResourcePool when a download
     * starts.
     */
    private String ringTag;
    private String uniqueTag;
    /**
     * Together with playCountReported, limits the playCount bump to one per run of consecutive
     * plays of the same ring id.
     */
    private int lastPlayedId;
    private int playCountReported = 0;

    public RingDownAdapter(Activity context, String tag, @NonNull String utag) {
        this.activity = context;
        this.mInflater = LayoutInflater.from(activity);
        this.ringTag = tag;
        this.uniqueTag = utag;
    }

    /**
     * listItems is always rebuilt, but the backing lists are cleared only when resetAll is true.
     * Example: 2 favorites and 3 downloads give [favorTag, f0, f1, downloadTag, d0, d1, d2], 7
     * items.
     */
    public void setData(List<RingInfo> favorData, List<RingInfo> ringRecordData, boolean resetAll) {
        if (resetAll) {
            favorRings.clear();
            downloadRings.clear();
            allRings.clear();
        }

        listItems.clear();

        RingTag favortag = new RingTag(R.attr.drawableRingAlreadyFavor, "已收藏");
        RingTag downloadTag = new RingTag(R.attr.drawableRingAlreadyDownload, "已下载");
        // When there are favorites, their header takes index 0 and their rows indexes 1..n, so the
        // downloaded section must start after them.
        if (!StringUtils.isEmpty(favorData)) {
            favorRings.addAll(favorData);
            allRings.addAll(favorData);
            listItems.add(0, favortag);
            listItems.addAll(1, favorData);

            if (!StringUtils.isEmpty(ringRecordData)) {
                allRings.addAll(ringRecordData);
                // The downloaded header goes at favorData.size() + 1, right after the last
                // favorite (index 3 for 2 favorites), and its rows follow at size() + 2.
                listItems.add(favorData.size() + 1, downloadTag);
                listItems.addAll(favorData.size() + 2, ringRecordData);
            }
        } else {
            // With no favorites, the downloaded section starts at the top of the list.
            if (!StringUtils.isEmpty(ringRecordData)) {
                allRings.addAll(ringRecordData);
                listItems.add(0, downloadTag);
                listItems.addAll(1, ringRecordData);
            }
        }
    }

    @Override
    public int getCount() {
        return StringUtils.isEmpty(listItems) ? 0 : listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setData rebuilds the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values returned by getItemViewType, so that ListView only passes back
        // a convertView of the same layout and the holder casts on getTag hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof RingTag)
            return 0;
        else
            return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object info = getItem(position);
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            final RingTag ringTag = (RingTag) info;
            RingTagHolder ringTagHolder;
            if (convertView == null) {
                ringTagHolder = new RingTagHolder();
                // Inflated with no parent, so the layout's root layout params from the XML are not
                // applied.
                convertView = mInflater.inflate(R.layout.item_ring_tag, null);
                ringTagHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                ringTagHolder.tagText = (TextView) convertView.findViewById(R.id.tv_tag);
                convertView.setTag(ringTagHolder);
            }
            else {
                ringTagHolder = (RingTagHolder) convertView.getTag();
            }
            ringTagHolder.icon.setImageDrawable(ThemeUtils.getDrawable(activity, ringTag.getResId()));
            ringTagHolder.tagText.setText(ringTag.getTag());
        }
        else if (itemType == 1) {
            final RingInfo ringInfo = (RingInfo) info;

            RingSelectHolder ringSelectHolder;
            if (convertView == null) {
                ringSelectHolder = new RingSelectHolder();
                convertView = mInflater.inflate(R.layout.item_ring_select, null);
                ringSelectHolder.indexText = (TextView) convertView.findViewById(R.id.tv_index);
                ringSelectHolder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
                ringSelectHolder.titleText = (TextView) convertView.findViewById(R.id.tv_ring_title);
                ringSelectHolder.introText = (TextView) convertView.findViewById(R.id.tv_ring_intro);
                // The intro's original colors are captured once per inflated view, so bindRingItem
                // can restore them after bindDownloadState has painted a recycled row red.
                ringSelectHolder.introColors = ringSelectHolder.introText.getTextColors();
                ringSelectHolder.selectButton = (Button) convertView.findViewById(R.id.btn_select);
                convertView.setTag(ringSelectHolder);

            }
            else {
                ringSelectHolder = (RingSelectHolder) convertView.getTag();
            }

            // Favorite rows sit at positions 1..n, so the position itself is the index number (1,
            // 2 for two favorites).
            if (!StringUtils.isEmpty(favorRings) && favorRings.contains(ringInfo) && position <= favorRings.size()) {
                ringSelectHolder.indexText.setText(String.valueOf(position));
            }
            else if (StringUtils.isEmpty(favorRings)) {
                // With no favorites, the downloaded header is at 0, so the first download at
                // position 1 shows 1.
                ringSelectHolder.indexText.setText(String.valueOf(position));
            } else {
                // Downloads come after n favorites and two headers. With 2 favorites, the first
                // download is at position 4 and shows 4 - 2 - 1 = 1.
                ringSelectHolder.indexText.setText(String.valueOf(position - favorRings.size() - 1));
            }

            bindRingItem(convertView, ringSelectHolder, ringInfo);
        }

        return convertView;
    }

    /**
     * The intro text and color are reset first, because bindDownloadState may then hide the intro
     * or override it with the deleted-file message. Listeners are set again on every bind so they
     * capture this row's RingInfo.
     */
    private void bindRingItem(View view, RingSelectHolder ringSelectHolder, final RingInfo info) {
        ringSelectHolder.titleText.setText(info.name);
        ringSelectHolder.introText.setText(info.intro);
        ringSelectHolder.introText.setTextColor(ringSelectHolder.introColors);

        //绑定下载中状态
        bindDownloadState(view, ringSelectHolder, info);

        ringSelectHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ring type is read at click time, so a change in the controller takes effect
                // without rebinding.
                String type = AppController.getInstance().getString("ringType");

                // A ring counts as downloaded only when it has a cache record and a finished,
                // existing file. Otherwise the click starts a download instead of applying
                // anything.
                if (!isRingDownloaded(info)) {
                    //没有下载下载铃声
                    info.flag = 0;
                    downloadRing(info);
                    ActivityLauncher.showMessage(activity, "铃声下载中!");

                } else {
                    // 直接设置给用户
                    if (type.equals("来电铃声")) {
                        RingtoneSettings.getInstance().setCallRingtone(activity, getRingFilePath(info));

                    } else if (type.equals("短信铃声")) {
                        RingtoneSettings.getInstance().setSmsRingtone(activity, getRingFilePath(info));

                    } else if (type.equals("闹钟铃声")) {
                        RingtoneSettings.getInstance().setAlarmRingtone(activity, getRingFilePath(info));
                    }
                }

                // 统计铃声设置
                if (type.equals("来电铃声")) {
                    RingStatistics.getInstance().trackRingCallSet(info, ringTag);

                } else if (type.equals("短信铃声")) {
                    RingStatistics.getInstance().trackRingSmsSet(info, ringTag);

                } else if (type.equals("闹钟铃声")) {
                    RingStatistics.getInstance().trackRingBellSet(info, ringTag);
                }
            }
        });

        // The row tap toggles playback: it pauses if this ring is marked playing, otherwise it
        // streams from downUrl.
        view.findViewById(R.id.ly_ring).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.playing) {
                    RingMediaPlayer.getInstance().pause();
                } else {
                    RingMediaPlayer.getInstance().play(info.downUrl);

                    // 统计铃声播放
                    RingStatistics.getInstance().trackRingDownload(info, ringTag);
                    //播放次数加1
                    if(lastPlayedId != info.id){
                        playCountReported = 0;
                        lastPlayedId = info.id;
                    }
                    if(playCountReported == 0){
                        info.playCount = info.playCount + 1;
                        playCountReported++;
                    }
                }
                // The flag is flipped after the player call, so a pause leaves playing false and a
                // play leaves it true.
                info.playing = !info.playing;
                info.everClick = true;

                // Other rows are cleared using RingInfo.equals, so only this ring can stay marked
                // playing or clicked.
                for (RingInfo other : allRings ) {
                    if (!other.equals(info)) {
                        other.playing = false;
                        other.everClick = false;
                    }
                }
                // A full redraw is needed so that the other rows' icons switch back to the play
                // image.
                notifyDataSetChanged();
            }
        });

        // Binding a playing row whose id differs from lastPlayedId sets the play count bump back to 0.
        if(info.playing && lastPlayedId != info.id){
            playCountReported = 0;
        }

        //防止滚动时的View复用
        if (info.playing) {
            ringSelectHolder.playIcon.setImageDrawable(ThemeUtils.getDrawable(activity, R.attr.drawableRingPause));
        } else {
            ringSelectHolder.playIcon.setImageResource(R.drawable.ic_ring_play);
        }
    }

    /**
     * 下载铃声
     */
    private void downloadRing(RingInfo ringInfo) {
        //统计点击下载
        RingStatistics.getInstance().trackRingHomeClick(ringInfo, ringTag);
        // The click has already been counted above, even when this check skips the download.
        // Progress then reaches the row only through ResourcePool state read in bindDownloadState.
        if (SettingsFlags.isAlwaysSupported()) {
            RingResource ringResource = new RingResource.Builder().setRingInfo(ringInfo).build();
            ResourcePool.getInstance().downloadRing(uniqueTag, ringResource, new RingListener() {
                @Override
                public void notifyNetworkError(RingInfo putInfo) {
                    ActivityLauncher.showNotice(activity, "当前没有网络，请稍后重试!");
                }
            });
        }
    }

    /**
     * 铃声是否下载
     */
    private boolean isRingDownloaded(RingInfo info) {
        // Both a cache record for the download URL and a SUCCESS state with an existing file are
        // required; a deleted file makes the ring count as not downloaded.
        RingDbInfo findDbInfo = RingRecordCache.getInstance().findByDownUrl(info.downUrl);
        if (findDbInfo != null) {
            ResourceState resourceState = ResourcePool.getInstance().getRingState(info);
            File file = resourceState.getFile();
            if (resourceState.getState() == ResourceState.State.SUCCESS && file != null && file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取铃声文件路径
     */
    private String getRingFilePath(RingInfo info) {
        // Applies the same checks as isRingDownloaded and returns null when any of them fails; it
        // is only called after that check passed.
        RingDbInfo findDbInfo = RingRecordCache.getInstance().findByDownUrl(info.downUrl);

        if (findDbInfo != null) {
            ResourceState resourceState = ResourcePool.getInstance().getRingState(info);
            File file = resourceState.getFile();
            if (resourceState.getState() == ResourceState.State.SUCCESS && file != null && file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    private static class RingTagHolder {
        public ImageView icon;
        public TextView tagText;
    }

    private static class RingSelectHolder {
        public TextView indexText;
        public ImageView playIcon;
        public TextView titleText;
        public TextView introText;
        public ColorStateList introColors;
        public Button selectButton;
    }

    @Override
    public void applySkin(ListViewSkinSetter skinSetter) {
        skinSetter.brightness(R.id.iv_icon, R.attr.valBrightness)
                .background(R.id.ll_ring_tag_content, R.attr.backgroundRingSetting)
                .textColor(R.id.tv_tag, R.attr.textColorRingCategory)
                .textColor(R.id.tv_index, R.attr.textColorSixthNew)
                .textColor(R.id.tv_ring_title, R.attr.textColorSixthNew)
                .background(R.id.split_item, R.attr.splitColorDimNew)
                .background(R.id.btn_select, R.attr.drawableDownButtonGreen)
                .textColor(R.id.btn_select, R.attr.textColorGreen)
                .textColor(R.id.DownlistItemPercent, R.attr.textColorSecondaryNew)
                .textColor(R.id.DownlistItemProgSize, R.attr.textColorTertiaryNew);
    }

    /**
     * Picks the row's mode from the ResourcePool state: the intro for errors, finished and unknown
     * states, a red deleted notice for deleted files, and the progress block for queued or running
     * downloads.
     */
    public void bindDownloadState(View convertView, RingSelectHolder ringSelectHolder, RingInfo info) {

        RelativeLayout rlyDownloadRing = (RelativeLayout) convertView.findViewById(R.id.rly_download_ring);
        TextView tvProgress = (TextView) convertView.findViewById(R.id.DownlistItemProgSize);
        TextView tvPercent = (TextView) convertView.findViewById(R.id.DownlistItemPercent);
        StateProgressBar stateProgressBar = (StateProgressBar) convertView.findViewById(R.id.DownlistItemProgress);

        ResourceState downloadInfo = ResourcePool.getInstance().getRingState(info);

        if (downloadInfo.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            ringSelectHolder.introText.setVisibility(View.VISIBLE);
            rlyDownloadRing.setVisibility(View.GONE);

        } else if (downloadInfo.getState() == ResourceState.State.FILE_DELETE ||
                downloadInfo.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE ) {
            ringSelectHolder.introText.setVisibility(View.VISIBLE);
            ringSelectHolder.introText.setText("铃声本地文件已被删除");
            // Opaque red; the next bind restores the saved introColors, so the color does not leak
            // to other rings.
            ringSelectHolder.introText.setTextColor(0xffff0000);
            rlyDownloadRing.setVisibility(View.GONE);

        } else if (downloadInfo.getState() == ResourceState.State.WAITING ||
                downloadInfo.getState() == ResourceState.State.PREPARE ||
                downloadInfo.getState() == ResourceState.State.DOWNLOAD_START) {
            ringSelectHolder.introText.setVisibility(View.GONE);
            rlyDownloadRing.setVisibility(View.VISIBLE);

            // With no known total, the bar gets a max of 100 at 0 and the size text is blank.
            // Otherwise the max is the total, so later progress values fit its scale.
            if (downloadInfo.getDownloadTotal() == 0) {
                tvProgress.setText("");
                tvPercent.setText("0%");
                stateProgressBar.setMax(100);
                stateProgressBar.setProgress(0);
                stateProgressBar.setStopped(false);

            } else {
                String downloadProgress = FormatUtils.formatProgress(
                        (int) downloadInfo.getDownloadProgress(),
                        (int) downloadInfo.getDownloadTotal());

                tvProgress.setText(downloadProgress);
                tvPercent.setText("0%");
                stateProgressBar.setMax((int) downloadInfo.getDownloadTotal());
                stateProgressBar.setProgress(0);
                stateProgressBar.setStopped(false);
            }

        } else if (downloadInfo.getState() == ResourceState.State.READING) {
            ringSelectHolder.introText.setVisibility(View.GONE);
            rlyDownloadRing.setVisibility(View.VISIBLE);

            String downloadProgress = FormatUtils.formatProgress(
                    (int) downloadInfo.getDownloadProgress(),
                    (int) downloadInfo.getDownloadTotal());

            // The percent is truncated, not rounded. Example: 150 of 600 gives 0.25, shown as
            // "25%", and 599 of 600 shows "99%".
            float percentage = downloadInfo.getDownloadProgress() * 1.0f / downloadInfo.getDownloadTotal();
            String percent = (int) (percentage * 100) + "%";

            tvProgress.setText(downloadProgress);
            tvPercent.setText(percent);
            stateProgressBar.setMax((int) downloadInfo.getDownloadTotal());
            stateProgressBar.setProgress((int) downloadInfo.getDownloadProgress());
            stateProgressBar.setStopped(false);

        } else {
            // All other states, including a finished download, hide the progress block and show
            // the intro again.
            ringSelectHolder.introText.setVisibility(View.VISIBLE);
            rlyDownloadRing.setVisibility(View.GONE);
        }
    }
}
