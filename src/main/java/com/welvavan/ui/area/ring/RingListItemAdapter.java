/*
 * Backs a ListView of rings in which each row shows a ring's index, name, intro, duration and play
 * count, and a tapped row opens its action panel. Taps on a row, on play or on favorite change
 * flags on the RingInfo objects in ringList and then call notifyDataSetChanged, so getView redraws
 * every row from those flags instead of keeping state in views. The call, SMS, alarm and contact
 * actions apply a downloaded file through RingtoneSettings or ActivityLauncher, or start a
 * download through ResourcePool. Download callbacks refresh the list so updateProgress can show
 * the current ResourceState.
 */
package com.welvavan.ui.area.ring;

import android.app.Activity;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.audio.RingMediaPlayer;
import com.welvavan.audio.RingtoneSettings;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.db.RingRecordCache;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.area.ring.RingService;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.RingResource;
import com.welvavan.resource.ring.RingListener;
import com.welvavan.statistics.RingStatistics;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.ShareHelper;
import com.welvavan.widget.progressbar.StateProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RingListItemAdapter extends BaseAdapter implements GameItemListener {

    /**
     * Backing list whose fields (playing, everClick, isfavorite, playCount) row listeners change
     * directly; updateRings strips null entries before adding, so binding never sees a null ring.
     */
    private List<RingInfo> ringList = new ArrayList<>();

    /**
     * Caches a row's child views so a recycled row skips repeated findViewById; ly_ring,
     * ll_ring_setting and the progress views are not held here and are still looked up on every
     * bind.
     */
    private static class ViewHolder {
        public TextView indexText;
        public ImageView playIcon;
        public ImageView favorIcon;
        public TextView titleText;
        public TextView introText;
        public TextView durationText;
        public TextView playTimesText;
        public ViewSwitcher viewSwitcher;
        public RelativeLayout callLayout;
        public RelativeLayout smsLayout;
        public RelativeLayout clockLayout;
        public RelativeLayout shareLayout;
        public RelativeLayout downloadLayout;
        public RelativeLayout personalLayout;
        public RelativeLayout favorLayout;
        public ImageView moreIcon;
    }

    private static final String TAG = "RingListItemAdapter";

    private Activity activity;
    private LayoutInflater mInflater;
    private String ringTag;
    private String uniqueTag;
    /**
     * Compared with each bound ring's id to reset playCountSent; it stays 0 until setCurrentRingId
     * is called.
     */
    private int currentRingId;
    /**
     * Gates the local play-count bump: a play tap increments info.playCount only while this is 0,
     * then it becomes 1 until a bind of a ring whose id differs from currentRingId resets it.
     */
    private int playCountSent = 0;

    /**
     * elapsedRealtime in ms of the last progress-driven refresh; 0 means none has happened yet.
     */
    private long lastProgressRefresh = 0;
    private DownloadDialog downloadDialog;

    public interface DownloadDialog {
        void setDialogVisible(boolean dialog);
    }

    /**
     * The Activity is kept for showing messages, opening screens and changing ringtones; tag is
     * passed to RingStatistics, and uniqueTag is passed to ResourcePool with each download.
     */
    public RingListItemAdapter(Activity accountSetting, String tag, @NonNull final String uniqueTag) {
        activity = accountSetting;
        mInflater = LayoutInflater.from(accountSetting);
        ringTag = tag;
        this.uniqueTag = uniqueTag;
    }

    @Override
    public int getCount() {
        return StringUtils.isEmpty(ringList) ? 0 : ringList.size();
    }

    @Override
    public Object getItem(int position) {
        return ringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever updateRings changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object info = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout params declared on the row's root in XML are
            // not applied.
            convertView = mInflater.inflate(R.layout.item_ring_display, null);
            holder.indexText = (TextView) convertView.findViewById(R.id.tv_index);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
            holder.favorIcon = (ImageView) convertView.findViewById(R.id.iv_ring_favor);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_ring_title);
            holder.introText = (TextView) convertView.findViewById(R.id.tv_ring_intro);
            holder.durationText = (TextView) convertView.findViewById(R.id.tv_ring_duration);
            holder.playTimesText = (TextView) convertView.findViewById(R.id.tv_play_times);
            holder.viewSwitcher = (ViewSwitcher) convertView.findViewById(R.id.view_switcher);
            holder.callLayout = (RelativeLayout) convertView.findViewById(R.id.rly_ring_call);
            holder.smsLayout = (RelativeLayout) convertView.findViewById(R.id.rly_ring_sms);
            holder.clockLayout = (RelativeLayout) convertView.findViewById(R.id.rly_ring_clock);
            holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.rly_ring_share);
            holder.downloadLayout = (RelativeLayout) convertView.findViewById(R.id.rly_ring_download);
            holder.personalLayout = (RelativeLayout) convertView.findViewById(R.id.rly_ring_personal);
            holder.favorLayout = (RelativeLayout) convertView.findViewById(R.id.rly_ring_favor);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The index text is 1-based, so position 0 shows "1".
        holder.indexText.setText(String.valueOf(position + 1));
        bindItem(convertView, holder, (RingInfo) info);
        return convertView;
    }

    /**
     * Listeners are set again on every bind because a recycled view would otherwise keep closures
     * over the ring it showed before; the favorite icon, progress view, panel visibility and play
     * icon are then set from this ring's flags and state.
     */
    private void bindItem(final View view, final ViewHolder holder, final RingInfo info) {
        holder.titleText.setText(info.name);
        holder.introText.setText(info.intro);
        holder.durationText.setText(DateUtils.formatDuration(info.seconds));
        holder.playTimesText.setText(DateUtils.formatPlayCount(info.playCount));

        view.findViewById(R.id.ly_ring).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this ring's panel and collapses every ring not equal to it; the refresh
                // redraws all rows from the new flags.
                info.everClick = !info.everClick;
                for (RingInfo infos : ringList) {
                    if (!infos.equals(info)) {
                        infos.everClick = false;
                    }
                }
                notifyDataSetChanged();
            }
        });
        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action passes a numeric flag, which is stored on info.flag only if a
                // download is needed, and a label string that applyRing compares to pick the
                // ringtone setter once the file exists.
                applyRing(info, 1, "来电铃声");
            }
        });
        holder.smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyRing(info, 16, "短信铃声");
            }
        });
        holder.clockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyRing(info, 256, "闹钟铃声");
            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.getInstance().shareRing(activity, info);
            }
        });

        holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ring already on disk gets a message instead of a second download; otherwise
                // flag 0 is set instead of one of the values passed to applyRing.
                if (isDownloaded(info)) {
                    ActivityLauncher.showMessage(activity, "已下载过该铃声！");
                    return;
                }
                info.flag = 0;
                downloadRing(info);
            }
        });

        holder.personalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyRing(info, 4096, "联系人铃声");
            }
        });

        holder.favorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Favoriting needs a login; the icon and isfavorite flip at once while RingService
                // gets the new state, so with isfavorite 1 the tap sends likeRing(false), shows
                // ic_ring_setting_favor and leaves isfavorite 0.
                if (UserManager.getInstance().isLogin())
                {
                    if (info.isfavorite == 1) {
                        holder.favorIcon.setImageResource(R.drawable.ic_ring_setting_favor);
                        RingService.getInstance().likeRing(false, info.id);
                    } else {
                        holder.favorIcon.setImageResource(R.drawable.icon_ring_favor_new);
                        RingService.getInstance().likeRing(true, info.id);
                    }
                    info.isfavorite = (info.isfavorite == 1) ? 0 : 1;
                }
                else
                {
                    ActivityLauncher.openLoginGate(activity);
                }
            }
        });

        // When logged out, the favorite icon is not set here, so it keeps the image the recycled
        // view or layout already had.
        if (UserManager.getInstance().isLogin()) {
            if (info.isfavorite == 1) {
                holder.favorIcon.setImageResource(R.drawable.icon_ring_favor_new);
            } else {
                holder.favorIcon.setImageResource(R.drawable.ic_ring_setting_favor);
            }
        }

        // Runs on every bind, which is how each refresh from a download callback shows the latest
        // ResourceState.
        updateProgress(view, holder, info);

        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A playing ring is paused; otherwise playback of downUrl starts and playCount
                // rises by one only if playCountSent is still 0.
                if (info.playing) {
                    RingMediaPlayer.getInstance().pause();
                } else {
                    RingMediaPlayer.getInstance().play(info.downUrl);
                    RingStatistics.getInstance().trackRingDownload(info, ringTag);
                    if (playCountSent == 0) {
                        info.playCount++;
                        playCountSent++;
                    }
                }
                // Flipped after the player call, so true means play was just requested; every ring
                // not equal to this one is marked not playing and collapsed, since all rows use
                // RingMediaPlayer.getInstance().
                info.playing = !info.playing;
                for (RingInfo ring : ringList) {
                    if (!ring.equals(info)) {
                        ring.playing = false;
                        ring.everClick = false;
                    }
                }
                notifyDataSetChanged();
            }
        });

        // With currentRingId 7, binding ring 3 resets playCountSent to 0, so the next play tap
        // bumps a count again; only binds of ring 7 leave it unchanged.
        if (currentRingId != info.id) {
            playCountSent = 0;
        }

        if (info.everClick) {
            view.findViewById(R.id.ll_ring_setting).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.ll_ring_setting).setVisibility(View.GONE);
        }

        // The pause icon comes from a theme attribute so it follows the skin, while the play icon
        // is a fixed drawable.
        if (info.playing) {
            holder.playIcon.setImageDrawable(ThemeUtils.getAttrDrawable(activity, R.attr.drawableRingPause));
        } else {
            holder.playIcon.setImageResource(R.drawable.ic_ring_play);
        }
    }

    /**
     * Applies the ring when its file is downloaded, otherwise starts the download with the given flag.
     */
    private void applyRing(RingInfo info, int flag, String performType) {
        ResourceState state = ResourcePool.getInstance().getRingState(info);
        //先从数据库中读取下载的状态
        RingDbInfo ringDbInfo = RingRecordCache.getInstance().findByDownUrl(info.downUrl);
        // No database record means the ring was never downloaded, so it downloads with the flag.
        // With a record, INIT, FILE_DELETE, FILE_DELETE_DOWNLOAD_COMPLETE or a null file also
        // trigger a download. SUCCESS with an existing file applies the ring, and any other case
        // shows a message.
        if (ringDbInfo != null) {
            if (state.getState() == ResourceState.State.INIT
                    || state.getState() == ResourceState.State.FILE_DELETE
                    || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE
                    || state.getFile() == null) {
                info.flag = flag;
                downloadRing(info);
            } else {
                File downFile = state.getFile();
                if (state.getState() == ResourceState.State.SUCCESS && downFile != null && downFile.exists()) {
                    String path = downFile.getAbsolutePath();
                    // The label must equal one of the four strings passed by the listeners in
                    // bindItem; any other label makes this branch do nothing.
                    if (performType.equals("来电铃声")) {
                        RingtoneSettings.getInstance().setCallRingtone(activity, path);
                    } else if (performType.equals("短信铃声")) {
                        RingtoneSettings.getInstance().setSmsRingtone(activity, path);
                    } else if (performType.equals("闹钟铃声")) {
                        RingtoneSettings.getInstance().setAlarmRingtone(activity, path);
                    } else if (performType.equals("联系人铃声")) {
                        ActivityLauncher.openRingContacts(activity, path, info);
                    }
                } else {
                    // Reached when a file is known but the state is not SUCCESS, or the state is
                    // SUCCESS but the file no longer exists.
                    ActivityLauncher.showMessage(activity, "铃声下载中！");
                }
            }
        } else {
            info.flag = flag;
            downloadRing(info);
        }
    }


    /**
     * The statistic is recorded on every call, but the download is queued only when
     * SettingsFlags.isAlwaysSupported() returns true. Only notifyNetworkError is overridden in the
     * listener, and it shows a notice.
     */
    private void downloadRing(RingInfo info) {
        RingStatistics.getInstance().trackRingHomeClick(info, ringTag);
        if (SettingsFlags.isAlwaysSupported()) {
            RingResource resource = new RingResource.Builder()
                    .setRingInfo(info)
                    .build();
            ResourcePool.getInstance().downloadRing(uniqueTag, resource, new RingListener() {

                @Override
                public void notifyNetworkError(RingInfo ringInfo) {
                    ActivityLauncher.showNotice(activity, "当前没有网络，请稍后重试!");
                }
            });
        }
    }


    /**
     * True only with a database record, a SUCCESS state and a file that exists; this is the same
     * test applyRing makes before it applies a ring.
     */
    private boolean isDownloaded(RingInfo info) {
        RingDbInfo ringDbInfo = RingRecordCache.getInstance().findByDownUrl(info.downUrl);
        if (ringDbInfo != null) {
            ResourceState state = ResourcePool.getInstance().getRingState(info);
            File file = state.getFile();
            if (state.getState() == ResourceState.State.SUCCESS && file != null && file.exists()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * DOWNLOAD_ERROR and every unlisted state show switcher child 0; WAITING, PREPARE,
     * DOWNLOAD_START and READING show child 1 with the progress views filled in.
     */
    public void updateProgress(View view, ViewHolder holder, RingInfo info) {
        TextView progressSize = (TextView) view.findViewById(R.id.DownlistItemProgSize);
        TextView progressPercent = (TextView) view.findViewById(R.id.DownlistItemPercent);
        StateProgressBar progressBar = (StateProgressBar) view.findViewById(R.id.DownlistItemProgress);
        ResourceState state = ResourcePool.getInstance().getRingState(info);
        if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            holder.viewSwitcher.setDisplayedChild(0);
        } else if (state.getState() == ResourceState.State.WAITING
                || state.getState() == ResourceState.State.PREPARE
                || state.getState() == ResourceState.State.DOWNLOAD_START) {
            holder.viewSwitcher.setDisplayedChild(1);
            // Before the total is known, the size text is blank and the bar runs 0 to 100. Once
            // the total is known, the bar's max becomes the total, but the shown progress and
            // percent stay 0 until READING.
            if (state.getDownloadTotal() == 0) {
                progressSize.setText("");
                progressPercent.setText("0%");
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressBar.setStopped(false);
            } else {
                String size = FormatUtils.formatProgressSize((int) state.getDownloadProgress(), (int) state.getDownloadTotal());
                progressSize.setText(size);
                progressPercent.setText("0%");
                progressBar.setMax((int) state.getDownloadTotal());
                progressBar.setProgress(0);
                progressBar.setStopped(false);
            }
        } else if (state.getState() == ResourceState.State.READING) {
            holder.viewSwitcher.setDisplayedChild(1);
            String size = FormatUtils.formatProgressSize((int) state.getDownloadProgress(), (int) state.getDownloadTotal());
            // For 300000 of 1200000 bytes the value is 0.25, shown as "25%", with bar max 1200000
            // and progress 300000; the int cast truncates, so 99.9 shows "99%".
            float value = (float) state.getDownloadProgress() / state.getDownloadTotal();
            String fraction = (int) (100 * value) + "%";
            progressSize.setText(size);
            progressPercent.setText(fraction);
            progressBar.setMax((int) state.getDownloadTotal());
            progressBar.setProgress((int) state.getDownloadProgress());
            progressBar.setStopped(false);
        } else {
            holder.viewSwitcher.setDisplayedChild(0);
        }
    }

    private void updateDialogVisible(boolean visible) {
        if (downloadDialog != null) {
            downloadDialog.setDialogVisible(visible);
        }
    }

    public void setDownloadDialog(DownloadDialog downloadDialog) {
        this.downloadDialog = downloadDialog;
    }

    /**
     * clearFlag true replaces the list and false appends to it. Null entries are removed from the
     * caller's own list before copying. Null or empty input adds nothing but still refreshes.
     */
    public void updateRings(List<RingInfo> rings, boolean clearFlag) {
        if (clearFlag) {
            ringList.clear();
        }
        if (!StringUtils.isEmpty(rings)) {
            rings.removeAll(Collections.<RingInfo>singleton(null));
            ringList.addAll(rings);
        }
        notifyDataSetChanged();
    }

    public void setCurrentRingId(int id) {
        currentRingId = id;
    }

    /**
     * Download callbacks refresh all rows so updateProgress re-reads each ResourceState; the url
     * is not used to pick a row.
     */
    public void onDownloadStart(String url) {
        notifyDataSetChanged();
    }

    public void onDownloadProgress(String url, DownloadProgressInfo progressInfo) {
        // Throttle list refreshes during download to at most one every five seconds
        if (lastProgressRefresh == 0) {
            notifyDataSetChanged();
            lastProgressRefresh = SystemClock.elapsedRealtime();
        } else {
            long curr = SystemClock.elapsedRealtime();
            if (curr - lastProgressRefresh > 5000) {
                lastProgressRefresh = curr;
                notifyDataSetChanged();
            }
        }
    }

    public void onDownloadPause(String url) {
        notifyDataSetChanged();
    }

    public void onDownloadFinish(String url) {
        notifyDataSetChanged();
    }

    public void onReload() {
        notifyDataSetChanged();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void applySkin(ListViewSkinSetter listViewSkinSetter) {
        // Maps row view ids to theme attributes so every row gets the current skin's text colors,
        // icon brightness, button backgrounds and divider colors.
        listViewSkinSetter.setTextColor(R.id.tv_index, R.attr.textColorSixthNew)
                .setTextColor(R.id.tv_ring_title, R.attr.textColorSixthNew)
                .setImageBrightness(R.id.iv_ring_call, R.attr.valBrightness)
                .setImageBrightness(R.id.iv_ring_sms, R.attr.valBrightness)
                .setImageBrightness(R.id.iv_ring_clock, R.attr.valBrightness)
                .setImageBrightness(R.id.iv_ring_share, R.attr.valBrightness)
                .setImageBrightness(R.id.iv_ring_download, R.attr.valBrightness)
                .setImageBrightness(R.id.iv_ring_personal, R.attr.valBrightness)
                .setImageBrightness(R.id.iv_ring_favor, R.attr.valBrightness)
                .setBackgroundDrawable(R.id.rly_ring_call, R.attr.backgroundRing)
                .setBackgroundDrawable(R.id.rly_ring_sms, R.attr.backgroundRing)
                .setBackgroundDrawable(R.id.rly_ring_clock, R.attr.backgroundRing)
                .setBackgroundDrawable(R.id.rly_ring_share, R.attr.backgroundRing)
                .setBackgroundDrawable(R.id.rly_ring_download, R.attr.backgroundRing)
                .setBackgroundDrawable(R.id.rly_ring_personal, R.attr.backgroundRing)
                .setBackgroundDrawable(R.id.rly_ring_favor, R.attr.backgroundRing)
                .setBackgroundColor(R.id.block_split_top, R.attr.splitColor)
                .setBackgroundColor(R.id.block_split_bottom, R.attr.splitColor)
                .setBackgroundColor(R.id.view_divider, R.attr.splitColorDimNew)
                .setBackgroundColor(R.id.split_item, R.attr.splitColor)
                .setTextColor(R.id.DownlistItemPercent, R.attr.textColorSecondaryNew)
                .setTextColor(R.id.DownlistItemProgSize, R.attr.textColorTertiaryNew);
    }
}
